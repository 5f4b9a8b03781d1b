/*
 * Request body asking whether a card token is accepted, built through setters and serialized under
 * the Token, MetodoPago and DocumentosList keys.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EsTarjetaAdmitida {

    @SerializedName("Token")
    @Expose
    private String token;
    @SerializedName("MetodoPago")
    @Expose
    private String metodoPago;
    @SerializedName("DocumentosList")
    @Expose
    private List<String> documentosList;

    /**
     * Stores no boolean: true writes the code PTDP into metodoPago and false writes PTC.
     */
    public void setIsDebit(boolean isDebit) {
        this.metodoPago = isDebit ? "PTDP" : "PTC";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDocumentosList(List<String> documentosList) {
        this.documentosList = documentosList;
    }
}
