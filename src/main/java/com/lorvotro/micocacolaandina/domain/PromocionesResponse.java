/*
 * Wraps a promotions reply decoded by Gson: a response code with detail text and a list of
 * InformeCanjesPromociones entries, read through getters only.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromocionesResponse
{
    @SerializedName("Response")
    @Expose
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    /**
     * The JSON key is PromocionesList, while the element type is InformeCanjesPromociones; the
     * list stays null if the key is missing.
     */
    @SerializedName("PromocionesList")
    @Expose
    private List<InformeCanjesPromociones> PromocionesList = null;

    /**
     * @return The Response
     */
    public String getResponse()
    {
        return Response;
    }

    /**
     * @return The ResponseDetail
     */
    public String getResponseDetail()
    {
        return ResponseDetail;
    }


    /**
     * @return The PromocionesList
     */
    public List<InformeCanjesPromociones> getPromocionesList()
    {
        return PromocionesList;
    }

}
