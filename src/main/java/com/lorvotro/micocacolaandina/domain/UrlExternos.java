/*
 * Maps one JSON entry of a link list to a title, a link, an icon URL and a code, each kept as a
 * plain String. Gson writes the capitalized fields directly, while the setters take lower-case
 * parameters and assign the same fields.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlExternos {

    @SerializedName("Titulo")
    @Expose
    private String Titulo;
    @SerializedName("Link")
    @Expose
    private String Link;
    @SerializedName("UrlIcono")
    @Expose
    private String UrlIcono;
    /**
     * The field name and the JSON key are both Code; renaming the field without keeping the
     * annotation would not change which key is read.
     */
    @SerializedName("Code")
    @Expose
    private String Code;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public String getUrlIcono() {
        return UrlIcono;
    }

    public void setUrlIcono(String urlIcono) {
        this.UrlIcono = urlIcono;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        this.Link = link;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        this.Titulo = titulo;
    }

}
