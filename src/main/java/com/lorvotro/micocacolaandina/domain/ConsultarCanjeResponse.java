/*
 * Read-only view of a JSON reply parsed by Gson. Each key named in @SerializedName maps onto the
 * field of the same capitalised name. There are no setters, so values come only from parsing.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsultarCanjeResponse {

    @SerializedName("Response")
    @Expose
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    @SerializedName("ViewGoldWay")
    @Expose
    private ViewGoldWay ViewGoldWay;
    @SerializedName("CodigoUtilizado")
    @Expose
    private boolean CodigoUtilizado;
    @SerializedName("CodigoUtilizadoDescripcion")
    @Expose
    private String CodigoUtilizadoDescripcion;


    public String getResponse() {
        return Response;
    }

    public String getResponseDetail() {
        return ResponseDetail;
    }

    public ViewGoldWay getViewGoldWay() {
        return ViewGoldWay;
    }

    public boolean getCodigoUtilizado() {
        return CodigoUtilizado;
    }

    public String getCodigoUtilizadoDescripcion() {
        return CodigoUtilizadoDescripcion;
    }
}
