/*
 * Read-only Gson model of one monthly count of canjes and devoluciones between two date Strings;
 * with no setters, values come only from deserialization, and the int counts read 0 when their
 * keys are absent.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CanjeMensual {
    @SerializedName("FechaDesde")
    @Expose
    private String fechaDesde;
    @SerializedName("FechaHasta")
    @Expose
    private String fechaHasta;
    @SerializedName("CantCanjes")
    @Expose
    private int cantCanjes;
    @SerializedName("CantDevoluciones")
    @Expose
    private int cantDevoluciones;

    public String getFechaDesde() {
        return fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public int getCantCanjes() {
        return cantCanjes;
    }

    public int getCantDevoluciones() {
        return cantDevoluciones;
    }

}
