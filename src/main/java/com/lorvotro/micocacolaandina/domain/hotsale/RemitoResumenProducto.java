/*
 * Carries one product line of a delivery note: the line id, the article id and description, and a
 * quantity read from the Cantidad key.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemitoResumenProducto {

    @SerializedName("RemitoDetalleId")
    @Expose
    private int remitoDetalleId;
    @SerializedName("ArticuloId")
    @Expose
    private int articuloId;
    @SerializedName("ArticuloDesc")
    @Expose
    private String articuloDesc;
    @SerializedName("Cantidad")
    @Expose
    private double cantidad;

    public int getRemitoDetalleId() {
        return remitoDetalleId;
    }

    public int getArticuloId() {
        return articuloId;
    }

    public String getArticuloDesc() {
        return articuloDesc;
    }

    /**
     * Returns the Cantidad value despite the getter's name; it is a double, so fractional
     * quantities pass through unchanged.
     */
    public double getCanUniSubUni() {
        return cantidad;
    }
}
