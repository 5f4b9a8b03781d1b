/*
 * Read-only Gson model of a reply carrying a status, its detail, and two string lists under
 * MenuPrincipalList and MenuSecundarioList.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuListsResponse {

    @SerializedName("Response")
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }

    @SerializedName("ResponseDetail")
    @Expose
    private String responseDetail;
    public String getResponseDetail() {
        return responseDetail;
    }

    @SerializedName("MenuPrincipalList")
    @Expose
    private List<String> menuPrincipalList = null;
    public List<String> getMenuPrincipalList() {
        return menuPrincipalList;
    }

    @SerializedName("MenuSecundarioList")
    @Expose
    private List<String> menuSecundarioList = null;
    public List<String> getMenuSecundarioList() {
        return menuSecundarioList;
    }
}
