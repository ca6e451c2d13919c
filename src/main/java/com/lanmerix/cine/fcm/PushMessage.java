package com.lanmerix.cine.fcm;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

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

    /**
     * Only meaningful when tipo is 1.
     */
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

    /** The stored messages' JSON array ("" when none) as a list. */
    public static ArrayList<PushMessage> fromJson(String json) {
        // "" is the stored value when there are no messages; returning early gives an empty list
        // rather than handing it to Gson.
        if (json.isEmpty())
            return new ArrayList<>();
        // Plain Gson reads every field; @Expose has no effect here.
        return new Gson().fromJson(json, new TypeToken<ArrayList<PushMessage>>() {}.getType());
    }
}
