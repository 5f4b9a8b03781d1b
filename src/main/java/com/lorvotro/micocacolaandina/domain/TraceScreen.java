/*
 * Maps one JSON entry to a numeric id, read from TipoActividadTraceId, and a code string.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TraceScreen {

    @SerializedName("TipoActividadTraceId")
    @Expose
    private int id;
    @SerializedName("Code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
