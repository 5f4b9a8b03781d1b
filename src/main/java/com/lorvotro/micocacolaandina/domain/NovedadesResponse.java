/*
 * Read-only Gson model of a reply carrying a status, its detail, a RazonSocial name, a KUNNR code
 * and a list of Novedad items.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NovedadesResponse {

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

    @SerializedName("RazonSocial")
    @Expose
    private String razonSocial;
    public String getRazonSocial() {
        return razonSocial;
    }

    @SerializedName("KUNNR")
    @Expose
    private String kunnr;
    public String getKUNNR() {
        return kunnr;
    }

    @SerializedName("NovedadPopUpList")
    @Expose
    private List<Novedad> novedadesList = null;
    public List<Novedad> getNovedadesList() {
        return novedadesList;
    }

}
