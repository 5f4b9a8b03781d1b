/*
 * Mutable request body for a payment, written as JSON whose keys all carry a p prefix. A caller
 * builds it empty and fills it through setters: method code, PIN values, answers to PIN questions,
 * remarks, documents, session token and two client numbers. It then hands the object to Gson.
 * Nothing is validated here: a default Gson omits unset object fields, and the int is sent as 0.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagoBVWrapper {

    @SerializedName("pCodigoMetodoPago")
    @Expose
    private String metodoPago;

    /**
     * Being static, this constant is not part of the JSON; it only becomes the method code if
     * passed to setMetodoPago.
     */
    public static final String METODO_PAGO_BV = "BVI";

    @SerializedName("pPin")
    @Expose
    private String pin;

    @SerializedName("pPinTemporal")
    @Expose
    private String pinTemporal;

    /**
     * Stored by reference from setRespuestas and written under pRespuestasPreguntasPin as a JSON
     * array of PagoRespuestasPreguntas.
     */
    @SerializedName("pRespuestasPreguntasPin")
    @Expose
    private List<PagoRespuestasPreguntas> respuestas;

    @SerializedName("pObservaciones")
    @Expose
    private String observaciones;

    @SerializedName("pDocumentosClientes")
    @Expose
    private List<PagoDocumentoClienteWrapper> documentos;

    @SerializedName("pToken")
    @Expose
    private String token;

    /**
     * Held as an int, so the client number goes out as a JSON number and cannot keep leading
     * zeros; if never set it is sent as 0.
     */
    @SerializedName("pNumClienteBasis")
    @Expose
    private int numClienteBasis;

    @SerializedName("pNumClienteSap")
    @Expose
    private String numClienteSap;

    /**
     * The explicit no-arg constructor also gives Gson a normal way to create instances when
     * reading.
     */
    public PagoBVWrapper() {
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(String metodoPago) {
        this.metodoPago = metodoPago;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinTemporal() {
        return pinTemporal;
    }

    public void setPinTemporal(String pinTemporal) {
        this.pinTemporal = pinTemporal;
    }

    public List<PagoRespuestasPreguntas> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(List<PagoRespuestasPreguntas> respuestas) {
        this.respuestas = respuestas;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public List<PagoDocumentoClienteWrapper> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(List<PagoDocumentoClienteWrapper> documentos) {
        this.documentos = documentos;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNumClienteBasis() {
        return numClienteBasis;
    }

    public void setNumClienteBasis(int numClienteBasis) {
        this.numClienteBasis = numClienteBasis;
    }

    public String getNumClienteSap() {
        return numClienteSap;
    }

    public void setNumClienteSap(String numClienteSap) {
        this.numClienteSap = numClienteSap;
    }
}
