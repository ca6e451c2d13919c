/*
 * Gson model of one form field of a partner promotion: its name, an input kind from the Tipo enum,
 * and its Validacion rules.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A field of a partner promotion's validation form.
 */
public class Input {

    /**
     * Gson maps "tipo" by constant name; any other text leaves inputType null.
     */
    public enum Tipo { TEXT, NUMBER, EMAIL }

    @Expose
    @SerializedName("nombre")
    private String nombre;

    @Expose
    @SerializedName("tipo")
    private Tipo inputType;

    @Expose
    @SerializedName("validaciones")
    private Validacion validaciones;

    public String getNombre() {
        return nombre;
    }

    public Tipo getInputType() {
        return inputType;
    }

    public Validacion getValidaciones() {
        return validaciones;
    }
}
