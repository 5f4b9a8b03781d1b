/*
 * Mutable Gson model pairing a document number with an amount, under the keys DocNum and
 * MontoTotalAPagar.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagoDocumenteClienteWebWrapper {

    /**
     * The amount is text, so it is sent exactly as the caller formatted it; no parsing or rounding
     * happens here.
     */
    @SerializedName("MontoTotalAPagar")
    @Expose
    private String monto;

    @SerializedName("DocNum")
    @Expose
    private String nroDoc;

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMonto() {
        return monto;
    }

    public String getNroDoc() {
        return nroDoc;
    }

    public void setNroDoc(String nroDoc) {
        this.nroDoc = nroDoc;
    }
}
