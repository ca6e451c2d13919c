/*
 * Reads the entity list under promociones next to the inherited status. getPromociones returns
 * that list itself, or null when the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Entidad;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

/**
 * The complex's partner promotions.
 */
public class PromocionesResponse extends InfoResponse {

    @Expose
    @SerializedName("promociones")
    private ArrayList<Entidad> promociones;

    public ArrayList<Entidad> getPromociones() {
        return promociones;
    }
}
