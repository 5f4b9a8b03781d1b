/*
 * Holds a JSON reply carrying device, user and app identifiers, a registration id and a message,
 * which Gson reads into the fields named in each @SerializedName. Every accessor only passes the
 * field through, with no checks or defaults, so a key missing from the JSON leaves its field null.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationResponse {

    @SerializedName("mDeviceId")
    @Expose
    private Integer mDeviceId;
    @SerializedName("mUserId")
    @Expose
    private Integer mUserId;
    @SerializedName("mAppName")
    @Expose
    private String mAppName;
    @SerializedName("mRegistrationId")
    @Expose
    private String mRegistrationId;
    /**
     * The JSON key is the capitalized Mensaje while the field is lower-case, so the annotation
     * value, not the field name, decides what is read.
     */
    @SerializedName("Mensaje")
    @Expose
    private String mensaje;
    @SerializedName("mIDbTransaction")
    @Expose
    private Object mIDbTransaction;
    /**
     * Typed as Object, so Gson fills it with a generic value (for example a map for a JSON object,
     * or null) and callers must cast it themselves.
     */
    @SerializedName("mIDbConn")
    @Expose
    private Object mIDbConn;

    public Integer getMDeviceId() {
        return mDeviceId;
    }

    public void setMDeviceId(Integer mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public Integer getMUserId() {
        return mUserId;
    }

    public void setMUserId(Integer mUserId) {
        this.mUserId = mUserId;
    }

    public String getMAppName() {
        return mAppName;
    }

    public void setMAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getMRegistrationId() {
        return mRegistrationId;
    }

    public void setMRegistrationId(String mRegistrationId) {
        this.mRegistrationId = mRegistrationId;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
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
