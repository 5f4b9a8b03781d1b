/*
 * Wraps the delivery-history reply with the same header fields as the pending reply, plus a list
 * of EntregaPendiente items read from RemitosHistoricosList.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseHistoricoEntregas {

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
     * Reuses EntregaPendiente for past entries, so a field change in that class affects both this
     * list and the pending list.
     */
    @SerializedName("RemitosHistoricosList")
    @Expose
    private List<EntregaPendiente> remitosHistoricosList;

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

    public List<EntregaPendiente> getRemitosHistoricosList() {
        return remitosHistoricosList;
    }
}
