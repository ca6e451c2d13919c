/*
 * Gson model of an announcement with a title, a description and an image string. Each field is
 * mapped to its JSON key and marked @Expose, so it is read even when Gson keeps only exposed
 * fields.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Anuncio {

    @Expose
    @SerializedName("titulo")
    private String titulo;

    @Expose
    @SerializedName("descripcion")
    private String descripcion;

    @Expose
    @SerializedName("imagen")
    private String imagen;

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagen() {
        return imagen;
    }
}
