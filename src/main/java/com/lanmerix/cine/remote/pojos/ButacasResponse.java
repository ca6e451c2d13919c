/*
 * Carries the seat list under butacas plus the inherited status. getButacas returns that list
 * itself, which is null if the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class ButacasResponse extends InfoResponse {

    @Expose
    @SerializedName("butacas")
    private ArrayList<Butaca> butacas;

    public ArrayList<Butaca> getButacas() {
        return butacas;
    }
}
