/*
 * Reply to the card acceptance check: status, detail, a boolean result and a message text from the
 * server.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsTarjetaAdmitidaResponse {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * Defaults to false if the key is absent, which callers cannot tell apart from an explicit
     * false.
     */
    @SerializedName("MetodoPagoOk")
    @Expose
    private boolean metodoPagoOk;
    @SerializedName("MensajeRespuesta")
    @Expose
    private String mensajeRespuesta;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public boolean getMetodoPagoOk() {
        return metodoPagoOk;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }
}
