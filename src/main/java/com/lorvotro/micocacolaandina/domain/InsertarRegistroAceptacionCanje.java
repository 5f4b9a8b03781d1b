/*
 * Read-only holder for a JSON reply with the keys Response and ResponseDetail. Only Gson fills it,
 * since there are no setters or constructor arguments.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InsertarRegistroAceptacionCanje {

    @SerializedName("Response")
    @Expose
    private String Response;

    public String getResponse() {
        return Response;
    }

    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    public String getResponseDetail() {
        return ResponseDetail;
    }
}
