/*
 * Read-only Gson model. Its fields are filled only by deserialisation and exposed through getters,
 * with no setters or constructor; all five carry @Expose, so a Gson limited to exposed fields
 * still maps them.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallet movement of PlataCeroResponse.MovimientoBilleteraList.
 */
public class MovimientoBilleteraItem {

    /**
     * Server date string, shown through Utils.formatDate.
     */
    @Expose
    @SerializedName("FechaContabilizacion")
    private String fechaContabilizacion;

    /**
     * Primitive double, so a missing amount reads as 0 instead of failing in NumberFormat.format.
     */
    @Expose
    @SerializedName("Importe")
    private double importe;

    /**
     * Unlike importe, the String fields stay null when their key is missing.
     */
    @Expose
    @SerializedName("Tipo")
    private String tipo;

    @Expose
    @SerializedName("Descripcion")
    private String descripcion;

    @Expose
    @SerializedName("ClienteForGrid")
    private String clienteForGrid;

    public String getFechaContabilizacion() {
        return fechaContabilizacion;
    }

    public double getImporte() {
        return importe;
    }

    public String getTipo() {
        return tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getClienteForGrid() {
        return clienteForGrid;
    }
}
