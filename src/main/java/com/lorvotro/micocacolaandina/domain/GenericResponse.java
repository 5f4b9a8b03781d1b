/*
 * Minimal Gson target holding just the Response and ResponseDetail strings of a reply; either is
 * null when its key is absent.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenericResponse {

    @SerializedName("Response")
    @Expose
    private String response;

    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;

    /**
     *
     * @return
     *     The response
     */
    public String getResponse() {
        return response;
    }


    public String getResponseDetail() {
        return responseDetail;
    }
}
