/*
 * Carries one payment header row through Gson, mapping each PascalCase JSON key to a camelCase
 * field, and does nothing beyond storing and returning values. Dates and times are kept as raw
 * Strings, and three of them are paired with a key ending in "_to" that maps to a field ending in
 * To. Numeric and flag fields use wrapper types, so any key missing from the payload reads back as
 * null rather than zero or false. Three fields are typed Object and hold whatever JSON value
 * arrives, so callers must check their runtime type.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CabeceraPagosList {
    /**
     * LOAD and Carga are separate keys bound to separate fields; the all-capitals key gives the
     * field name lOAD and the accessors getLOAD and setLOAD.
     */
    @SerializedName("LOAD")
    @Expose
    private String lOAD;
    @SerializedName("Carga")
    @Expose
    private String carga;
    /**
     * FechaEntrega and FechaEntrega_to are both unparsed Strings, so any comparison between them
     * depends on the format the JSON supplies.
     */
    @SerializedName("FechaEntrega")
    @Expose
    private String fechaEntrega;
    @SerializedName("FechaEntrega_to")
    @Expose
    private String fechaEntregaTo;
    /**
     * Integer: null when the key is absent, and unboxing it into an int then throws
     * NullPointerException.
     */
    @SerializedName("NumClienteBasis")
    @Expose
    private Integer numClienteBasis;
    @SerializedName("Locacion")
    @Expose
    private String locacion;
    /**
     * A Double, so it carries binary floating-point rounding, for example 0.1 + 0.2 gives
     * 0.30000000000000004; round sums before displaying or comparing them.
     */
    @SerializedName("MontoPagado")
    @Expose
    private Double montoPagado;
    @SerializedName("Camion")
    @Expose
    private String camion;
    @SerializedName("ClienteFletero")
    @Expose
    private Integer clienteFletero;
    /**
     * The leading "ID" in the key becomes the field iDMetodoDePago with the getter
     * getIDMetodoDePago; the JSON key, not the field name, decides the wire format.
     */
    @SerializedName("IDMetodoDePago")
    @Expose
    private Integer iDMetodoDePago;
    /**
     * Kept as a String, so leading zeros and separators in the value survive unchanged.
     */
    @SerializedName("CUITCliente")
    @Expose
    private String cUITCliente;
    /**
     * Typed Object: a JSON true arrives as a Boolean, a number as a Double and an object as a map,
     * so cast only after an instanceof check.
     */
    @SerializedName("RespuestaPagoOK")
    @Expose
    private Object respuestaPagoOK;
    @SerializedName("NroComprobantePago")
    @Expose
    private String nroComprobantePago;
    @SerializedName("ObservacionPago")
    @Expose
    private String observacionPago;
    @SerializedName("UsuarioClienteEnviaSolicitud")
    @Expose
    private Integer usuarioClienteEnviaSolicitud;
    @SerializedName("FechaHoraEnviSolicitud")
    @Expose
    private String fechaHoraEnviSolicitud;
    @SerializedName("FechaHoraEnviSolicitud_to")
    @Expose
    private String fechaHoraEnviSolicitudTo;
    /**
     * Also an Object, so the same runtime-type checks as for RespuestaPagoOK apply.
     */
    @SerializedName("AprobacionFletero")
    @Expose
    private Object aprobacionFletero;
    @SerializedName("FechaHoraRespuestaFletero")
    @Expose
    private String fechaHoraRespuestaFletero;
    @SerializedName("FechaHoraRespuestaFletero_to")
    @Expose
    private String fechaHoraRespuestaFleteroTo;
    @SerializedName("UsuarioFletero")
    @Expose
    private Integer usuarioFletero;
    @SerializedName("ObservacionDevCliente")
    @Expose
    private String observacionDevCliente;
    @SerializedName("ObservacionDevFletero")
    @Expose
    private String observacionDevFletero;
    /**
     * desdeApp and filterDesdeApp are separate Booleans under separate keys; setting one does not
     * affect the other, and each reads null until set or deserialized.
     */
    @SerializedName("DesdeApp")
    @Expose
    private Boolean desdeApp;
    @SerializedName("FilterDesdeApp")
    @Expose
    private Boolean filterDesdeApp;
    /**
     * On serialization Gson writes whatever instance is set here using its runtime type, and
     * leaves the key out while it is null under default settings.
     */
    @SerializedName("Transaction")
    @Expose
    private Object transaction;

    /**
     * The accessors below neither copy nor validate; each setter replaces the stored reference,
     * null included.
     */
    public String getLOAD() {
        return lOAD;
    }

    public void setLOAD(String lOAD) {
        this.lOAD = lOAD;
    }

    public String getCarga() {
        return carga;
    }

    public void setCarga(String carga) {
        this.carga = carga;
    }

    public String getFechaEntrega() {
        return fechaEntrega;
    }

    public void setFechaEntrega(String fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public String getFechaEntregaTo() {
        return fechaEntregaTo;
    }

    public void setFechaEntregaTo(String fechaEntregaTo) {
        this.fechaEntregaTo = fechaEntregaTo;
    }

    public Integer getNumClienteBasis() {
        return numClienteBasis;
    }

    public void setNumClienteBasis(Integer numClienteBasis) {
        this.numClienteBasis = numClienteBasis;
    }

    public String getLocacion() {
        return locacion;
    }

    public void setLocacion(String locacion) {
        this.locacion = locacion;
    }

    public Double getMontoPagado() {
        return montoPagado;
    }

    public void setMontoPagado(Double montoPagado) {
        this.montoPagado = montoPagado;
    }

    public String getCamion() {
        return camion;
    }

    public void setCamion(String camion) {
        this.camion = camion;
    }

    public Integer getClienteFletero() {
        return clienteFletero;
    }

    public void setClienteFletero(Integer clienteFletero) {
        this.clienteFletero = clienteFletero;
    }

    public Integer getIDMetodoDePago() {
        return iDMetodoDePago;
    }

    public void setIDMetodoDePago(Integer iDMetodoDePago) {
        this.iDMetodoDePago = iDMetodoDePago;
    }

    public String getCUITCliente() {
        return cUITCliente;
    }

    public void setCUITCliente(String cUITCliente) {
        this.cUITCliente = cUITCliente;
    }

    public Object getRespuestaPagoOK() {
        return respuestaPagoOK;
    }

    public void setRespuestaPagoOK(Object respuestaPagoOK) {
        this.respuestaPagoOK = respuestaPagoOK;
    }

    public String getNroComprobantePago() {
        return nroComprobantePago;
    }

    public void setNroComprobantePago(String nroComprobantePago) {
        this.nroComprobantePago = nroComprobantePago;
    }

    public String getObservacionPago() {
        return observacionPago;
    }

    public void setObservacionPago(String observacionPago) {
        this.observacionPago = observacionPago;
    }

    public Integer getUsuarioClienteEnviaSolicitud() {
        return usuarioClienteEnviaSolicitud;
    }

    public void setUsuarioClienteEnviaSolicitud(Integer usuarioClienteEnviaSolicitud) {
        this.usuarioClienteEnviaSolicitud = usuarioClienteEnviaSolicitud;
    }

    public String getFechaHoraEnviSolicitud() {
        return fechaHoraEnviSolicitud;
    }

    public void setFechaHoraEnviSolicitud(String fechaHoraEnviSolicitud) {
        this.fechaHoraEnviSolicitud = fechaHoraEnviSolicitud;
    }

    public String getFechaHoraEnviSolicitudTo() {
        return fechaHoraEnviSolicitudTo;
    }

    public void setFechaHoraEnviSolicitudTo(String fechaHoraEnviSolicitudTo) {
        this.fechaHoraEnviSolicitudTo = fechaHoraEnviSolicitudTo;
    }

    public Object getAprobacionFletero() {
        return aprobacionFletero;
    }

    public void setAprobacionFletero(Object aprobacionFletero) {
        this.aprobacionFletero = aprobacionFletero;
    }

    public String getFechaHoraRespuestaFletero() {
        return fechaHoraRespuestaFletero;
    }

    public void setFechaHoraRespuestaFletero(String fechaHoraRespuestaFletero) {
        this.fechaHoraRespuestaFletero = fechaHoraRespuestaFletero;
    }

    public String getFechaHoraRespuestaFleteroTo() {
        return fechaHoraRespuestaFleteroTo;
    }

    public void setFechaHoraRespuestaFleteroTo(String fechaHoraRespuestaFleteroTo) {
        this.fechaHoraRespuestaFleteroTo = fechaHoraRespuestaFleteroTo;
    }

    public Integer getUsuarioFletero() {
        return usuarioFletero;
    }

    public void setUsuarioFletero(Integer usuarioFletero) {
        this.usuarioFletero = usuarioFletero;
    }

    public String getObservacionDevCliente() {
        return observacionDevCliente;
    }

    public void setObservacionDevCliente(String observacionDevCliente) {
        this.observacionDevCliente = observacionDevCliente;
    }

    public String getObservacionDevFletero() {
        return observacionDevFletero;
    }

    public void setObservacionDevFletero(String observacionDevFletero) {
        this.observacionDevFletero = observacionDevFletero;
    }

    public Boolean getDesdeApp() {
        return desdeApp;
    }

    public void setDesdeApp(Boolean desdeApp) {
        this.desdeApp = desdeApp;
    }

    public Boolean getFilterDesdeApp() {
        return filterDesdeApp;
    }

    public void setFilterDesdeApp(Boolean filterDesdeApp) {
        this.filterDesdeApp = filterDesdeApp;
    }

    public Object getTransaction() {
        return transaction;
    }

    public void setTransaction(Object transaction) {
        this.transaction = transaction;
    }

}
