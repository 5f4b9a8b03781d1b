/*
 * Holds the two Strings, Response and ResponseDetail, that Gson reads from a reply; with no
 * setters, they are filled only by deserialization and stay null when a key is absent.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmTermsConditionsResponse {
    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }
}
