/*
 * Wraps the JSON array UrlsList as a list of UrlExternos entries.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Urls {
    /**
     * Null when UrlsList is absent; getter and setter pass the reference through without copying.
     */
    @SerializedName("UrlsList")
    @Expose
    private List<UrlExternos> urlExternos;

    public List<UrlExternos> getUrlExternos() {
        return urlExternos;
    }

    public void setUrlExternos(List<UrlExternos> urlExternos) {
        this.urlExternos = urlExternos;
    }
}
