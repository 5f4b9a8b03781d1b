/*
 * Describes one delivery note with its product lines plus a seleccionado flag. That flag has the
 * only setter here, so it is the only field code can change after Gson fills the object.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemitoDetalle {

    @Expose
    @SerializedName("RemitoId")
    private int remitoId;
    @SerializedName("NroLegal")
    @Expose
    private String nroLegal;
    @SerializedName("Estado")
    @Expose
    private String estado;
    @SerializedName("NroPedido")
    @Expose
    private String nroPedido;
    /**
     * Starts false unless the JSON sends true, and can then be changed locally through
     * setSeleccionado.
     */
    @SerializedName("Seleccionado")
    @Expose
    private boolean seleccionado;
    /**
     * Read from the key RemitoDetallesList, with an s after Detalle.
     */
    @SerializedName("RemitoDetallesList")
    @Expose
    private List<RemitoResumenProducto> remitoDetallesList;

    public int getRemitoId() {
        return remitoId;
    }

    public String getNroLegal() {
        return nroLegal;
    }

    public String getEstado() {
        return estado;
    }

    public String getNroPedido() {
        return nroPedido;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public List<RemitoResumenProducto> getRemitoDetallesList() {
        return remitoDetallesList;
    }
}
