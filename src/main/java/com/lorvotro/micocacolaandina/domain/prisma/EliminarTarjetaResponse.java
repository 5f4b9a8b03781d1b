/*
 * Reply to a card removal: status, detail, and a boolean telling whether the card was removed.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EliminarTarjetaResponse {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * False when the key is missing, so a reply without TarjetaEliminada reads as not removed.
     */
    @SerializedName("TarjetaEliminada")
    @Expose
    private boolean tarjetaEliminada;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public boolean getTarjetaEliminada() {
        return tarjetaEliminada;
    }
}
