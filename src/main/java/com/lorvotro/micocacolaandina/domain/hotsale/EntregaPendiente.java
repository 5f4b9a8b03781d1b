/*
 * Holds one delivery note as read from the server JSON. Each field is bound to its JSON key by
 * @SerializedName and exposed only through getters, so Gson fills instances by reflection rather
 * than by code. Both the pending-deliveries and historic-deliveries responses reuse this class for
 * their list items.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class EntregaPendiente {

    @SerializedName("RemitoId")
    @Expose
    private int remitoId;
    @Expose
    @SerializedName("NroPedido")
    private String nroPedido;
    @Expose
    @SerializedName("NroLegal")
    private String nroLegal;
    @Expose
    @SerializedName("Estado")
    private String estado;
    @Expose
    @SerializedName("EsDelivery")
    private boolean isDelivery;
    /**
     * Kept as the raw server string. Unlike consumidorDiaEntrega it is not parsed into a Date, so
     * any formatting is left to the caller.
     */
    @SerializedName("FechaHoraEntrega")
    @Expose
    private String fechaHoraEntrega;
    /**
     * The JSON key here is RemitoDetalleList, singular, while RemitoDetalle reads
     * RemitoDetallesList; the two keys are not interchangeable. A missing key leaves the list null
     * rather than empty.
     */
    @Expose
    @SerializedName("RemitoDetalleList")
    private List<RemitoResumenProducto> remitoDetalleList;
    @SerializedName("ConsumidorNombreApellido")
    @Expose
    private String consumidorNombreApellido;
    @SerializedName("ConsumidorObservaciones")
    @Expose
    private String consumidorObservaciones;
    @SerializedName("ConsumidorDiaEntrega")
    @Expose
    private Date consumidorDiaEntrega;
    @SerializedName("ConsumidorHorarioEntrega")
    @Expose
    private String consumidorHorarioEntrega;
    @SerializedName("ConsumidorDireccion")
    @Expose
    private String consumidorDireccion;

    public int getRemitoId() {
        return remitoId;
    }

    public String getEstado() {
        return estado;
    }

    public String getNroLegal() {
        return nroLegal;
    }

    public String getNroPedido() {
        return nroPedido;
    }

    public String getConsumidorDireccion() {
        return consumidorDireccion;
    }

    public String getConsumidorNombreApellido() {
        return consumidorNombreApellido;
    }

    public String getConsumidorObservaciones() {
        return consumidorObservaciones;
    }

    public Date getConsumidorDiaEntrega() {
        return consumidorDiaEntrega;
    }

    public String getConsumidorHorarioEntrega() {
        return consumidorHorarioEntrega;
    }

    public boolean isDelivery() {
        return isDelivery;
    }

    public String getFechaHoraEntrega() {
        return fechaHoraEntrega;
    }

    public List<RemitoResumenProducto> getRemitoDetalleList() {
        return remitoDetalleList;
    }
}
