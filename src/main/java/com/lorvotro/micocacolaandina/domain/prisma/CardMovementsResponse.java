/*
 * Wraps the card payments reply: status, detail, customer number and business name, plus the list
 * of CardMovementItem payments under PagosRealizadosList.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardMovementsResponse {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * An int here; the request wrappers send the same key as a String.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private int numClienteBasis;
    @SerializedName("RazonSocial")
    @Expose
    private String razonSocial;
    /**
     * Null when the reply has no PagosRealizadosList key; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("PagosRealizadosList")
    @Expose
    private List<CardMovementItem> pagosRealizadosList;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public int getNumClienteBasis() {
        return numClienteBasis;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public List<CardMovementItem> getPagosRealizadosList() {
        return pagosRealizadosList;
    }
}
