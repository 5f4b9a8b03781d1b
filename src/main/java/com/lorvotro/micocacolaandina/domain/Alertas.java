/*
 * Gson model of the alerts answer. Only the list and the unread count are mapped, and only the
 * count has a setter, so callers can change it after reading.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of Alertas/AlertasYAvisosPortada: the alerts shown on the home carousel and the number of
 * unread ones shown on the toolbar badge.
 */
public class Alertas {

    /**
     * Null rather than empty when Alertas is missing from the response.
     */
    @SerializedName("Alertas")
    @Expose
    private List<Alerta> alertas = null;

    /**
     * Primitive int, so a missing key reads as 0 and the badge stays hidden.
     */
    @SerializedName("CantidadSinLeer")
    @Expose
    private int cantidadSinLeer;

    public List<Alerta> getAlertas() {
        return alertas;
    }

    public int getCantidadSinLeer() {
        return cantidadSinLeer;
    }

    public void setCantidadSinLeer(int cantidadSinLeer) {
        this.cantidadSinLeer = cantidadSinLeer;
    }
}
