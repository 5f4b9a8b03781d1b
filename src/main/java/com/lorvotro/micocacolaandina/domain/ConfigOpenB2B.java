package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Modelo de respuesta que indica si B2B se abre en un Custom Tab o en un WebView
 */

public class ConfigOpenB2B {
    /**
     * Primitive boolean, so a missing or null key reads as false.
     */
    @SerializedName("OpenInCustomTabs")
    @Expose
    private boolean OpenInCustomTabs;
    /**
     * Stays null when the key is absent.
     */
    @SerializedName("UrlB2BRegional")
    @Expose
    private String UrlB2BRegional;

    public boolean isOpenInCustomTabs() {
        return OpenInCustomTabs;
    }

    public String getUrlB2BRegional() {
        return UrlB2BRegional;
    }

}
