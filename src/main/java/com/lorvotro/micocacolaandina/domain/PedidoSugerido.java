/*
 * Read-only Gson model of one suggested product: images, name, prices, product id, and a suggested
 * quantity with its unit, all held as strings.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PedidoSugerido {

    @SerializedName("Imagen")
    @Expose
    private String Imagen;
    public String getImagen() {
        return Imagen;
    }

    @SerializedName("ImagenMini")
    @Expose
    private String ImagenMini;
    public String getImagenMini() {
        return ImagenMini;
    }

    @SerializedName("Name")
    @Expose
    private String Name;
    public String getName() {
        return Name;
    }

    /**
     * Prices arrive as text, so arithmetic needs parsing first, and display shows the value
     * exactly as it appeared in the JSON.
     */
    @SerializedName("PrecioFinal")
    @Expose
    private String PrecioFinal;
    public String getPrecioFinal() {
        return PrecioFinal;
    }

    @SerializedName("PrecioUnitario")
    @Expose
    private String PrecioUnitario;
    public String getPrecioUnitario() {
        return PrecioUnitario;
    }

    @SerializedName("ProductId")
    @Expose
    private String ProductId;
    public String getProductId() {
        return ProductId;
    }
    /**
     * The quantity is a string too. A value such as "3" must be parsed before it can be used as a
     * number, and a missing key leaves it null.
     */
    @SerializedName("SugerenciaCantidad")
    @Expose
    private String SugerenciaCantidad;
    public String getSugerenciaCantidad() {
        return SugerenciaCantidad;
    }
    @SerializedName("SugerenciaUnidad")
    @Expose
    private String SugerenciaUnidad;
    public String getSugerenciaUnidad() {
        return SugerenciaUnidad;
    }
}
