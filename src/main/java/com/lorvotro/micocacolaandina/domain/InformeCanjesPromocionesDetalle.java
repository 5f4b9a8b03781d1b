/*
 * Holds one detail row read from or written to JSON through Gson, keyed PeriodoDesd, Canjes,
 * Devoluciones and Montos, with getters only.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InformeCanjesPromocionesDetalle {
    @SerializedName("PeriodoDesd")
    @Expose
    private String periodoDesd;

    public String getPeriodoDesd() {
        return periodoDesd;
    }

    @SerializedName("Canjes")
    @Expose
    private int canjes;
    public int getCanjes() {
        return canjes;
    }

    @SerializedName("Devoluciones")
    @Expose
    private int devoluciones;
    public int getDevoluciones() {
        return devoluciones;
    }

    @SerializedName("Montos")
    @Expose
    private double montos;
    public double getMontos() {
        return montos;
    }

    /**
     * This is the only constructor, but Gson can still create instances without calling it. In
     * that case every field comes straight from the JSON, and missing numeric keys stay 0.
     */
    public InformeCanjesPromocionesDetalle(String periodoDesd, int canjes, int devoluciones, double montos ){
        this.periodoDesd = periodoDesd;
        this.canjes = canjes;
        this.devoluciones = devoluciones;
        this.montos = montos;
    }

}
