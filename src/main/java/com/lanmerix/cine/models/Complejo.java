/*
 * Gson model of a cinema complex: its numeric id_ultracine and its name.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Complejo {

    @Expose
    @SerializedName("id_ultracine")
    private long idUltracine;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    public long getIdUltracine() {
        return idUltracine;
    }

    public String getNombre() {
        return nombre;
    }
}
