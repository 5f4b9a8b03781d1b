/*
 * Request body for registering a card. The caller fills it through setters only, since there are
 * no getters, and Gson turns it into JSON under the PascalCase keys given by @SerializedName.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCardWrapper {

    /**
     * Sent as a String, even though the response classes read the same key as an int.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private String numClienteBasis;
    @SerializedName("TokenSession")
    @Expose
    private String tokenSession;
    /**
     * Left at 0 if setPrismaMetodoPagoId is never called, and is then serialized as 0.
     */
    @SerializedName("PrismaMetodoPagoId")
    @Expose
    private int prismaMetodoPagoId;
    @SerializedName("PrismaDescripcion")
    @Expose
    private String prismaDescripcion;
    /**
     * Each String field that no setter touches stays null, and Gson omits null fields unless it is
     * configured to serialize them.
     */
    @SerializedName("TokenTarjeta")
    @Expose
    private String tokenTarjeta;
    @SerializedName("BIN")
    @Expose
    private String bin;
    @SerializedName("MarcaTarjeta")
    @Expose
    private String marcaTarjeta;
    @SerializedName("Observaciones")
    @Expose
    private String observaciones;

    public void setNumClienteBasis(String numClienteBasis) {
        this.numClienteBasis = numClienteBasis;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setTokenTarjeta(String tokenTarjeta) {
        this.tokenTarjeta = tokenTarjeta;
    }

    public void setMarcaTarjeta(String marcaTarjeta) {
        this.marcaTarjeta = marcaTarjeta;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setPrismaDescripcion(String prismaDescripcion) {
        this.prismaDescripcion = prismaDescripcion;
    }

    public void setPrismaMetodoPagoId(int prismaMetodoPagoId) {
        this.prismaMetodoPagoId = prismaMetodoPagoId;
    }

    public void setTokenSession(String tokenSession) {
        this.tokenSession = tokenSession;
    }
}
