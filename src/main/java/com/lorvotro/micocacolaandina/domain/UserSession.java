/*
 * Maps one user session entry from JSON to a session id, a user id, a device string, two
 * timestamps and two untyped values. Every accessor is a plain pass-through with no validation or
 * conversion, so each wrapper or String field is null when its key is missing.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSession {

    /**
     * The JSON key carries an underscore, mSys_UserSessionId, that the field name drops.
     */
    @SerializedName("mSys_UserSessionId")
    @Expose
    private Integer mSysUserSessionId;
    @SerializedName("mSessionId")
    @Expose
    private String mSessionId;
    @SerializedName("mUserId")
    @Expose
    private Integer mUserId;
    /**
     * Kept as an unparsed String; any date handling happens at the caller, and the same applies to
     * mTimeStampExpiration.
     */
    @SerializedName("mTimeStamp")
    @Expose
    private String mTimeStamp;
    @SerializedName("mDevice")
    @Expose
    private String mDevice;
    @SerializedName("mTimeStampExpiration")
    @Expose
    private String mTimeStampExpiration;
    /**
     * Typed as Object, so Gson gives a generic map, list, primitive or null, and callers must cast
     * it.
     */
    @SerializedName("mIDbTransaction")
    @Expose
    private Object mIDbTransaction;
    @SerializedName("mIDbConn")
    @Expose
    private Object mIDbConn;

    public Integer getMSysUserSessionId() {
        return mSysUserSessionId;
    }

    public void setMSysUserSessionId(Integer mSysUserSessionId) {
        this.mSysUserSessionId = mSysUserSessionId;
    }

    public String getMSessionId() {
        return mSessionId;
    }

    public void setMSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public Integer getMUserId() {
        return mUserId;
    }

    public void setMUserId(Integer mUserId) {
        this.mUserId = mUserId;
    }

    public String getMTimeStamp() {
        return mTimeStamp;
    }

    public void setMTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String getMDevice() {
        return mDevice;
    }

    public void setMDevice(String mDevice) {
        this.mDevice = mDevice;
    }

    public String getMTimeStampExpiration() {
        return mTimeStampExpiration;
    }

    public void setMTimeStampExpiration(String mTimeStampExpiration) {
        this.mTimeStampExpiration = mTimeStampExpiration;
    }

    public Object getMIDbTransaction() {
        return mIDbTransaction;
    }

    public void setMIDbTransaction(Object mIDbTransaction) {
        this.mIDbTransaction = mIDbTransaction;
    }

    public Object getMIDbConn() {
        return mIDbConn;
    }

    public void setMIDbConn(Object mIDbConn) {
        this.mIDbConn = mIDbConn;
    }

}
