/*
 * Holds a reply listing delivery notes in detail, each a RemitoDetalle with its own product lines
 * and selection flag, plus the ids the server reports as selected.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseRemitosDetalle {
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
     * A single string, not a list, so any splitting into individual ids happens outside this
     * class.
     */
    @SerializedName("RemitoIdsSeleccionados")
    @Expose
    private String remitoIdsSeleccionados;
    /**
     * The RemitoDetalle objects here are the ones whose seleccionado flag can be changed after
     * parsing.
     */
    @SerializedName("RemitosList")
    @Expose
    private List<RemitoDetalle> remitosList;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public String getRemitoIdsSeleccionados() {
        return remitoIdsSeleccionados;
    }

    public int getNumClienteBasis() {
        return numClienteBasis;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public List<RemitoDetalle> getRemitosList() {
        return remitosList;
    }

}
