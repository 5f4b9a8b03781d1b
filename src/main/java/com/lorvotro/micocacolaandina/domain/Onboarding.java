/*
 * Gson model of an onboarding reply: status strings, a MostrarOnboarding flag and a nested
 * OnboardingObject.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Onboarding {

    @SerializedName("Response")
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }

    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    public String getResponseDetail() {
        return responseDetail;
    }

    @SerializedName("MostrarOnboarding")
    @Expose
    private boolean showOnboarding;
    /**
     * The field and getter say showOnboarding while the JSON key is MostrarOnboarding; a missing
     * key yields false.
     */
    public boolean getShowOnboarding() {
        return showOnboarding;
    }

    @SerializedName("ObjOnboarding")
    @Expose
    private OnboardingObject objOnboarding;
    /**
     * Null when ObjOnboarding is absent, even if the flag is true.
     */
    public OnboardingObject getObjOnboarding() {
        return objOnboarding;
    }
}
