/*
 * Builds the JSON body for registering a canje from the session token and selected commerce in
 * UserUtils, plus a caller-supplied ViewGoldWay.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.UserUtils;

public class RegistrarCanjeRequestBody {

    @SerializedName("Token")
    @Expose
    private String Token;
    @SerializedName("Kunnr")
    @Expose
    private String Kunnr;
    @SerializedName("ViewGoldWay")
    @Expose
    private ViewGoldWay ViewGoldWay;

    /**
     * Both UserUtils values are read once here, so a body built before the token or selection
     * changes keeps the old values.
     */
    public RegistrarCanjeRequestBody(ViewGoldWay ViewGoldWay) {
        this.Token = UserUtils.getInstance().getToken();
        this.Kunnr = UserUtils.getInstance().getSelectedComerce();
        this.ViewGoldWay = ViewGoldWay;
    }

}
