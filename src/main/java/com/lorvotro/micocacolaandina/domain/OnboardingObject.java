/*
 * Gson model of onboarding settings: a skip-button flag and up to five screen links. The links are
 * read only through getLinksPantalla, which turns the five separate fields into a compact list.
 */
package com.lorvotro.micocacolaandina.domain;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OnboardingObject {

    @SerializedName("BotonOmitirActivado")
    @Expose
    private boolean botonOmitirActivado;
    public boolean isBotonOmitirActivado() {
        return botonOmitirActivado;
    }

    @SerializedName("LinkPantalla1")
    @Expose
    private String linkPantalla1;

    @SerializedName("LinkPantalla2")
    @Expose
    private String linkPantalla2;

    @SerializedName("LinkPantalla3")
    @Expose
    private String linkPantalla3;

    @SerializedName("LinkPantalla4")
    @Expose
    private String linkPantalla4;

    @SerializedName("LinkPantalla5")
    @Expose
    private String linkPantalla5;

    /**
     * Builds a new list on each call, checking links 1 to 5 in order and skipping null or empty
     * ones. The result has 0 to 5 entries and no gaps. With only links 2 and 4 set it returns
     * [link2, link4], so a list index no longer matches the screen number.
     */
    public List<String> getLinksPantalla(){
        List<String> linkPantallas = new ArrayList<>(5);
        if(!TextUtils.isEmpty(linkPantalla1))
            linkPantallas.add(linkPantalla1);
        if(!TextUtils.isEmpty(linkPantalla2))
            linkPantallas.add(linkPantalla2);
        if(!TextUtils.isEmpty(linkPantalla3))
            linkPantallas.add(linkPantalla3);
        if(!TextUtils.isEmpty(linkPantalla4))
            linkPantallas.add(linkPantalla4);
        if(!TextUtils.isEmpty(linkPantalla5))
            linkPantallas.add(linkPantalla5);
        return linkPantallas;
    }
}
