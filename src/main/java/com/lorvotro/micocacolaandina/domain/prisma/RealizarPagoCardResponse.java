/*
 * Maps the JSON reply to a card payment request, read with Gson, into three strings: the payment
 * id, a response value and its detail. There are no setters, so only the getters read the fields.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RealizarPagoCardResponse {

    @SerializedName("PrismaPagoId")
    @Expose
    private String prismaPagoId;
    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public String getPrismaPagoId() {
        return prismaPagoId;
    }
}
