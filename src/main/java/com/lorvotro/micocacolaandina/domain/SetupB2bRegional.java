/*
 * Reads a regional redirect setting from JSON as a numeric flag plus a URL.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupB2bRegional {

    @SerializedName("RedireccionarB2BRegional")
    @Expose
    private int RedireccionarB2BRegional;
    /**
     * The field is bound to the key UrlB2BRegionalPY, not to its own name.
     */
    @SerializedName("UrlB2BRegionalPY")
    @Expose
    private String UrlB2BRegional;

    /**
     * Only 1 counts as a redirect; 0, 2 or a missing key, which leaves the int at 0, all give
     * false.
     */
    public boolean isRedirect() {
        return RedireccionarB2BRegional == 1;
    }

    public String getUrl() {
        return UrlB2BRegional;
    }
}
