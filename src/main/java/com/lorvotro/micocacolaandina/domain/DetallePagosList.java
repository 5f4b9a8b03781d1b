/*
 * Gson-mapped record of one payment line and the document it settles. It holds the payment method
 * and submethod, amount paid, receipt number, header id, the document's identifiers and amount,
 * and request and approval users and timestamps. Every field has a getter and setter, so a record
 * can be parsed from JSON and also built or edited in code. The static constants list method and
 * submethod ids for comparison with parsed values. Several accessors differ in name from both
 * field and key: getComprobante reads NroComprobantePago, and getIdMetodoPago reads
 * IDMetodoDePagoCabecera.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetallePagosList {
	/**
	 * Method ids are ints, matching the Integer from getIdMetodoPago. Comparing with == unboxes
	 * that Integer, which throws NullPointerException if the key was absent.
	 */
	public static final int ID_METODO_PAGO_BILLETERA = 1;
	public static final int ID_METODO_PAGO_LINK = 2;
	public static final int ID_METODO_PAGO_TARJETA = 3;
	public static final int ID_METODO_PAGO_MERCADOPAGO = 4;
	public static final int ID_METODO_PAGO_WABI_PAY = 5;
	public static final int ID_METODO_PAGO_DEBITO = 6;
	public static final int ID_METODO_PAGO_QR= 7;

	/**
	 * Submethod ids are Strings, matching the type of subMetodoPagoCodigoProveedor, not the
	 * Integer subMetodoPagoId. Comparing with the Integer needs a conversion, since equals between
	 * a String and an Integer is always false.
	 */
	public static final String ID_SUBMETODO_PAGO_TC_NARANJA = "24";
	public static final String ID_SUBMETODO_PAGO_TC_CABAL = "63";
	public static final String ID_SUBMETODO_PAGO_TC_VISA = "1";
	public static final String ID_SUBMETODO_PAGO_TC_MASTERCARD = "104";
	public static final String ID_SUBMETODO_PAGO_TC_AMEX = "111";
	public static final String ID_SUBMETODO_PAGO_TD_VISADEBITO = "31";
	public static final String ID_SUBMETODO_PAGO_TD_CABALDEBITO = "108";
	public static final String ID_SUBMETODO_PAGO_TD_MASTERCARDDEBITO = "105";
	public static final String ID_SUBMETODO_PAGO_TD_MAESTRO = "106";

	@SerializedName("MetodoDePagoDesc")
	@Expose
	private String metodoDePagoDesc;
	@SerializedName("SubMetodoPagoId")
	@Expose
	private Integer subMetodoPagoId;
	@SerializedName("SubMetodoPagoDesc")
	@Expose
	private String subMetodoPagoDesc;
	@SerializedName("SubMetodoPagoCodigoProveedor")
	@Expose
	private String subMetodoPagoCodigoProveedor;
	/**
	 * Amounts are boxed Doubles that are null when the key is absent, so arithmetic that unboxes
	 * them needs a null check first.
	 */
	@SerializedName("MontoPagado")
	@Expose
	private Double montoPagado;
	@SerializedName("NroComprobantePago")
	@Expose
	private String nroComprobantePago;
	/**
	 * This is read and written through getIdMetodoPago and setIdMetodoPago, while the JSON key
	 * carries the Cabecera suffix.
	 */
	@SerializedName("IDMetodoDePagoCabecera")
	@Expose
	private Integer idMetodoDePagoCabecera;
	@SerializedName("CabeceraId")
	@Expose
	private Integer cabeceraId;
    /**
     * The JSON has both LOAD and Carga keys, kept in separate fields with the accessors getLOAD
     * and getCarga.
     */
    @SerializedName("LOAD")
    @Expose
    private String lOAD;
    @SerializedName("Carga")
    @Expose
    private String Carga;
    @SerializedName("Camion")
    @Expose
    private String camion;
    @SerializedName("NroLegal")
    @Expose
    private String nroLegal;
    @SerializedName("NumClienteBasis")
    @Expose
    private Integer numClienteBasis;
    @SerializedName("DocNum")
    @Expose
    private String docNum;
    @SerializedName("TipoDocumento")
    @Expose
    private String tipoDocumento;
    @SerializedName("MontoDocumento")
    @Expose
    private Double montoDocumento;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives. A JSON boolean becomes
     * Boolean, a number becomes Double (1 reads as 1.0), and an object becomes a Map, so callers
     * must check the type before casting.
     */
    @SerializedName("MarcadoParaPagar")
    @Expose
    private Object marcadoParaPagar;

    /**
     * The field is named fechaPago but is fed from FechaPagoCabecera. Dates and times in this
     * class stay raw strings and are never parsed.
     */
    @SerializedName("FechaPagoCabecera")
    @Expose
    private String fechaPago;
    @SerializedName("FechaEntrega")
    @Expose
    private String fechaEntrega;
    /**
     * This holds a numeric user id; the matching name lives in usuarioClienteNameEnviaSolicitud.
     */
    @SerializedName("UsuarioClienteEnviaSolicitud")
    @Expose
    private Integer usuarioClienteEnviaSolicitud;
    /**
     * Also an Object, so the same runtime-type rules as marcadoParaPagar apply.
     */
    @SerializedName("AprobacionFletero")
    @Expose
    private Object aprobacionFletero;
    /**
     * The request and response timestamps are plain strings; the user names that go with them are
     * kept in separate fields.
     */
    @SerializedName("FechaHoraEnviSolicitud")
    @Expose
    private String  fechaHoraEnviSolicitud;
    @SerializedName("UsuarioClienteNameEnviaSolicitud")
    @Expose
    private String  usuarioClienteNameEnviaSolicitud;
    @SerializedName("UsuarioNombreFletero")
    @Expose
    private String  usuarioNombreFletero;
    @SerializedName("FechaHoraRespuestaFletero")
    @Expose
    private String  fechaHoraRespuestaFletero;

    /**
     * The accessors for transaction sit above its declaration, and field order has no effect on
     * Gson mapping.
     */
    public Object getTransaction() {
        return transaction;
    }

    public void setTransaction(Object transaction) {
        this.transaction = transaction;
    }

    @SerializedName("Transaction")
    @Expose
    private Object transaction;

    public String getLOAD() {
        return lOAD;
    }

    public void setLOAD(String lOAD) {
        this.lOAD = lOAD;
    }

    public String getCarga() {
        return Carga;
    }

    /**
     * Assigns the capitalised field Carga directly; the parameter carga differs from it only in
     * case.
     */
    public void setCarga(String carga) {
        Carga = carga;
    }

    public String getCamion() {
        return camion;
    }

    public void setCamion(String camion) {
        this.camion = camion;
    }

    public Integer getNumClienteBasis() {
        return numClienteBasis;
    }

    public void setNumClienteBasis(Integer numClienteBasis) {
        this.numClienteBasis = numClienteBasis;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public String getNroLegal() {
        return nroLegal;
    }

    public void setNroLegal(String nroLegal) {
        this.nroLegal = nroLegal;
    }

    public Double getMontoDocumento() {
        return montoDocumento;
    }

    public void setMontoDocumento(Double montoDocumento) {
        this.montoDocumento = montoDocumento;
    }

    public Object getMarcadoParaPagar() {
        return marcadoParaPagar;
    }

    public void setMarcadoParaPagar(Object marcadoParaPagar) {
        this.marcadoParaPagar = marcadoParaPagar;
    }

    public String getFechaPago() {
        return fechaPago;
    }

    public void setFechaPago(String fechaPago) {
        this.fechaPago = fechaPago;
    }

    public String getFechaEntrega() {
        return fechaEntrega;
    }

    public void setFechaEntrega(String fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public String getMetodoDePagoDesc() {
		return metodoDePagoDesc;
	}

	public void setMetodoDePagoDesc(String metodoDePagoDesc) {
		this.metodoDePagoDesc = metodoDePagoDesc;
	}

    public Integer getUsuarioClienteEnviaSolicitud() {
        return usuarioClienteEnviaSolicitud;
    }

    public void setUsuarioClienteEnviaSolicitud(Integer usuarioClienteEnviaSolicitud) {
        this.usuarioClienteEnviaSolicitud = usuarioClienteEnviaSolicitud;
    }

    public Object getAprobacionFletero() {
        return aprobacionFletero;
    }

    public void setAprobacionFletero(Object aprobacionFletero) {
        this.aprobacionFletero = aprobacionFletero;
    }

    public String getFechaHoraEnviSolicitud() {
        return fechaHoraEnviSolicitud;
    }

    public void setFechaHoraEnviSolicitud(String fechaHoraEnviSolicitud) {
        this.fechaHoraEnviSolicitud = fechaHoraEnviSolicitud;
    }

    public String getUsuarioClienteNameEnviaSolicitud() {
        return usuarioClienteNameEnviaSolicitud;
    }

    public void setUsuarioClienteNameEnviaSolicitud(String usuarioClienteNameEnviaSolicitud) {
        this.usuarioClienteNameEnviaSolicitud = usuarioClienteNameEnviaSolicitud;
    }

    public String getUsuarioNombreFletero() {
        return usuarioNombreFletero;
    }

    public void setUsuarioNombreFletero(String usuarioNombreFletero) {
        this.usuarioNombreFletero = usuarioNombreFletero;
    }

    public String getFechaHoraRespuestaFletero() {
        return fechaHoraRespuestaFletero;
    }

    public void setFechaHoraRespuestaFletero(String fechaHoraRespuestaFletero) {
        this.fechaHoraRespuestaFletero = fechaHoraRespuestaFletero;
    }


    public Double getMontoPagado() {
        return montoPagado;
    }

    public void setMontoPagado(Double montoPagado) {
        this.montoPagado = montoPagado;
    }

    /**
     * This is a renamed accessor pair, so code looking for getNroComprobantePago will not find it.
     */
    public String getComprobante() {
        return nroComprobantePago;
    }

    public void setComprobante(String nroComprobantePago) {
        this.nroComprobantePago = nroComprobantePago;
    }


	public Integer getIdMetodoPago() {
		return idMetodoDePagoCabecera;
	}

	public void setIdMetodoPago(Integer idMetodoDePagoCabecera) {
		this.idMetodoDePagoCabecera = idMetodoDePagoCabecera;
	}


	public Integer getCabeceraId() {
		return cabeceraId;
	}

	public void setCabeceraId(Integer cabeceraId) {
		this.cabeceraId = cabeceraId;
	}

    /**
     * Returned boxed, so unboxing to int for a switch or comparison throws NullPointerException
     * when the key was missing.
     */
    public Integer getSubMetodoPagoId() {
        return subMetodoPagoId;
    }

    public void setSubMetodoPagoId(Integer subMetodoPagoId) {
        this.subMetodoPagoId = subMetodoPagoId;
    }

    public String getSubMetodoPagoCodigoProveedor() {
        return subMetodoPagoCodigoProveedor;
    }

    public void setSubMetodoPagoCodigoProveedor(String subMetodoPagoCodigoProveedor) {
        this.subMetodoPagoCodigoProveedor = subMetodoPagoCodigoProveedor;
    }

    public String getSubMetodoPagoDesc() {
        return subMetodoPagoDesc;
    }

    public void setSubMetodoPagoDesc(String subMetodoPagoDesc) {
        this.subMetodoPagoDesc = subMetodoPagoDesc;
    }

}
