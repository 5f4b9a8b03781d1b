/*
 * Wraps a response status, its detail text and a list of CanjeMensual entries as Gson deserializes
 * them; the list is null, not empty, when CanjeMensualList is absent, so check it before
 * iterating.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CanjeMensualesResponse {
    @SerializedName("Response")
    @Expose
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    @SerializedName("CanjeMensualList")
    @Expose
    private List<CanjeMensual> CanjeMensualList;

    public String getResponse() {
        return Response;
    }

    public String getResponseDetail() {
        return ResponseDetail;
    }

    public List<CanjeMensual> getCanjeMensualList() {
        return CanjeMensualList;
    }
}
