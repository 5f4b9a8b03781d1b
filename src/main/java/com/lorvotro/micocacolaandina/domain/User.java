/*
 * Holds a user profile read from JSON by Gson. It covers identity, contact details, permissions,
 * commerces, sessions and several login-related flags and tokens. Most accessors only pass a field
 * through. getComercios returns a lazily built copy sorted by toString, and it is cached until
 * setComercios replaces the source list. getPhone joins the area code and the number. Several
 * fields have no setter, such as the token duration, the registration id, the two platform tokens,
 * the terms flag and the terms URL, so inside this class they are set only by deserialization.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class User {

    @SerializedName("mUserId")
    @Expose
    private Integer mUserId;
    @SerializedName("mUserName")
    @Expose
    private String mUserName;
    @SerializedName("mPassword")
    @Expose
    private String mPassword;
    @SerializedName("mFullName")
    @Expose
    private String mFullName;
    @SerializedName("mLastName")
    @Expose
    private String mLastName;
    @SerializedName("mEmail")
    @Expose
    private String mEmail;
    @SerializedName("mInitURL")
    @Expose
    private String mInitURL;
    /**
     * Kept as text, not a boolean, so callers compare whatever string the JSON sends.
     */
    @SerializedName("mIsActive")
    @Expose
    private String mIsActive;
    @SerializedName("mAgreedTerms")
    @Expose
    private String mAgreedTerms;
    @SerializedName("mLanguageId")
    @Expose
    private Integer mLanguageId;
    @SerializedName("mNroCliente")
    @Expose
    private String mNroCliente;
    @SerializedName("mFoto")
    @Expose
    private String mFoto;
    @SerializedName("mTelefono")
    @Expose
    private String mTelefono;
    @SerializedName("mCodAreaTelefono")
    @Expose
    private String mCodAreaTelefono;
    @SerializedName("mUserHorarioContacto")
    @Expose
    private String mUserHorarioContacto;
    /**
     * A Boolean wrapper: it is null when the key is absent, so unboxing it at a call site would
     * throw NullPointerException.
     */
    @SerializedName("mEsAdministrador")
    @Expose
    private Boolean mEsAdministrador;
    @SerializedName("mNumClienteAnteriorBasis")
    @Expose
    private Integer mNumClienteAnteriorBasis;
    @SerializedName("mNumClienteBasis")
    @Expose
    private Integer mNumClienteBasis;
    /**
     * An untyped value: Gson fills it with whatever generic structure the JSON holds, and callers
     * must cast it.
     */
    @SerializedName("mFechaAlta")
    @Expose
    private Object mFechaAlta;
    @SerializedName("mCUIT")
    @Expose
    private String mCUIT;
    @SerializedName("mRetrieveDistincts")
    @Expose
    private Boolean mRetrieveDistincts;
    @SerializedName("mMensajeLogin")
    @Expose
    private String mMensajeLogin;
    @SerializedName("mToken")
    @Expose
    private String mToken;
    @SerializedName("mChangePass")
    @Expose
    private String mChangePass;
    @SerializedName("mVendor")
    @Expose
    private String mVendor;
    @SerializedName("mArea")
    @Expose
    private String mArea;
    /**
     * The initializer runs through the implicit no-arg constructor, so a missing key leaves an
     * empty list, but an explicit JSON null replaces it with null.
     */
    @SerializedName("PermissionsItems")
    @Expose
    private List<PermissionsItem> permissionsItems = new ArrayList<>();
    /**
     * The source that getComercios copies and sorts. If the JSON sets it to null, getComercios
     * throws NullPointerException at comercios.size().
     */
    @SerializedName("Comercios")
    @Expose
    private List<Comercio> comercios = new ArrayList<>();
    private List<Comercio> comerciosOrdered = null;
    @SerializedName("UserSessions")
    @Expose
    private List<UserSession> userSessions = new ArrayList<>();
    @SerializedName("mIDbTransaction")
    @Expose
    private Object mIDbTransaction;
    @SerializedName("mIDbConn")
    @Expose
    private Object mIDbConn;

    /**
     * A primitive int, so it reads 0 when the key is missing.
     */
    @SerializedName("mTokenDurationSeconds")
    @Expose
    private int mTokenDurationSeconds;

    @SerializedName("mRegistrationID")
    @Expose
    private String mRegistrationID;

    @SerializedName("mTokenIOS")
    @Expose
    private String tokenIOS;

    @SerializedName("mTokenGoogle")
    @Expose
    private String tokenGoogle;

    /**
     * The JSON key mAceptoTyCPlataforma differs from the field name. Because the field is
     * primitive, a missing key gives false.
     */
    @SerializedName("mAceptoTyCPlataforma")
    @Expose
    private boolean mAceptoTerminos;

    /**
     * A Boolean wrapper, so it is null when absent, the same as mValidarDatosRequerido below.
     */
    @SerializedName("mValidarDatos")
    @Expose
    private Boolean mValidarDatos;

    @SerializedName("mValidarDatosRequerido")
    @Expose
    private Boolean mValidarDatosRequerido;

    @SerializedName("mPathUrlTyC")
    @Expose
    private String mPathUrlTyC;


    public Integer getMUserId() {
        return mUserId;
    }

    public void setMUserId(Integer mUserId) {
        this.mUserId = mUserId;
    }

    public String getMUserName() {
        return mUserName;
    }

    public void setMUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getMPassword() {
        return mPassword;
    }

    public void setMPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getMFullName() {
        return mFullName;
    }

    public void setMFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public String getMLastName() {
        return mLastName;
    }

    public void setMLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getMEmail() {
        return mEmail;
    }

    public void setMEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getMInitURL() {
        return mInitURL;
    }

    public void setMInitURL(String mInitURL) {
        this.mInitURL = mInitURL;
    }

    public String getMIsActive() {
        return mIsActive;
    }

    public void setMIsActive(String mIsActive) {
        this.mIsActive = mIsActive;
    }

    public String getMAgreedTerms() {
        return mAgreedTerms;
    }

    /**
     * Reads the field bound to mAceptoTyCPlataforma. This is a different field from mAgreedTerms,
     * which holds a String.
     */
    public boolean getAceptoTerminos() {
        return mAceptoTerminos;
    }

    public String getPathUrlTyC() {
        return mPathUrlTyC;
    }

    public void setMAgreedTerms(String mAgreedTerms) {
        this.mAgreedTerms = mAgreedTerms;
    }

    public Integer getMLanguageId() {
        return mLanguageId;
    }

    public void setMLanguageId(Integer mLanguageId) {
        this.mLanguageId = mLanguageId;
    }

    public String getMNroCliente() {
        return mNroCliente;
    }

    public void setMNroCliente(String mNroCliente) {
        this.mNroCliente = mNroCliente;
    }

    public String getMFoto() {
        return mFoto;
    }

    public void setMFoto(String mFoto) {
        this.mFoto = mFoto;
    }

    public String getMTelefono() {
        return mTelefono;
    }

    public void setMTelefono(String mTelefono) {
        this.mTelefono = mTelefono;
    }

    public String getMCodAreaTelefono() {
        return mCodAreaTelefono;
    }

    public void setMCodAreaTelefono(String mCodAreaTelefono) {
        this.mCodAreaTelefono = mCodAreaTelefono;
    }

    public String getMUserHorarioContacto() {
        return mUserHorarioContacto;
    }

    public void setMUserHorarioContacto(String mUserHorarioContacto) {
        this.mUserHorarioContacto = mUserHorarioContacto;
    }

    public Boolean getMEsAdministrador() {
        return mEsAdministrador;
    }

    public void setMEsAdministrador(Boolean mEsAdministrador) {
        this.mEsAdministrador = mEsAdministrador;
    }

    public Integer getMNumClienteAnteriorBasis() {
        return mNumClienteAnteriorBasis;
    }

    public void setMNumClienteAnteriorBasis(Integer mNumClienteAnteriorBasis) {
        this.mNumClienteAnteriorBasis = mNumClienteAnteriorBasis;
    }

    /**
     * The getter drops the M prefix that its setter setMNumClienteBasis keeps, so search for both
     * names when renaming.
     */
    public Integer getNumClienteBasis() {
        return mNumClienteBasis;
    }

    public void setMNumClienteBasis(Integer mNumClienteBasis) {
        this.mNumClienteBasis = mNumClienteBasis;
    }

    public Object getMFechaAlta() {
        return mFechaAlta;
    }

    public void setMFechaAlta(Object mFechaAlta) {
        this.mFechaAlta = mFechaAlta;
    }

    public String getMCUIT() {
        return mCUIT;
    }

    public void setMCUIT(String mCUIT) {
        this.mCUIT = mCUIT;
    }

    public Boolean getMRetrieveDistincts() {
        return mRetrieveDistincts;
    }

    public void setMRetrieveDistincts(Boolean mRetrieveDistincts) {
        this.mRetrieveDistincts = mRetrieveDistincts;
    }

    public String getMMensajeLogin() {
        return mMensajeLogin;
    }

    public void setMMensajeLogin(String mMensajeLogin) {
        this.mMensajeLogin = mMensajeLogin;
    }

    public String getMToken() {
        return mToken;
    }

    public void setMToken(String mToken) {
        this.mToken = mToken;
    }

    public String getMChangePass() {
        return mChangePass;
    }

    public void setMChangePass(String mChangePass) {
        this.mChangePass = mChangePass;
    }

    public String getMVendor() {
        return mVendor;
    }

    public void setMVendor(String mVendor) {
        this.mVendor = mVendor;
    }

    public String getMArea() {
        return mArea;
    }

    public void setMArea(String mArea) {
        this.mArea = mArea;
    }


    public List<PermissionsItem> getPermissionsItems() {
        return permissionsItems;
    }

    public void setPermissionsItems(List<PermissionsItem> permissionsItems) {
        this.permissionsItems = permissionsItems;
    }

    /**
     * Builds a sorted copy on the first call and returns that same instance on every later call,
     * until setComercios gives a new list. Callers that change it change what everyone sees.
     */
    public List<Comercio> getComercios() {
        // True on the first call and again after setComercios, which resets the cache to null.
        if (comerciosOrdered == null) {
            // Copies into a new list so that sorting never reorders the deserialized list or the
            // list a caller passed to setComercios.
            comerciosOrdered = new ArrayList<>(comercios.size());
            comerciosOrdered.addAll(comercios);

            Collections.sort(comerciosOrdered, new Comparator<Comercio>() {
                @Override
                public int compare(Comercio o1, Comercio o2) {
                    // Compares by the Comercio's toString text in case-sensitive String order, so
                    // for example "Zeta" sorts before "alfa". Collections.sort is stable, so
                    // entries with equal text keep their original order.
                    return o1.toString().compareTo(o2.toString());
                }
            });
        }
        return comerciosOrdered;
    }

    public void setComercios(List<Comercio> comercios) {
        // Stores the reference itself. Later edits to that list reach getComercios only until the
        // next sorted copy is cached.
        this.comercios = comercios;
        // Without this reset, getComercios would keep returning the old sorted copy.
        this.comerciosOrdered = null;
    }

    public List<UserSession> getUserSessions() {
        return userSessions;
    }

    public void setUserSessions(List<UserSession> userSessions) {
        this.userSessions = userSessions;
    }

    public Object getMIDbTransaction() {
        return mIDbTransaction;
    }

    public void setMIDbTransaction(Object mIDbTransaction) {
        this.mIDbTransaction = mIDbTransaction;
    }

    public Object getMIDbConn() {
        return mIDbConn;
    }

    public void setMIDbConn(Object mIDbConn) {
        this.mIDbConn = mIDbConn;
    }

    /**
     * Returns 0 when the JSON gave no duration.
     */
    public int getTokenDurationSeconds() {
        return mTokenDurationSeconds;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public Boolean getMValidarDatos() {
        return mValidarDatos;
    }

    public void setMValidarDatos(Boolean mValidarDatos) {
        this.mValidarDatos = mValidarDatos;
    }

    public Boolean getMValidarDatosRequerido() {
        return mValidarDatosRequerido;
    }

    public void setMValidarDatosRequerido(Boolean mValidarDatosRequerido) {
        this.mValidarDatosRequerido = mValidarDatosRequerido;
    }

    public String getTokenIOS() {
        return tokenIOS;
    }

    public String getTokenGoogle() {
        return tokenGoogle;
    }

    /**
     * Concatenates the area code and the number with no separator, and a null part counts as
     * empty. For example, "11" and "45551234" give "1145551234", a null area code with "45551234"
     * gives "45551234", and both null give "".
     */
    public String getPhone() {
        return new StringBuilder()
                .append(mCodAreaTelefono == null ? "" : mCodAreaTelefono)
                .append(mTelefono == null ? "" : mTelefono)
                .toString();
    }


}
