package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

/**
 * isExito() and the message answer the validation; a coupon validation also returns the coupon.
 */
public class ValidacionesResponse extends InfoResponse {

    /**
     * Null unless the validation was of a coupon.
     */
    @Expose
    @SerializedName("cupon")
    private Cupon cupon;

    public Cupon getCupon() {
        return cupon;
    }
}
