/*
 * Holds the two text fields of a QR code reply, the response code and its detail, as Gson decodes
 * them; both are null when absent.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QrCodeResponse {

    @Expose
    @SerializedName("Response")
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;

    public String getResponse() {
        return Response;
    }

    public String getResponseDetail() {
        return ResponseDetail;
    }
}
