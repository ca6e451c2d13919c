package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;

import java.io.Serializable;

/**
 * Serializable, so any field added here must be Serializable too.
 */
public class TipoButaca implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * A colour name as in the candy models; unknown or missing names use the default seat colour.
     */
    @Expose
    @SerializedName("color")
    private String color;

    public int getId() {
        return id;
    }

    /**
     * @return a colour resource id
     */
    public int getColor() {
        // Guards the switch, because switching on a null String throws NullPointerException.
        if (color == null) {
            return R.color.butaca_disponible_tarifa_1;
        }
        // Names match exactly and case-sensitively, so "Yellow" or any other spelling gets the
        // default seat colour.
        switch (color) {
            case "yellow":
                return R.color.candy_yellow;
            case "blue":
                return R.color.candy_blue;
            case "purple":
                return R.color.candy_purple;
            case "red":
                return R.color.candy_red;
            default:
                return R.color.butaca_disponible_tarifa_1;
        }
    }
}
