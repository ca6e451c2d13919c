/*
 * Gson model of an upcoming release: a code, a name and an images field kept as a raw JSON string.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Estreno {

    @Expose
    @SerializedName("estrenos_codigo")
    private int codigo;

    @Expose
    @SerializedName("estrenos_nombre")
    private String nombre;

    /**
     * JSON array of {"url"} objects, like Pelicula's imagenes.
     */
    @Expose
    @SerializedName("estrenos_imagenes")
    private String imagenes;

    public int getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Returned unparsed; callers must decode the JSON array themselves.
     */
    public String getImagenes() {
        return imagenes;
    }
}
