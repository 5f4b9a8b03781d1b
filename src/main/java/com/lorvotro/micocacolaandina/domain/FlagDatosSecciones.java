/*
 * Gson target for a reply with a status pair, a polling interval in seconds and two has-data
 * flags. It exposes only getters.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlagDatosSecciones {

    @SerializedName("Response")
    @Expose
    private String response;

    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;

    /**
     * An absent key yields 0. getSegundosIntervaloConsulta widens this int to long, so 30 comes
     * back as 30L and the range is still that of an int.
     */
    @SerializedName("SegundosIntervaloConsulta")
    @Expose
    private int segundosIntervaloConsulta;

    /**
     * Both has-data flags default to false when their keys are missing.
     */
    @SerializedName("MisDescuentosHayDatos")
    @Expose
    private boolean misDescuentosHayDatos;

    @SerializedName("MisConcursosHayDatos")
    @Expose
    private boolean misConcursosHayDatos;


    /**
     *
     * @return
     *     The response
     */
    public String getResponse() {
        return response;
    }


    public String getResponseDetail() {
        return responseDetail;
    }


    public long getSegundosIntervaloConsulta() {
        return segundosIntervaloConsulta;
    }

    public boolean isMisConcursosHayDatos() {
        return misConcursosHayDatos;
    }

    public boolean isMisDescuentosHayDatos() {
        return misDescuentosHayDatos;
    }

}
