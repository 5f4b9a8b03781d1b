/*
 * Models one news item taken from a JSON list. Gson fills the ids, a published flag, text fields
 * and action texts, which are exposed read-only. Two extra booleans are the only mutable state:
 * callers flip them through setters and read them back through the is-getters, and nothing else in
 * the class uses them.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Novedad {

    @SerializedName("IdAlertCase")
    @Expose
    private int idAlertCase;
    public int getIdAlertCase() {
        return idAlertCase;
    }

    @SerializedName("NoticiaId")
    @Expose
    private int noticiaId;
    public int getNoticiaId() {
        return noticiaId;
    }

    @SerializedName("NoticiaPublicada")
    @Expose
    private boolean noticiaPublicada;
    /**
     * Returns false both when the item is unpublished and when NoticiaPublicada is missing.
     */
    public boolean isNoticiaPublicada() {
        return noticiaPublicada;
    }


    @SerializedName("AccionNombre")
    @Expose
    private String accionNombre;
    public String getAccionNombre() {
        return accionNombre;
    }

    @SerializedName("NoticiaBajada")
    @Expose
    private String noticiaBajada;
    public String getNoticiaBajada() {
        return noticiaBajada;
    }

    /**
     * Kept as a string, so any ordering by it compares text, not numbers: "10" sorts before "9".
     */
    @SerializedName("NoticiaOrden")
    @Expose
    private String noticiaOrden;
    public String getNoticiaOrden() {
        return noticiaOrden;
    }

    @SerializedName("NoticiaTexto")
    @Expose
    private String noticiaTexto;
    public String getNoticiaTexto() {
        return noticiaTexto;
    }

    @SerializedName("NoticiaTitulo")
    @Expose
    private String noticiaTitulo;
    public String getNoticiaTitulo() {
        return noticiaTitulo;
    }

    @SerializedName("NoticiaUrlImagen")
    @Expose
    private String noticiaUrlImagen;
    public String getNoticiaUrlImagen() {
        return noticiaUrlImagen;
    }

    @SerializedName("TextoConfirmacion")
    @Expose
    private String textoConfirmacion;
    public String getTextoConfirmacion() {
        return textoConfirmacion;
    }

    @SerializedName("TextoPostAccion")
    @Expose
    private String textoPostAccion;
    public String getTextoPostAccion() {
        return textoPostAccion;
    }

    private boolean isLeidaEnviado;
    private boolean isAccionEnviado;

    public boolean isLeidaEnviado() {
        return isLeidaEnviado;
    }

    public void setLeidaEnviado(boolean leidaEnviado) {
        isLeidaEnviado = leidaEnviado;
    }

    public boolean isAccionEnviado() {
        return isAccionEnviado;
    }

    public void setAccionEnviado(boolean accionEnviado) {
        isAccionEnviado = accionEnviado;
    }
}
