/*
 * Wraps the stored-cards reply: status, detail, customer number and business name, and the list of
 * ExistentCard entries under TarjetasExistentesList.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExistentCardsResponse {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * An int here; the request wrappers send NumClienteBasis as a String.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private int numClienteBasis;
    @SerializedName("RazonSocial")
    @Expose
    private String razonSocial;
    /**
     * Null when the key is missing and empty for an empty array, so check for null before
     * iterating.
     */
    @SerializedName("TarjetasExistentesList")
    @Expose
    private List<ExistentCard> tarjetasExistentesList;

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

    public List<ExistentCard> getTarjetasExistentesList() {
        return tarjetasExistentesList;
    }
}
