/*
 * Read-only Gson target for a reply carrying a status pair, a duplicate-payment flag and a
 * message. There are no setters, so parsing alone fills the fields.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsPagoDuplicadoMPResponse {

    @SerializedName("Response")
    @Expose
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    /**
     * A primitive, so an absent EsPagoDuplicado key reads as false.
     */
    @SerializedName("EsPagoDuplicado")
    @Expose
    private boolean EsPagoDuplicado;
    @SerializedName("Message")
    @Expose
    private String Message;


    public String getResponse() {
        return Response;
    }

    public String getResponseDetail() {
        return ResponseDetail;
    }

    public boolean getEsPagoDuplicado() {
        return EsPagoDuplicado;
    }

    public String getMessage() {
        return Message;
    }
}
