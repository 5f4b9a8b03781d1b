/*
 * Builds the JSON body that sends an email, a new password and mobile phone fields, adding the
 * session token read from UserUtils when the object is created.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.UserUtils;

public class RegistrarValidacionRequestBody {
    @SerializedName("Token")
    @Expose
    private String Token;
    @SerializedName("Email")
    @Expose
    private String Email;
    @SerializedName("PasswordNew")
    @Expose
    private String PasswordNew;
    @SerializedName("MovilTipo")
    @Expose
    private String MovilTipo;
    @SerializedName("MovilCaracteristica")
    @Expose
    private String MovilCaracteristica;
    @SerializedName("MovilNro")
    @Expose
    private String MovilNro;
    @SerializedName("MovilCompania")
    @Expose
    private String MovilCompania;

    /**
     * Takes the three phone parts as separate strings in the order type, characteristic, number;
     * no argument feeds MovilCompania.
     */
    public RegistrarValidacionRequestBody(String Email, String PasswordNew, String MovilTipo, String MovilCaracteristica, String MovilNro) {
        this.Token = UserUtils.getInstance().getToken();
        this.Email = Email;
        this.PasswordNew = PasswordNew;
        this.MovilTipo = MovilTipo;
        this.MovilCaracteristica = MovilCaracteristica;
        this.MovilNro = MovilNro;
        // Set to an empty string on every construction, so the key is always sent with that value,
        // instead of being left out as a null field would be under Gson's default settings.
        this.MovilCompania = "";
    }

}
