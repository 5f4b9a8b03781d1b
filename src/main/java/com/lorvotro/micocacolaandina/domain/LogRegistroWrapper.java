/*
 * Carries registration identifiers (KUNNR, CUIL, Email) and device details as a JSON body written
 * with Gson. The identifiers are public fields set directly. The device fields are filled by one
 * setDeviceInfo call, which shares its contract and parameter order with LogLoginWrapper.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.Utils;

public class LogRegistroWrapper implements Utils.IDeviceInfo {

    @SerializedName("KUNNR")
    @Expose
    public String KUNNR;
    @SerializedName("CUIL")
    @Expose
    public String CUIL;
    @SerializedName("Email")
    @Expose
    public String Email;
    /**
     * Set to the same fixed string on every construction and never reassigned here.
     */
    @SerializedName("TokenAuth")
    @Expose
    public String TokenAuth = "YOUR_TOKEN_AUTH";
    @SerializedName("AppVersionName")
    @Expose
    public String AppVersionName;
    @SerializedName("AppVersionCode")
    @Expose
    public String AppVersionCode;
    @SerializedName("SoVersionName")
    @Expose
    public String SoVersionName;
    @SerializedName("SoVersionSDK")
    @Expose
    public String SoVersionSDK;
    @SerializedName("DeviceModel")
    @Expose
    public String DeviceModel;
    @SerializedName("InfoAdicional")
    @Expose
    public String InfoAdicional;

    /**
     * The third argument lands in SoVersionSDK and the fourth in SoVersionName, the reverse of the
     * field declaration order. Swapping them at a call site silently swaps the two JSON values.
     */
    @Override
    public void setDeviceInfo(String appVersionName, String appVersionCode, String SoVersionSDK,
                              String SoVersionName, String deviceModel, String infoAdicional){
        this.AppVersionName = appVersionName;
        this.AppVersionCode = appVersionCode;
        this.SoVersionName = SoVersionName;
        this.SoVersionSDK = SoVersionSDK;
        this.DeviceModel = deviceModel;
        this.InfoAdicional = infoAdicional;
    }
}
