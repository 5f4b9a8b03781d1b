/*
 * Reply to a delivery confirmation: a Response status string, a ResponseDetail text and a
 * confirmation message, each read-only after Gson fills it.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseConfirmacionEntrega {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * Stays null when the reply omits MensajeConfirmacion, so callers that show it need a null
     * check.
     */
    @SerializedName("MensajeConfirmacion")
    @Expose
    private String mensajeConfirmacion;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public String getMensajeConfirmacion() {
        return mensajeConfirmacion;
    }

}
