/*
 * Wraps a reply that lists ProductoRetornable entries together with a response code, its detail
 * text and a default MATNR value, all filled by Gson through the serialized keys and read through
 * getters only.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductosRetornablesResponse {

    @SerializedName("MatnrPorDefecto")
    @Expose
    private String MatnrPorDefecto;
    @SerializedName("Response")
    @Expose
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    /**
     * Null, not empty, when the reply lacks the ProductosRetornablesList key, so check for null
     * before iterating.
     */
    @SerializedName("ProductosRetornablesList")
    @Expose
    private List<ProductoRetornable> ProductosRetornablesList = null;

    /**
     * @return The Response
     */
    public String getResponse() {
        return Response;
    }

    /**
     * @return The ResponseDetail
     */
    public String getResponseDetail() {
        return ResponseDetail;
    }

    /**
     * @return The MatnrPorDefecto
     */
    public String getMatnrPorDefecto() {
        return MatnrPorDefecto;
    }

    /**
     * @return The ProductosRetornablesList
     */
    public List<ProductoRetornable> getProductosRetornablesList() {
        return ProductosRetornablesList;
    }

}
