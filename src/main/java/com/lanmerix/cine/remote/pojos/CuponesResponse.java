/*
 * Wraps the coupon list under cupones with the inherited status. The getter returns that list
 * itself, or null when the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class CuponesResponse extends InfoResponse {

    @Expose
    @SerializedName("cupones")
    private ArrayList<Cupon> cupones;

    public ArrayList<Cupon> getCupones() {
        return cupones;
    }
}
