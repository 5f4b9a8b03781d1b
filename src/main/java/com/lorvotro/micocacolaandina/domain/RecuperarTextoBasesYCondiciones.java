/*
 * Holds a reply carrying the Texto field and the AceptadaBasesYCond flag alongside a response code
 * and its detail, decoded by Gson, with a setter for every field.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecuperarTextoBasesYCondiciones {

    @Expose
    @SerializedName("Response")
    private String response;

    @Expose
    @SerializedName("ResponseDetail")
    private String responseDetail;

    /**
     * Primitive boolean, so a reply without AceptadaBasesYCond reads as false; its getter uses the
     * get prefix rather than is.
     */
    @Expose
    @SerializedName("AceptadaBasesYCond")
    private boolean aceptadaBasesYCond;

    @Expose
    @SerializedName("Texto")
    private String texto;

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public String getResponseDetail()
    {
        return responseDetail;
    }

    public void setResponseDetail(String responseDetail) {
        this.responseDetail = responseDetail;
    }

    public boolean getAceptadaBasesYCond() {
        return aceptadaBasesYCond;
    }

    public void setAceptadaBasesYCond(boolean aceptadaBasesYCond) {
        this.aceptadaBasesYCond = aceptadaBasesYCond;
    }

    public String getTexto()
    {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
