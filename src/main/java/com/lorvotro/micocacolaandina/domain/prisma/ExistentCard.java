/*
 * Describes a card already stored for the customer, used as an element of ExistentCardsResponse,
 * with getters and setters for its token, BIN, brand, last four digits and payment method id. The
 * static constants give named ids to compare with getMetodoPagoIdPrisma.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExistentCard {

    /**
     * These constants are static and final, so Gson neither reads nor writes them; they are plain
     * values for code to compare against.
     */
    @SuppressWarnings("unused")
    public static final int METODO_PAGO_VISA_CREDITO = 1;
    @SuppressWarnings("unused")
    public static final int METODO_PAGO_CABAL_CREDITO = 63;
    @SuppressWarnings("unused")
    public static final int METODO_PAGO_AMEX_CREDITO = 111;
    @SuppressWarnings("unused")
    public static final int METODO_PAGO_VISA_DEBITO = 31;
    @SuppressWarnings("unused")
    public static final int METODO_PAGO_NARANJA_CREDITO = 24;

    @SerializedName("TokenTarjeta")
    @Expose
    private String tokenTarjeta;
    @SerializedName("BIN")
    @Expose
    private String bin;
    @SerializedName("MarcaTarjeta")
    @Expose
    private String marcaTarjeta;
    @SerializedName("UltimosCuatroDigitos")
    @Expose
    private String ultimosCuatroDigitos;
    /**
     * An int that stays 0 when the JSON lacks the key, and 0 matches none of the constants
     * declared here.
     */
    @SerializedName("MetodoPagoIdPrisma")
    @Expose
    private int metodoPagoIdPrisma;
    /**
     * Declared after the fields, but placement does not matter, since static finals are constants
     * and never part of the JSON.
     */
    public static final int METODO_PAGO_MAESTRO_DEBITO = 106;
    public static final int METODO_PAGO_CABAL_DEBITO = 108;
    public static final int METODO_PAGO_MASTERCARD_DEBITO = 105;
    public static final int METODO_PAGO_MASTERCARD_CREDITO = 104;

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getMarcaTarjeta() {
        return marcaTarjeta;
    }

    public void setMarcaTarjeta(String marcaTarjeta) {
        this.marcaTarjeta = marcaTarjeta;
    }

    public String getTokenTarjeta() {
        return tokenTarjeta;
    }

    public void setTokenTarjeta(String tokenTarjeta) {
        this.tokenTarjeta = tokenTarjeta;
    }

    public String getUltimosCuatroDigitos() {
        return ultimosCuatroDigitos;
    }

    public void setUltimosCuatroDigitos(String ultimosCuatroDigitos) {
        this.ultimosCuatroDigitos = ultimosCuatroDigitos;
    }

    public int getMetodoPagoIdPrisma() {
        return metodoPagoIdPrisma;
    }

    public void setMetodoPagoIdPrisma(int metodoPagoIdPrisma) {
        this.metodoPagoIdPrisma = metodoPagoIdPrisma;
    }
}
