/*
 * Holds one alert record as Gson maps it to and from JSON, with every field bound to an exact key
 * through @SerializedName and no logic beyond getters and setters. Almost every key is spelled as
 * "<Name>k__BackingField", so a payload using plain names such as "Subject" leaves those fields
 * null; only UserIdsParaGuardar, sdfsdfsd, mIDbTransaction and mIDbConn use bare keys. Fields
 * typed Object accept whatever JSON value arrives, which Gson turns into a String, Double,
 * Boolean, List or map, so readers must check the runtime type before casting.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Alerta {

    /**
     * Typed Object, so a nested JSON object arrives as a generic map rather than a typed class,
     * and any instance set here is written by Gson according to its runtime type.
     */
    @SerializedName("<ClienteView>k__BackingField")
    @Expose
    private Object clienteView;
    /**
     * FechaLeida and FechaLeida_to are Objects, unlike the String dates below, so a JSON string
     * comes back as a String but a number comes back as a Double; check with instanceof before
     * use.
     */
    @SerializedName("<FechaLeida>k__BackingField")
    @Expose
    private Object fechaLeida;
    @SerializedName("<FechaLeida_to>k__BackingField")
    @Expose
    private Object fechaLeidaTo;
    @SerializedName("<IdAlert>k__BackingField")
    @Expose
    private Integer idAlert;
    @SerializedName("<FromAddress>k__BackingField")
    @Expose
    private String fromAddress;
    @SerializedName("<ToAddress>k__BackingField")
    @Expose
    private String toAddress;
    @SerializedName("<CCAddress>k__BackingField")
    @Expose
    private Object cCAddress;
    @SerializedName("<Subject>k__BackingField")
    @Expose
    private String subject;
    @SerializedName("<Message>k__BackingField")
    @Expose
    private String message;
    @SerializedName("<FileAttachName>k__BackingField")
    @Expose
    private Object fileAttachName;
    @SerializedName("<TemplateFileName>k__BackingField")
    @Expose
    private String templateFileName;
    /**
     * StartDate and StartDate2 stay plain Strings with no parsing here, so their format is exactly
     * what the JSON carries.
     */
    @SerializedName("<StartDate>k__BackingField")
    @Expose
    private String startDate;
    @SerializedName("<StartDate2>k__BackingField")
    @Expose
    private String startDate2;
    @SerializedName("<Status>k__BackingField")
    @Expose
    private String status;
    @SerializedName("<AlertType>k__BackingField")
    @Expose
    private String alertType;
    /**
     * A Boolean wrapper: null means the key was missing, which is distinct from false, and using
     * it directly in an if condition unboxes it and throws NullPointerException when null.
     */
    @SerializedName("<Suspended>k__BackingField")
    @Expose
    private Boolean suspended;
    @SerializedName("<Retries>k__BackingField")
    @Expose
    private Integer retries;
    @SerializedName("<Locked>k__BackingField")
    @Expose
    private Boolean locked;
    @SerializedName("<LastControl>k__BackingField")
    @Expose
    private String lastControl;
    @SerializedName("<LastControl2>k__BackingField")
    @Expose
    private String lastControl2;
    @SerializedName("<LastError>k__BackingField")
    @Expose
    private Object lastError;
    @SerializedName("<UserId>k__BackingField")
    @Expose
    private Integer userId;
    /**
     * These flags are Boolean wrappers; Gson omits null fields when serializing unless
     * serializeNulls is enabled, so an unset flag is left out of the JSON rather than sent as
     * false.
     */
    @SerializedName("<ObtenerAlertasYAvisos>k__BackingField")
    @Expose
    private Boolean obtenerAlertasYAvisos;

    @SerializedName("<ObtenerAlertasLeidasYNoLeidas>k__BackingField")
    @Expose
    private Boolean obtenerAlertasLeidasYNoLeidas;
    @SerializedName("<ObtenerFechaAntesOIgualHoy>k__BackingField")
    @Expose
    private Boolean obtenerFechaAntesOIgualHoy;
    @SerializedName("<DialogoVisto>k__BackingField")
    @Expose
    private Boolean dialogoVisto;
    @SerializedName("<MostrarEnAppAndroid>k__BackingField")
    @Expose
    private Boolean mostrarEnAppAndroid;

    /**
     * Returns the stored list itself, so elements added through it change what is later
     * serialized.
     */
    public List<Object> getUserIdsParaGuardar() {
        return userIdsParaGuardar;
    }

    /**
     * Replaces the list reference; passing null makes the getter return null, and Gson then omits
     * the key from output by default.
     */
    public void setUserIdsParaGuardar(List<Object> userIdsParaGuardar) {
        this.userIdsParaGuardar = userIdsParaGuardar;
    }

    /**
     * Starts as an empty ArrayList, so an instance built with the default constructor serializes
     * this key as an empty array; on deserialization an absent key keeps the empty list, while an
     * explicit JSON null overwrites it with null.
     */
    @SerializedName("UserIdsParaGuardar")
    @Expose
    private List<Object> userIdsParaGuardar = new ArrayList<>();


    public Object getClienteViewKBackingField() {
        return clienteView;
    }

    public void setClienteViewKBackingField(Object clienteView) {
        this.clienteView = clienteView;
    }

    public Object getFechaLeidaKBackingField() {
        return fechaLeida;
    }

    public void setFechaLeidaKBackingField(Object fechaLeida) {
        this.fechaLeida = fechaLeida;
    }

    public Object getFechaLeidaToKBackingField() {
        return fechaLeidaTo;
    }

    public void setFechaLeidaToKBackingField(Object fechaLeidaTo) {
        this.fechaLeidaTo = fechaLeidaTo;
    }

    public Integer getIdAlertKBackingField() {
        return idAlert;
    }

    public void setIdAlertKBackingField(Integer idAlert) {
        this.idAlert = idAlert;
    }

    public String getFromAddressKBackingField() {
        return fromAddress;
    }

    public void setFromAddressKBackingField(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddressKBackingField() {
        return toAddress;
    }

    public void setToAddressKBackingField(String toAddress) {
        this.toAddress = toAddress;
    }

    public Object getCCAddressKBackingField() {
        return cCAddress;
    }

    public void setCCAddressKBackingField(Object cCAddress) {
        this.cCAddress = cCAddress;
    }

    public String getSubjectKBackingField() {
        return subject;
    }

    public void setSubjectKBackingField(String subject) {
        this.subject = subject;
    }

    public String getMessageKBackingField() {
        return message;
    }

    public void setMessageKBackingField(String message) {
        this.message = message;
    }

    public Object getFileAttachNameKBackingField() {
        return fileAttachName;
    }

    public void setFileAttachNameKBackingField(Object fileAttachName) {
        this.fileAttachName = fileAttachName;
    }

    public String getTemplateFileNameKBackingField() {
        return templateFileName;
    }

    public void setTemplateFileNameKBackingField(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public String getStartDateKBackingField() {
        return startDate;
    }

    public void setStartDateKBackingField(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate2KBackingField() {
        return startDate2;
    }

    public void setStartDate2KBackingField(String startDate2) {
        this.startDate2 = startDate2;
    }

    public String getStatusKBackingField() {
        return status;
    }

    public void setStatusKBackingField(String status) {
        this.status = status;
    }

    public String getAlertTypeKBackingField() {
        return alertType;
    }

    public void setAlertTypeKBackingField(String alertType) {
        this.alertType = alertType;
    }

    public Boolean getSuspendedKBackingField() {
        return suspended;
    }

    public void setSuspendedKBackingField(Boolean suspended) {
        this.suspended = suspended;
    }

    public Integer getRetriesKBackingField() {
        return retries;
    }

    public void setRetriesKBackingField(Integer retries) {
        this.retries = retries;
    }

    public Boolean getLockedKBackingField() {
        return locked;
    }

    public void setLockedKBackingField(Boolean locked) {
        this.locked = locked;
    }

    public String getLastControlKBackingField() {
        return lastControl;
    }

    public void setLastControlKBackingField(String lastControl) {
        this.lastControl = lastControl;
    }

    public String getLastControl2KBackingField() {
        return lastControl2;
    }

    public void setLastControl2KBackingField(String lastControl2) {
        this.lastControl2 = lastControl2;
    }

    public Object getLastErrorKBackingField() {
        return lastError;
    }

    public void setLastErrorKBackingField(Object lastError) {
        this.lastError = lastError;
    }

    public Integer getUserIdKBackingField() {
        return userId;
    }

    public void setUserIdKBackingField(Integer userId) {
        this.userId = userId;
    }

    public Boolean getObtenerAlertasYAvisosKBackingField() {
        return obtenerAlertasYAvisos;
    }

    public void setObtenerAlertasYAvisosKBackingField(Boolean obtenerAlertasYAvisos) {
        this.obtenerAlertasYAvisos = obtenerAlertasYAvisos;
    }

    public Boolean getObtenerAlertasLeidasYNoLeidasKBackingField() {
        return obtenerAlertasLeidasYNoLeidas;
    }

    public void setObtenerAlertasLeidasYNoLeidasKBackingField(Boolean obtenerAlertasLeidasYNoLeidas) {
        this.obtenerAlertasLeidasYNoLeidas = obtenerAlertasLeidasYNoLeidas;
    }

    public Boolean getObtenerFechaAntesOIgualHoyKBackingField() {
        return obtenerFechaAntesOIgualHoy;
    }

    public void setObtenerFechaAntesOIgualHoyKBackingField(Boolean obtenerFechaAntesOIgualHoy) {
        this.obtenerFechaAntesOIgualHoy = obtenerFechaAntesOIgualHoy;
    }

    public Boolean getDialogoVistoKBackingField() {
        return dialogoVisto;
    }

    public void setDialogoVistoKBackingField(Boolean dialogoVisto) {
        this.dialogoVisto = dialogoVisto;
    }

    public Boolean getMostrarEnAppAndroidKBackingField() {
        return mostrarEnAppAndroid;
    }

    public void setMostrarEnAppAndroidKBackingField(Boolean mostrarEnAppAndroid) {
        this.mostrarEnAppAndroid = mostrarEnAppAndroid;
    }

    public String getSdfsdfsd() {
        return sdfsdfsd;
    }

    public void setSdfsdfsd(String sdfsdfsd) {
        this.sdfsdfsd = sdfsdfsd;
    }

    /**
     * Bound to the bare key "sdfsdfsd" under exactly that spelling, so the JSON must use the same
     * key for the value to be read.
     */
    @SerializedName("sdfsdfsd")
    @Expose
    private String sdfsdfsd;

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
     * mIDbTransaction and mIDbConn are Objects under bare keys; an instance set here is serialized
     * by its runtime type, and incoming values arrive as generic JSON types.
     */
    @SerializedName("mIDbTransaction")
    @Expose
    private Object mIDbTransaction;
    @SerializedName("mIDbConn")
    @Expose
    private Object mIDbConn;
}
