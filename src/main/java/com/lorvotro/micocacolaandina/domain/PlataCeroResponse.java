/*
 * Carries one wallet and payments reply as Gson reads it: a response code, lists of movements,
 * documents, payment headers and payment details, PIN policy texts, terms data, a balance, payment
 * questions and error messages. Lists and boxed values stay null when their key is missing, while
 * the two boolean fields fall back to false. Some fields have setters and others only getters, so
 * the getter-only fields are filled only by decoding.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlataCeroResponse {

    @Expose
    @SerializedName("Response")
    private String response;

    @Expose
    @SerializedName("MovimientoBilleteraList")
    private List<MovimientoBilleteraItem> movimientoBilleteraList;

    @Expose
    @SerializedName("DocumentosClientesList")
    private List<DocumentosClientesItem> documentosClientesList;

    @Expose
    @SerializedName("CabeceraPagosList")
    private List<CabeceraPagosList> cabeceraPagosList;

    @Expose
    @SerializedName("DetallePagosList")
    private List<DetallePagosList> detallePagosList;

    /**
     * This field is read from the generic JSON key ResponseList, not from a key named after PIN
     * policies, and is exposed through getPoliticasPINList.
     */
    @Expose
    @SerializedName("ResponseList")
    private List<String> politicasPINList;

    /**
     * Primitive boolean, like billeteraVirtualPidePin below, so an absent key leaves false, and a
     * missing value reads the same as an explicit false.
     */
    @Expose
    @SerializedName("TerminosAcepto")
    private boolean terminosAcepto;

    @Expose
    @SerializedName("TerminosText")
    private String terminosText;

    @Expose
    @SerializedName("BilleteraVirtualPidePin")
    private boolean billeteraVirtualPidePin;

    /**
     * Boxed Double, so an absent balance reads as null rather than 0.0.
     */
    @Expose
    @SerializedName("Saldo")
    private Double saldo;

    @Expose
    @SerializedName("MetodoPagoPreguntasList")
    private List<PagoPreguntas> preguntas;

    @Expose
    @SerializedName("Errores")
    private List<String> errores;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public List<MovimientoBilleteraItem> getMovimientoBilleteraList() {
        return movimientoBilleteraList;
    }

    public void setMovimientoBilleteraList(List<MovimientoBilleteraItem> movimientoBilleteraList) {
        this.movimientoBilleteraList = movimientoBilleteraList;
    }

    public List<DocumentosClientesItem> getDocumentosClientesList() {
        return documentosClientesList;
    }

    /**
     * The setter for documentosClientesList is named setDocumentosClientesItem, not after the
     * list, so search for that name when tracing writes.
     */
    public void setDocumentosClientesItem(List<DocumentosClientesItem> documentosClientesList) {
        this.documentosClientesList = documentosClientesList;
    }

    public List<CabeceraPagosList> getCabeceraPagosList() {
        return cabeceraPagosList;
    }

    public void setCabeceraPagosList(List<CabeceraPagosList> cabeceraPagosList) {
        this.cabeceraPagosList = cabeceraPagosList;
    }

    public List<DetallePagosList> getDetallePagosList() {
        return detallePagosList;
    }

    public void setDetallePagosList(List<DetallePagosList> detallePagosList) {
        this.detallePagosList = detallePagosList;
    }

    public boolean isTerminosAcepto() {
        return terminosAcepto;
    }

    public String getTerminosText() {
        return terminosText;
    }

    public boolean isBilleteraVirtualPidePin() {
        return billeteraVirtualPidePin;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public List<PagoPreguntas> getPreguntas() {
        return preguntas;
    }

    public void setPreguntas(List<PagoPreguntas> preguntas) {
        this.preguntas = preguntas;
    }

    public List<String> getErrores() {
        return errores;
    }

    public void setErrores(List<String> errores) {
        this.errores = errores;
    }

    public List<String> getPoliticasPINList() {
        return politicasPINList;
    }
}
