/*
 * Holds a returnable product entry decoded by Gson, with a description and a MATNR value.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductoRetornable {

    @SerializedName("Descripcion")
    @Expose
    private String Descripcion;
    @SerializedName("MATNR")
    @Expose
    private String MATNR;

    /**
     * @return The MATNR
     */
    public String getMATNR() {
        return MATNR;
    }

    /**
     * @return The Descripcion
     */
    public String getDescripcion() {
        return Descripcion;
    }

    /**
     * Joins both fields with " - ", so "A" and "123" give "A - 123"; a null field appears as the
     * text null.
     */
    public String getNombre() {
        return Descripcion + " - " + MATNR;
    }
}
