/*
 * Carries login identifiers and device details as a JSON body written with Gson. Callers set Token
 * and RegistrationId directly as public fields. The six device fields are filled in one call
 * through the Utils.IDeviceInfo contract, so shared code can fill this class and
 * LogRegistroWrapper the same way.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.Utils;

public class LogLoginWrapper implements Utils.IDeviceInfo {


    @SerializedName("Token")
    @Expose
    public String Token;
    @SerializedName("RegistrationId")
    @Expose
    public String RegistrationId;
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
     * Parameter order differs from field order: the third argument goes to SoVersionSDK and the
     * fourth to SoVersionName. Callers must pass the SDK value before the name.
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
