/*
 * Mutable Gson model with two fields, a document number and an amount, each with a getter and a
 * setter that callers fill before serialising.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A document selected for payment and the amount paid on it. Sent inside the payment request
 * bodies and passed to CreditCardActivity as JSON in the "items" extra. The keys are the same as
 * in PagoDocumenteClienteWebWrapper.
 */
public class PagoDocumentoClienteWrapper {

    @SerializedName("DocNum")
    @Expose
    private String nroDoc;

    /**
     * Always positive: credit notes are sent as their absolute amount.
     */
    @SerializedName("MontoTotalAPagar")
    @Expose
    private Double monto;

    public String getNroDoc() {
        return nroDoc;
    }

    public void setNroDoc(String nroDoc) {
        this.nroDoc = nroDoc;
    }

    /**
     * monto is a boxed Double, so when it is never set Gson's default output leaves it out instead
     * of writing 0.
     */
    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }
}
