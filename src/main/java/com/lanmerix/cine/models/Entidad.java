package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A partner (or the "CUPON" entity) whose promotion applies to a promotional tariff.
 */
public class Entidad implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    @Expose
    @SerializedName("id_promocion")
    private long idPromocion;

    /**
     * JSON array of {@link Input}, as a string.
     */
    @Expose
    @SerializedName("inputs")
    private String inputs;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public long getIdPromocion() {
        return idPromocion;
    }

    /**
     * Returns the raw string, which callers must parse into Input objects themselves. It is null
     * when the inputs key is absent.
     */
    public String getInputs() {
        return inputs;
    }
}
