/*
 * Holds the complex id, coupon code and e-mail that Gson turns into the datos JSON. An unset
 * complejo_id is sent as 0, and unset strings are left out under Gson's default of skipping nulls.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sent as JSON in the "datos" field of cupon/agregarAlUsuario.
 */
public class AddCouponRequest {

    @Expose
    @SerializedName("complejo_id")
    private long complejo_id;

    @Expose
    @SerializedName("codigo")
    private String codigo;

    @Expose
    @SerializedName("email")
    private String email;

    public void setComplejo_id(long complejo_id) {
        this.complejo_id = complejo_id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
