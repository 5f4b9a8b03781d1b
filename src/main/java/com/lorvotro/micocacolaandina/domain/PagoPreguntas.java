/*
 * Holds one payment question, its answer, a computed answer and a payment method id, each mapped
 * to an m-prefixed JSON key. It also keeps a link to an Android View. The JSON fields travel
 * through Gson while the View stays on the app side, so UI code can tie each question to its
 * on-screen item.
 */
package com.lorvotro.micocacolaandina.domain;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagoPreguntas {

    @SerializedName("mPreguntaId")
    @Expose
    private String preguntaId;

    @SerializedName("mPregunta")
    @Expose
    private String pregunta;

    @SerializedName("mRespuesta")
    @Expose
    private String respuesta;

    /**
     * Stored apart from respuesta; setting one never updates the other.
     */
    @SerializedName("mRespuestaCalculada")
    @Expose
    private String respuestaCalculada;

    @SerializedName("mIDMetodoPago")
    @Expose
    private String idMetodoPago;

    /**
     * Marked transient, so Gson skips it when both writing and reading. A parsed object always
     * starts with null here, and the View never enters the JSON.
     */
    private transient View associatedItem;

    public String getPreguntaId() {
        return preguntaId;
    }

    public void setPreguntaId(String preguntaId) {
        this.preguntaId = preguntaId;
    }

    public String getPregunta() {
        return pregunta;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getRespuestaCalculada() {
        return respuestaCalculada;
    }

    public void setRespuestaCalculada(String respuestaCalculada) {
        this.respuestaCalculada = respuestaCalculada;
    }

    public String getIdMetodoPago() {
        return idMetodoPago;
    }

    public void setIdMetodoPago(String idMetodoPago) {
        this.idMetodoPago = idMetodoPago;
    }

    public View getAssociatedItem() {
        return associatedItem;
    }

    public void setAssociatedItem(View associatedItem) {
        this.associatedItem = associatedItem;
    }
}
