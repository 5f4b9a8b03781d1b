/*
 * Builds the JSON body for a MercadoPago payment request from a total, a list of documents, and
 * session values read at construction.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import java.util.List;

public class MercadoPagoRequestBody {

    @SerializedName("precioTotal")
    @Expose
    private double precioTotal;

    @SerializedName("aplicacion")
    @Expose
    private String aplicacion;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("NumClienteBasis")
    @Expose
    private String numClienteBasis;

    @SerializedName("DocumentoAPagarList")
    @Expose
    private List<PagoDocumentoClienteWrapper> documentoAPagarList;

    /**
     * Pulls the application id from ClientService, and the token and selected client number from
     * the UserUtils singleton, exactly once. Later changes to that session state do not reach a
     * body that is already built.
     */
    public MercadoPagoRequestBody(double precioTotal, List<PagoDocumentoClienteWrapper> documentoAPagarList) {
        this.precioTotal = precioTotal;
        this.aplicacion = ClientService.APP_ID_MERCADO_PAGO;
        this.token = UserUtils.getInstance().getToken();
        this.numClienteBasis = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
        // Keeps the caller's list reference, so edits to that list before serialization change
        // what is sent.
        this.documentoAPagarList = documentoAPagarList;
    }
}
