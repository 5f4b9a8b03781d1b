/*
 * Summary record for one promotion: a description, total counts of canjes and devoluciones, a
 * total amount, and a list of InformeCanjesPromocionesDetalle rows. It can be built by Gson from
 * the @SerializedName keys or directly through the all-fields constructor. There are no setters.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InformeCanjesPromociones {

    @SerializedName("PromocionDesc")
    @Expose
    private String promocionDesc;
    @SerializedName("CanjesTotales")
    @Expose
    private int canjesTotales;
    @SerializedName("DevolucionesTotales")
    @Expose
    private int devolucionesTotales;
    @SerializedName("MontosTotales")
    @Expose
    private double montosTotales;
    /**
     * The constructor stores this list by reference and getDetalleList hands it back unchanged, so
     * changes made through either side are shared.
     */
    @SerializedName("DetalleList")
    @Expose
    private List<InformeCanjesPromocionesDetalle> detalleList;

    public String getPromocionDesc() {
        return promocionDesc;
    }

    public int getCanjesTotales() {
        return canjesTotales;
    }

    public int getDevolucionesTotales() {
        return devolucionesTotales;
    }

    public double getMontosTotales() {
        return montosTotales;
    }

    public List<InformeCanjesPromocionesDetalle> getDetalleList() {
        return detalleList;
    }

    public InformeCanjesPromociones(String promocionDesc, int canjesTotales, int devolucionesTotales, double montosTotales, List<InformeCanjesPromocionesDetalle> detalleList) {

        this.promocionDesc = promocionDesc;
        this.canjesTotales = canjesTotales;
        this.devolucionesTotales = devolucionesTotales;
        this.montosTotales = montosTotales;
        this.detalleList = detalleList;
    }

}
