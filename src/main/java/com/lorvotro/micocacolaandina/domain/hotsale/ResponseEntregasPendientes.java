/*
 * Wraps the pending-deliveries reply: a status string and detail, the customer number and business
 * name, and the list of pending EntregaPendiente items under RemitosPendientesList.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseEntregasPendientes {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    @SerializedName("NumClienteBasis")
    @Expose
    private int numClienteBasis;
    @SerializedName("RazonSocial")
    @Expose
    private String razonSocial;
    /**
     * Null, not empty, when the key is absent from the JSON, so callers iterating it must guard
     * for null.
     */
    @SerializedName("RemitosPendientesList")
    @Expose
    private List<EntregaPendiente> remitosPendientesList;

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

    public List<EntregaPendiente> getRemitosPendientesList() {
        return remitosPendientesList;
    }

}
