/*
 * Gson model of a candy combo with an id, a name, a price kept as a string, an image and a color
 * name. getColorInt maps the color name onto one of the app's candy color resources, with a
 * fallback for anything it does not know.
 */
package com.lanmerix.cine.models;

import androidx.annotation.ColorRes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;

import java.io.Serializable;

public class Combo implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    /**
     * A numeric string.
     */
    @Expose
    @SerializedName("precio")
    private String precio;

    @Expose
    @SerializedName("imagen")
    private String imagen;

    @Expose
    @SerializedName("color")
    private String color;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio() {
        return precio;
    }

    public String getImagen() {
        return imagen;
    }

    @ColorRes
    public int getColorInt() {
        // A switch on a null String throws NullPointerException, so a missing color is handled
        // before the switch.
        if (color == null) {
            return R.color.candy_undefined;
        }
        // String switch matches with equals, so it is case-sensitive: "Yellow" or " yellow" fall
        // through to default.
        switch (color) {
            case "yellow":
                return R.color.candy_yellow;
            case "blue":
                return R.color.candy_blue;
            case "black":
                return R.color.candy_black;
            case "purple":
                return R.color.candy_purple;
            case "red":
                return R.color.candy_red;
            case "green":
                return R.color.candy_green;
            // Any name not listed, including an empty string, gets the undefined color, so the
            // method always returns a valid resource id.
            default:
                return R.color.candy_undefined;
        }
    }
}
