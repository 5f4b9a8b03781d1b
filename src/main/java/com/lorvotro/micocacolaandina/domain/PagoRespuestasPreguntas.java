/*
 * Write-only Gson model with two String fields and setters but no getters. Instances are filled
 * and then serialised.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An answer to one of the PIN security questions (PagoPreguntas), sent in
 * PagoBVWrapper.pRespuestasPreguntasPin. The keys are those of PagoPreguntas.
 */
public class PagoRespuestasPreguntas {

    /**
     * A field whose setter is never called stays null and is left out of Gson's default output.
     */
    @SerializedName("mPreguntaId")
    @Expose
    private String preguntaId;

    @SerializedName("mRespuesta")
    @Expose
    private String respuesta;

    public void setPreguntaId(String preguntaId) {
        this.preguntaId = preguntaId;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }
}
