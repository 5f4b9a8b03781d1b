/*
 * Wraps a JSON reply that has two response strings and a list of TraceScreen entries read from the
 * key TipoTraceList.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TraceIdsResponse {


    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * Null when TipoTraceList is absent; the getter returns this same list, not a copy.
     */
    @SerializedName("TipoTraceList")
    @Expose
    private List<TraceScreen> traceList;


    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public List<TraceScreen> getTraceList() {
        return traceList;
    }


}
