/*
 * Wraps the ad list found under anuncios together with the inherited status fields.
 */
package com.lanmerix.cine.remote.pojos;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class AnunciosResponse extends InfoResponse {

    @Expose
    @SerializedName("anuncios")
    private ArrayList<Anuncio> anuncios;

    /**
     * Returns the parsed list itself, or null when the anuncios key was absent.
     */
    public ArrayList<Anuncio> getAnuncios(Context context) {
        return anuncios;
    }
}
