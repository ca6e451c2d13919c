/*
 * Gson model of a screening: web id, movie code, date and time strings, subtitle flag and room
 * code. The linked Pelicula is not read from the feed and is attached later through setPelicula.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Funcion {

    @Expose
    @SerializedName("funciones_id_web")
    private int idWeb;

    @Expose
    @SerializedName("funciones_codigo_pelicula")
    private int codigoPelicula;

    /**
     * The date and time come as separate raw strings; nothing here parses or validates them.
     */
    @Expose
    @SerializedName("funciones_fecha")
    private String fechaString;

    @Expose
    @SerializedName("funciones_hora")
    private String hora;

    /**
     * A String, not a boolean, so its meaning depends on the feed's text values.
     */
    @Expose
    @SerializedName("funciones_subtitulada")
    private String subtitulada;

    @Expose
    @SerializedName("funciones_codigo_sala")
    private int codigoSala;

    /**
     * Not in the feed: the DAO joins it by codigoPelicula.
     */
    private Pelicula pelicula;

    public int getIdWeb() {
        return idWeb;
    }

    public int getCodigoPelicula() {
        return codigoPelicula;
    }

    public String getFechaString() {
        return fechaString;
    }

    public String getHora() {
        return hora;
    }

    public String getSubtitulada() {
        return subtitulada;
    }

    public int getCodigoSala() {
        return codigoSala;
    }

    public Pelicula getPelicula() {
        return pelicula;
    }

    /**
     * Only setter in the class; codigoPelicula stays unchanged, so the caller must pass the
     * Pelicula that matches it.
     */
    public void setPelicula(Pelicula pelicula) {
        this.pelicula = pelicula;
    }
}
