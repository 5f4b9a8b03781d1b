/*
 * Holds JSON settings that Gson reads: two response strings, two API keys, a URL and four on/off
 * flags. There are no setters, so inside this class values arrive only through deserialization and
 * stay fixed afterwards.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetUp {

    @SerializedName("Response")
    @Expose
    private String response;
    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    /**
     * Sandbox and production keys come as separate values; this class does not choose between
     * them, so the caller decides which getter to use.
     */
    @SerializedName("DECIDIR_API_KEY_SANDBOX")
    @Expose
    private String decidirApiKeySandbox;
    @SerializedName("DECIDIR_API_KEY_PRODUCTION")
    @Expose
    private String decidirApiKeyProduction;

    @SerializedName("UrlHomeB2BRegional")
    @Expose
    private String UrlHomeB2BRegional;

    /**
     * A primitive boolean, so a missing key or a JSON null leaves the flag false rather than null.
     * The same holds for the three flags below.
     */
    @SerializedName("HuellaDigitalEnabled")
    @Expose
    private boolean HuellaDigitalEnabled;

    @SerializedName("B2B_MostrarHome")
    @Expose
    private boolean B2B_MostrarHome;
    @SerializedName("OcultarSeleccionComercios")
    @Expose
    private boolean OcultarSeleccionComercios;
    @SerializedName("MostrarNuevoPedidoEnMenu")
    @Expose
    private boolean MostrarNuevoPedidoEnMenu;

    public String getResponse() {
        return response;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public String getDecidirApiKeySandbox() {
        return decidirApiKeySandbox;
    }

    public String getDecidirApiKeyProduction() {
        return decidirApiKeyProduction;
    }

    public boolean isB2B_MostrarHome() {
        return B2B_MostrarHome;
    }

    public boolean isMostrarNuevoPedidoEnMenu() {
        return MostrarNuevoPedidoEnMenu;
    }

    public boolean isOcultarSeleccionComercios() {
        return OcultarSeleccionComercios;
    }

    public String getUrlHomeB2BRegional() {
        return UrlHomeB2BRegional;
    }

    public boolean isHuellaDigitalEnabled() {
        return HuellaDigitalEnabled;
    }
}
