/*
 * Wraps the film list found under peliculas with the inherited status fields. getPeliculas returns
 * the parsed list itself, or null when the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class PeliculasResponse extends InfoResponse {

    @Expose
    @SerializedName("peliculas")
    private ArrayList<Pelicula> peliculas;

    public ArrayList<Pelicula> getPeliculas() {
        return peliculas;
    }
}
