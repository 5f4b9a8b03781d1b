/*
 * Builds a JSON request body that carries a code, a material value, the selected commerce and the
 * session token. Only the constructor sets the fields, and there are no getters, so the body
 * exists only to be serialized.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvotro.micocacolaandina.utils.UserUtils;

public class ValidarCanjeRequestBody {

  @SerializedName("token")
  @Expose
  private String token;
  @SerializedName("kunnr")
  @Expose
  private String kunnr;
  @SerializedName("matnr")
  @Expose
  private String matnr;
  @SerializedName("codigoCanje")
  @Expose
  private String codigoCanje;

  public ValidarCanjeRequestBody(final String codigoCanje, final String matnr) {
    this.codigoCanje = codigoCanje;
    this.matnr = matnr;
    // Reads the UserUtils singleton when the object is constructed. A commerce and a token must
    // already be set by then, and later changes in UserUtils do not reach a body that already
    // exists.
    this.kunnr = UserUtils.getInstance().getSelectedComerce();
    this.token = UserUtils.getInstance().getToken();
  }
}
