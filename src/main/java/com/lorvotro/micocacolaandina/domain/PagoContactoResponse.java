/*
 * Read-only Gson model of a reply with a status, its detail and an ActivoCliente flag.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagoContactoResponse {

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

    @SerializedName("ActivoCliente")
    @Expose
    private boolean activoCliente;
    /**
     * Returns false both for an explicit false and for a reply without ActivoCliente.
     */
    public boolean isActivoCliente() {
        return activoCliente;
    }
}
