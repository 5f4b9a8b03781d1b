/*
 * Holds a suggested-order reply as Gson decodes it from JSON: a total amount, a response code with
 * detail text, display flags, link URLs and the list of PedidoSugerido entries. Gson fills the
 * private fields by reflection using the @SerializedName keys, so the class has only getters, with
 * no setters or constructor. Every scalar value, flags and amount included, arrives as a String,
 * so callers must interpret the text themselves.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PedidosSugeridosResponse {

    /**
     * The amount is kept as the raw JSON text rather than a number, so any arithmetic or
     * formatting needs an explicit parse by the caller.
     */
    @SerializedName("MontoTotal")
    @Expose
    private String MontoTotal;
    @SerializedName("Response")
    @Expose
    private String Response;
    @SerializedName("ResponseDetail")
    @Expose
    private String ResponseDetail;
    /**
     * The three Show... fields are flags typed as String, not boolean, and nothing in this class
     * maps them to true or false.
     */
    @SerializedName("ShowButtonAddAllProducts")
    @Expose
    private String ShowButtonAddAllProducts;
    @SerializedName("ShowButtonViewProducts")
    @Expose
    private String ShowButtonViewProducts;
    @SerializedName("ShowSuggestedProducts")
    @Expose
    private String ShowSuggestedProducts;
    @SerializedName("UrlBaseImagen")
    @Expose
    private String UrlBaseImagen;
    @SerializedName("UrlButtonAddAllProducts")
    @Expose
    private String UrlButtonAddAllProducts;
    @SerializedName("UrlButtonViewProducts")
    @Expose
    private String UrlButtonViewProducts;
    /**
     * Stays null, not empty, when the reply has no ProductsList key, so check for null before
     * iterating.
     */
    @SerializedName("ProductsList")
    @Expose
    private List<PedidoSugerido> ProductsList = null;

    /**
     * @return The MontoTotal
     */
    public String getMontoTotal() {
        return MontoTotal;
    }

    /**
     * @return The Response
     */
    public String getResponse() {
        return Response;
    }

    /**
     * @return The ResponseDetail
     */
    public String getResponseDetail() {
        return ResponseDetail;
    }

    /**
     * @return The ShowButtonAddAllProducts
     */
    public String getShowButtonAddAllProducts() {
        return ShowButtonAddAllProducts;
    }

    /**
     * @return The ShowButtonViewProducts
     */
    public String getShowButtonViewProducts() {
        return ShowButtonViewProducts;
    }

    /**
     * @return The ShowSuggestedProducts
     */
    public String getShowSuggestedProducts() {
        return ShowSuggestedProducts;
    }

    /**
     * @return The UrlBaseImagen
     */
    public String getUrlBaseImagen() {
        return UrlBaseImagen;
    }

    /**
     * @return The UrlButtonAddAllProducts
     */
    public String getUrlButtonAddAllProducts() {
        return UrlButtonAddAllProducts;
    }

    /**
     * @return The UrlButtonViewProducts
     */
    public String getUrlButtonViewProducts() {
        return UrlButtonViewProducts;
    }

    /**
     * @return The ProductsList
     */
    public List<PedidoSugerido> getProductsList() {
        return ProductsList;
    }

}
