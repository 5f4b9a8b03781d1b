/*
 * Maps six master_code fields of a JSON entry to Strings, named exactly as their JSON keys.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewGoldWay {
    @SerializedName("master_code_id")
    @Expose
    private String master_code_id;
    @SerializedName("master_code_in")
    @Expose
    private String master_code_in;
    @SerializedName("master_code_code")
    @Expose
    private String master_code_code;
    @SerializedName("master_code_promo")
    @Expose
    private String master_code_promo;
    @SerializedName("master_code_used")
    @Expose
    private String master_code_used;
    @SerializedName("master_code_states")
    @Expose
    private String master_code_states;

    /**
     * This is the only getter. The other five fields are filled by Gson but have no accessor in
     * this class.
     */
    public String getMaster_code_id() {
        return master_code_id;
    }
}
