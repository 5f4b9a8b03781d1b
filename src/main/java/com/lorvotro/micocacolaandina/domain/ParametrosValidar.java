/*
 * Gson model of a validation-settings reply: status strings, two boxed flags and a list of strings
 * under MovilEmpresasList. Only the flags have setters, so callers can override them after
 * parsing.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParametrosValidar {
    @SerializedName("Response")
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }

    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;

    public String getResponseDetail() {
        return responseDetail;
    }

    /**
     * A boxed Boolean is null when its key is absent, and unboxing that null in a condition throws
     * NullPointerException. The same holds for validarDatosRequerido.
     */
    @SerializedName("ValidarDatos")
    @Expose
    private Boolean validarDatos;

    public Boolean getValidarDatos() {
        return validarDatos;
    }

    public void setValidarDatos(Boolean validarDatos) {
        this.validarDatos = validarDatos;
    }

    @SerializedName("ValidarDatosRequerido")
    @Expose
    private Boolean validarDatosRequerido;

    /**
     * The getter name carries an M that the field and setter lack; callers must use it as spelled.
     */
    public Boolean getMValidarDatosRequerido() {
        return validarDatosRequerido;
    }

    public void setValidarDatosRequerido(Boolean validarDatosRequerido) {
        this.validarDatosRequerido = validarDatosRequerido;
    }

    @SerializedName("MovilEmpresasList")
    @Expose
    private List<String> movilEmpresasList = null;

    public List<String> getMovilEmpresasList(){ return  movilEmpresasList;}
}
