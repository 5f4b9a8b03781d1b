/*
 * Read-only Gson model of a payment reply with a status, its detail and an Init_Point string.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MercadoPagoResponse {

    @SerializedName("Response")
    @Expose
    private String Response;

    public String getResponse() {
        return Response;
    }

    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    public String getResponseDetail() {
        return ResponseDetail;
    }

    @SerializedName("Init_Point")
    @Expose
    private String Init_Point;
    /**
     * Returns null when the reply has no Init_Point key.
     */
    public String getInit_Point() {
        return Init_Point;
    }
}
