/*
 * Holds a summary reply listing its products as RemitoResumenProducto lines under
 * ResumenProductosList, next to the usual status, detail, customer number and business name.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseRemitosResumen {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * Read as an int; zero when the key is absent.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private int numClienteBasis;
    @SerializedName("RazonSocial")
    @Expose
    private String razonSocial;
    /**
     * Same key and element type that ResponseEntregarValidarCar uses for its product summary.
     */
    @SerializedName("ResumenProductosList")
    @Expose
    private List<RemitoResumenProducto> resumenProductosList;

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

    public List<RemitoResumenProducto> getResumenProductosList() {
        return resumenProductosList;
    }

}
