/*
 * Gson target for a reply carrying the status pair plus three banner image strings under the keys
 * ImgBannerMenu, ImgBannerAccesos and ImgBannerPantalla. Only getters exist, so parsing alone
 * fills instances.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImgBanner {

    @SerializedName("Response")
    @Expose
    private String response;

    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;

    /**
     * Each image field stays null if its key is missing, so callers must check before use.
     */
    @SerializedName("ImgBannerMenu")
    @Expose
    private String imgBannerMenu;

    @SerializedName("ImgBannerAccesos")
    @Expose
    private String imgBannerAccesos;

    @SerializedName("ImgBannerPantalla")
    @Expose
    private String imgBannerPantalla;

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

    public String getImgBannerMenu() {
        return imgBannerMenu;
    }

    public String getImgBannerAccesos() {
        return imgBannerAccesos;
    }


    public String getImgBannerPantalla() {
        return imgBannerPantalla;
    }
}
