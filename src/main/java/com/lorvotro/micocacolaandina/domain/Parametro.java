/*
 * Read-only Gson model of one pair. Both strings are filled only by deserialisation and stay null
 * when their key is missing.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One key/value pair of Login/GetParameters (ParameterInfoList).
 */
public class Parametro {

    @SerializedName("Key")
    @Expose
    private String key;

    @SerializedName("Value")
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
