/*
 * Describes one commerce entry read from JSON through Gson, keeping the keys' "m" prefix in the
 * field names. Its toString chooses the display text from the current locale's country, which
 * matters wherever instances are shown through toString.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;

public class Comercio {
    @SerializedName("mNumClienteBasis")
    @Expose
    private Integer mNumClienteBasis;
    @SerializedName("mKUNNR")
    @Expose
    private String mKUNNR;

    /**
     * mNumClienteAnteriorBasis is declared after its accessors; Gson binds it by the key
     * "mNumClienteAnteriorBasis", so its position in the class has no effect.
     */
    public Integer getMNumClienteAnteriorBasis() {
        return mNumClienteAnteriorBasis;
    }

    public void setMNumClienteAnteriorBasis(Integer mNumClienteAnteriorBasis) {
        this.mNumClienteAnteriorBasis = mNumClienteAnteriorBasis;
    }

    @SerializedName("mNumClienteAnteriorBasis")
    @Expose
    private Integer mNumClienteAnteriorBasis;
    @SerializedName("mDireccion")
    @Expose
    private String mDireccion;
    @SerializedName("mNombreFantasia")
    @Expose
    private String mNombreFantasia;

    public String getMNombreFantasia() {
        return mNombreFantasia;
    }

    public void setMNombreFantasia(String mNombreFantasia) {
        this.mNombreFantasia = mNombreFantasia;
    }

    public String getMDireccion() {
        return mDireccion;
    }

    public void setMDireccion(String mDireccion) {
        this.mDireccion = mDireccion;
    }

    public String getMKUNNR() {
        return mKUNNR;
    }

    public void setMKUNNR(String mKUNNR) {
        this.mKUNNR = mKUNNR;
    }

    /**
     * This getter drops the M prefix that setMNumClienteBasis keeps, yet both read and write
     * mNumClienteBasis.
     */
    public Integer getNumClienteBasis() {
        return mNumClienteBasis;
    }

    public void setMNumClienteBasis(Integer mNumClienteBasis) {
        this.mNumClienteBasis = mNumClienteBasis;
    }

    /**
     * Picks the label by the country code from LocaleHelper.getLocale(): with country "PY" it
     * returns mNombreFantasia, and for any other country, such as "AR", it returns mDireccion.
     */
    public String toString(){
        String locale = LocaleHelper.getLocale().getCountry();
        // Calling equals on the constant means a null country yields false and falls through to
        // mDireccion instead of throwing.
        if("PY".equals(locale))
            return getMNombreFantasia();
        else
            return getMDireccion();
    }
}
