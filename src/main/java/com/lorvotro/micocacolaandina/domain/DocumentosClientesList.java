/*
 * Gson-mapped client document with the same m-prefixed JSON keys and accessors as
 * DocumentosClientesItem, minus mError and the montoSeleccionado amount. Values come from parsing
 * or from the setters. The only non-JSON state is the selected flag, and isNotaCredito is the one
 * derived check.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Representa un documento cliente en el servicio de 'consultar documentos de clientes'
 */
public class DocumentosClientesList {

    @SerializedName("mDocNum")
    @Expose
    private String mDocNum;
    @SerializedName("mTipoDocumento")
    @Expose
    private String mTipoDocumento;
    @SerializedName("mNroLegal")
    @Expose
    private String mNroLegal;
    /**
     * The client number is an Integer, left null when the key is absent.
     */
    @SerializedName("mNumClienteBasis")
    @Expose
    private Integer mNumClienteBasis;
    @SerializedName("mFechaEntrega")
    @Expose
    private String mFechaEntrega;
    /**
     * The key uses an underscore, mFechaEntrega_to, while the field and accessors spell it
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
    /**
     * The key is mLOAD, read through getLoad and setLoad with a lower-case oad.
     */
    @SerializedName("mLOAD")
    @Expose
    private String mLOAD;
    /**
     * The total amount is a boxed Double that is null if absent, so unboxing needs a null check.
     */
    @SerializedName("mMontoTotal")
    @Expose
    private Double mMontoTotal;
    @SerializedName("mCamion")
    @Expose
    private String mCamion;
    /**
     * Integer id, null when mClienteFletero is missing.
     */
    @SerializedName("mClienteFletero")
    @Expose
    private Integer mClienteFletero;
    /**
     * Bound to the literal key k__BackingField, with the accessors getKBackingField and
     * setKBackingField.
     */
    @SerializedName("k__BackingField")
    @Expose
    private Integer kBackingField;

    /**
     * The key must match exactly, including the angle brackets: <MontoPagado>k__BackingField.
     * Otherwise montoPagado stays null.
     */
    @SerializedName("<MontoPagado>k__BackingField")
    @Expose
    private Double montoPagado;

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
        // Stores mFechaEntrega_to as an unparsed string; nothing checks it against mFechaEntrega.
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
     * The only mutator of selected; nothing else in the class reads it except isSelected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns null, not 0, when the backing-field key was absent.
     */
    public Double getMontoPagado() {
        return montoPagado;
    }

    public void setMontoPagado(Double montoPagado) {
        this.montoPagado = montoPagado;
    }

    /**
     * Case-sensitive equals on the type: "NC" gives true and "nc" gives false. A null type throws
     * NullPointerException, so call this only after the type is set.
     */
    public boolean isNotaCredito() {
        return mTipoDocumento.equals("NC");
    }

}
