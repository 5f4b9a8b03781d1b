/*
 * Represents one card payment as read from the payments list, with getters for the payment id,
 * amount, card brand, date and payment method id.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardMovementItem {

    /**
     * The field name matches the JSON key KUNNR exactly. Like estado, it has no getter, so both
     * are parsed but cannot be read from outside.
     */
    @Expose
    @SerializedName("KUNNR")
    private String KUNNR;
    @SerializedName("Estado")
    @Expose
    private String estado;
    @SerializedName("FechaPago")
    @Expose
    private String fechaPago;
    @SerializedName("MetodoPagoIdPrisma")
    @Expose
    private String metodoPagoIdPrisma;
    @SerializedName("MarcaTarjeta")
    @Expose
    private String marcaTarjeta;
    @SerializedName("MontoPagado")
    @Expose
    private double montoPagado;
    @SerializedName("PagoId")
    @Expose
    private int pagoId;

    public int getPagoId() {
        return pagoId;
    }

    public double getMontoPagado() {
        return montoPagado;
    }

    public String getMarcaTarjeta() {
        return marcaTarjeta;
    }

    public String getFechaPago() {
        return fechaPago;
    }

    public String getMetodoPagoIdPrisma() {
        return metodoPagoIdPrisma;
    }
}
