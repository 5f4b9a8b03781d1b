/*
 * Builds the JSON body that sends an email and a code together with the current session token from
 * UserUtils.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.UserUtils;

public class RegistrarCodigoRequestBody {

    @SerializedName("Token")
    @Expose
    private String Token;
    @SerializedName("Email")
    @Expose
    private String Email;
    @SerializedName("Codigo")
    @Expose
    private String Codigo;

    /**
     * The token is copied when the object is constructed, not when the body is serialized.
     */
    public RegistrarCodigoRequestBody(String Email, String Codigo) {
        this.Token = UserUtils.getInstance().getToken();
        this.Email = Email;
        this.Codigo = Codigo;
    }

}
