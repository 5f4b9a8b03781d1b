/*
 * Request body for paying customer documents with a card. It repeats the AddCardWrapper fields and
 * adds the list of documents to pay and the CantCuotas count. It has setters only, so code builds
 * it field by field and Gson serializes it under the mapped keys.
 */
package com.lorvotro.micocacolaandina.domain.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.domain.PagoDocumentoClienteWrapper;

import java.util.List;

public class PagoCardWrapper {

    /**
     * A String, matching AddCardWrapper, while the response classes read this key as an int.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private String numClienteBasis;
    @SerializedName("TokenSession")
    @Expose
    private String tokenSession;
    @SerializedName("PrismaMetodoPagoId")
    @Expose
    private int prismaMetodoPagoId;
    @SerializedName("PrismaDescripcion")
    @Expose
    private String prismaDescripcion;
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
    @SerializedName("DocumentosClientesList")
    @Expose
    private List<PagoDocumentoClienteWrapper> documentosClientesList;
    /**
     * An int left at 0 when setCantCuotas is not called, and serialized as 0 in that case.
     */
    @SerializedName("CantCuotas")
    @Expose
    private int cantCuotas;

    public void setNumClienteBasis(String numClienteBasis) {
        this.numClienteBasis = numClienteBasis;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setTokenTarjeta(String tokenTarjeta) {
        this.tokenTarjeta = tokenTarjeta;
    }

    public void setCantCuotas(int cantCuotas) {
        this.cantCuotas = cantCuotas;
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

    /**
     * Stores the list reference it is given, so later changes the caller makes to that list show
     * up when the object is serialized.
     */
    public void setDocumentosClientesList(List<PagoDocumentoClienteWrapper>
                                                  documentosClientesList) {
        this.documentosClientesList = documentosClientesList;
    }
}
