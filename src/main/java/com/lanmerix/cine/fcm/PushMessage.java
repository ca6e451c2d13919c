package com.lanmerix.cine.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A received push notification.
 */
public class PushMessage {

    /**
     * 1 = a movie (peliculaId), 2 = the main screen, 3 = the user's purchases.
     */
    @Expose
    @SerializedName("tipo")
    private int tipo;

    @Expose
    @SerializedName("pelicula_id")
    private int peliculaId;

    @Expose
    @SerializedName("titulo")
    private String titulo;

    @Expose
    @SerializedName("texto")
    private String texto;

    public int getTipo() {
        return tipo;
    }

    public int getPeliculaId() {
        return peliculaId;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }
}
