/*
 * Gson-mapped client document row. It holds the number, type, legal number, client number,
 * delivery dates, load and location data, total amount, truck, a fletero client id, a
 * k__BackingField integer, an error text and the paid amount. Two unannotated fields, a selection
 * flag and a chosen amount, hold state the app sets itself after parsing.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentosClientesItem {

	/**
	 * The JSON keys keep the m prefix (mDocNum), while the accessors drop it (getDocNum).
	 */
	@SerializedName("mDocNum")
	@Expose
	private String mDocNum;
	@SerializedName("mTipoDocumento")
	@Expose
	private String mTipoDocumento;
	@SerializedName("mNroLegal")
	@Expose
	private String mNroLegal;
	@SerializedName("mNumClienteBasis")
	@Expose
	private Integer mNumClienteBasis;
	@SerializedName("mFechaEntrega")
	@Expose
	private String mFechaEntrega;
	/**
	 * The key has an underscore, mFechaEntrega_to, though the field and accessors use
	 * FechaEntregaTo.
	 */
	@SerializedName("mFechaEntrega_to")
	@Expose
	private String mFechaEntregaTo;
	@SerializedName("mCarga")
	@Expose
	private String mCarga;
	@SerializedName("mLocacion")
	@Expose
	private String mLocacion;
	@SerializedName("mLOAD")
	@Expose
	private String mLOAD;
	/**
	 * Boxed Double, null when mMontoTotal is missing.
	 */
	@SerializedName("mMontoTotal")
	@Expose
	private Double mMontoTotal;
	@SerializedName("mCamion")
	@Expose
	private String mCamion;
	@SerializedName("mClienteFletero")
	@Expose
	private Integer mClienteFletero;
	/**
	 * Mapped from the literal key k__BackingField, with the accessors getKBackingField and
	 * setKBackingField.
	 */
	@SerializedName("k__BackingField")
	@Expose
	private Integer kBackingField;
	/**
	 * This is only readable through getError and has no setter, so only parsing sets it.
	 */
	@SerializedName("mError")
	@Expose
	private String mError;

	/**
	 * The key must match exactly, angle brackets included: <MontoPagado>k__BackingField.
	 */
	@SerializedName("<MontoPagado>k__BackingField")
	@Expose
	private Double montoPagado;

	private double montoSeleccionado;
	private boolean selected;


	/**
	 * @return
	 *         The mDocNum
	 */
	public String getDocNum() {
		return mDocNum;
	}

	/**
	 * @param mDocNum
	 *            The mDocNum
	 */
	public void setDocNum(String mDocNum) {
		this.mDocNum = mDocNum;
	}

	/**
	 * @return
	 *         The mTipoDocumento
	 */
	public String getTipoDocumento() {
		return mTipoDocumento;
	}

	/**
	 * @param mTipoDocumento
	 *            The mTipoDocumento
	 */
	public void setTipoDocumento(String mTipoDocumento) {
		this.mTipoDocumento = mTipoDocumento;
	}

	/**
	 * @return
	 *         The mNroLegal
	 */
	public String getNroLegal() {
		return mNroLegal;
	}

	/**
	 * @param mNroLegal
	 *            The mNroLegal
	 */
	public void setNroLegal(String mNroLegal) {
		this.mNroLegal = mNroLegal;
	}

	/**
	 * @return
	 *         The mNumClienteBasis
	 */
	public Integer getNumClienteBasis() {
		return mNumClienteBasis;
	}

	/**
	 * @param mNumClienteBasis
	 *            The mNumClienteBasis
	 */
	public void setNumClienteBasis(Integer mNumClienteBasis) {
		this.mNumClienteBasis = mNumClienteBasis;
	}

	/**
	 * @return
	 *         The mFechaEntrega
	 */
	public String getFechaEntrega() {
		return mFechaEntrega;
	}

	/**
	 * @param mFechaEntrega
	 *            The mFechaEntrega
	 */
	public void setFechaEntrega(String mFechaEntrega) {
		this.mFechaEntrega = mFechaEntrega;
	}

	/**
	 * @return
	 *         The mFechaEntregaTo
	 */
	public String getFechaEntregaTo() {
		return mFechaEntregaTo;
	}

	/**
	 * @param mFechaEntregaTo
	 *            The mFechaEntrega_to
	 */
	public void setFechaEntregaTo(String mFechaEntregaTo) {
		this.mFechaEntregaTo = mFechaEntregaTo;
	}

	/**
	 * @return
	 *         The mCarga
	 */
	public String getCarga() {
		return mCarga;
	}

	/**
	 * @param mCarga
	 *            The mCarga
	 */
	public void setCarga(String mCarga) {
		this.mCarga = mCarga;
	}

	/**
	 * @return
	 *         The mLocacion
	 */
	public String getLocacion() {
		return mLocacion;
	}

	/**
	 * @param mLocacion
	 *            The mLocacion
	 */
	public void setLocacion(String mLocacion) {
		this.mLocacion = mLocacion;
	}

	/**
	 * @return
	 *         The mLOAD
	 */
	public String getLoad() {
		return mLOAD;
	}

	/**
	 * @param mLOAD
	 *            The mLOAD
	 */
	public void setLoad(String mLOAD) {
		this.mLOAD = mLOAD;
	}

	/**
	 * @return
	 *         The mMontoTotal
	 */
	public Double getMontoTotal() {
		return mMontoTotal;
	}

	/**
	 * @param mMontoTotal
	 *            The mMontoTotal
	 */
	public void setMontoTotal(Double mMontoTotal) {
		this.mMontoTotal = mMontoTotal;
	}

	/**
	 * A primitive double, unlike the boxed Double amounts, so it never reads as null.
	 */
	public double getMontoSeleccionado() {
		return montoSeleccionado;
	}

	public void setMontoSeleccionado(double montoSeleccionado) {
		this.montoSeleccionado = montoSeleccionado;
	}

	/**
	 * @return
	 *         The mCamion
	 */
	public String getCamion() {
		return mCamion;
	}

	/**
	 * @param mCamion
	 *            The mCamion
	 */
	public void setCamion(String mCamion) {
		this.mCamion = mCamion;
	}

    /**
	 * @return
	 *         The mClienteFletero
	 */
	public Integer getClienteFletero() {
		return mClienteFletero;
	}

	/**
	 * @param mClienteFletero
	 */
	public void setClienteFletero(Integer mClienteFletero) {
		this.mClienteFletero = mClienteFletero;
	}

	/**
	 * @return
	 *         The kBackingField
	 */
	public Integer getKBackingField() {
		return kBackingField;
	}

	/**
	 * @param kBackingField
	 */
	public void setKBackingField(Integer kBackingField) {
		this.kBackingField = kBackingField;
	}

	/**
	 * A plain flag with no link to montoSeleccionado; setting one does not change the other.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Null when the key is absent.
	 */
	public Double getMontoPagado() {
		return montoPagado;
	}

	public void setMontoPagado(Double montoPagado) {
		this.montoPagado = montoPagado;
	}

	/**
	 * Exact, case-sensitive match: "NC" gives true, while "nc" or " NC" gives false. A null type
	 * throws NullPointerException, so the type must be parsed or set first.
	 */
	public boolean isNotaCredito() {
		return mTipoDocumento.equals("NC");
	}

	public String getError() {
		return mError;
	}

}
