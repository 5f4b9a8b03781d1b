/*
 * Read-only Gson model of a reply with a status, its detail and a list of Parametro entries.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Parametros {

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

    @SerializedName("ParameterInfoList")
    @Expose
    private List<Parametro> parameterInfoList = null;
    public List<Parametro> getParameterInfoList() {
        return parameterInfoList;
    }
}
