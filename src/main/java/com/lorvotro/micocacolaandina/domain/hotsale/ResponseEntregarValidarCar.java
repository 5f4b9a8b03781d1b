/*
 * Models a server reply about one order's delivery: the customer account number and business name,
 * consumer identity, the product summary list, and who delivered it and when. Gson fills the
 * fields from the mapped JSON keys, and getters expose them, one of which reformats its value
 * through Utils.
 */
package com.lorvotro.micocacolaandina.domain.hotsale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.util.List;

public class ResponseEntregarValidarCar {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * A number here, while the request wrappers in the prisma package send NumClienteBasis as a
     * String.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private int numClienteBasis;
    @SerializedName("RazonSocial")
    @Expose
    private String razonSocial;
    @SerializedName("ConsumidorDNI")
    @Expose
    private String consumidorDNI;
    @SerializedName("ConsumidorNombreApellido")
    @Expose
    private String consumidorNombreApellido;

    @SerializedName("ResumenProductosList")
    @Expose
    private List<RemitoResumenProducto> resumenProductosList;
    @SerializedName("FechaHoraEntregado")
    @Expose
    private String fechaHoraEntregado;
    @SerializedName("UserNameEntregado")
    @Expose
    private String userNameEntregado;
    /**
     * False both when the server says the order is not delivered and when the key is missing,
     * since Gson leaves the primitive at its default.
     */
    @SerializedName("PedidoEntregado")
    @Expose
    private boolean isPedidoEntregado;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public int getNumClienteBasis() {
        return numClienteBasis;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public String getConsumidorDNI() {
        return consumidorDNI;
    }

    public String getConsumidorNombreApellido() {
        return consumidorNombreApellido;
    }

    public List<RemitoResumenProducto> getResumenProductosList() {
        return resumenProductosList;
    }

    /**
     * Passes the stored string through Utils.formatLongDate on every call, so callers never see
     * the raw server value; the result, including for a null field, depends on that helper.
     */
    public String getFechaHoraEntregado() {
        return Utils.formatLongDate(fechaHoraEntregado);
    }

    public String getUserNameEntregado() {
        return userNameEntregado;
    }

    public boolean isPedidoEntregado() {
        return isPedidoEntregado;
    }
}
