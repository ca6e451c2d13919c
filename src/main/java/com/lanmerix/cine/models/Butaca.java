/*
 * Seat of a seat map, read from JSON by Gson. It holds a row and column position, a seat type,
 * availability and display flags, and a label. It also carries a selection flag that is not mapped
 * to JSON. It is Serializable so it can travel with the rest of the selection.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Butaca implements Serializable {

    @Expose
    @SerializedName("fila")
    private int fila;

    @Expose
    @SerializedName("columna")
    private int columna;

    /**
     * Butaca has an implicit no-arg constructor, so Gson runs this initializer; -1 stays when the
     * JSON has no tipo_butaca_id.
     */
    @Expose
    @SerializedName("tipo_butaca_id")
    private int tipoButacaId = -1;

    /**
     * 1 = free, 0 = taken.
     */
    @Expose
    @SerializedName("libre")
    private int libre;

    @Expose
    @SerializedName("es_fila")
    private boolean butacaFila;

    @Expose
    @SerializedName("es_columna")
    private boolean butacaColumna;

    @Expose
    @SerializedName("inactiva")
    private boolean inactiva;

    @Expose
    @SerializedName("label")
    private String label;

    /**
     * Not annotated for Gson, so it holds client-side selection state only and starts false.
     */
    private boolean seleccionada;

    public int getFila() {
        return fila;
    }

    public int getColumna() {
        return columna;
    }

    public int getTipoButacaId() {
        return tipoButacaId;
    }

    public void setTipoButacaId(int tipoButacaId) {
        this.tipoButacaId = tipoButacaId;
    }

    public boolean isLibre() {
        // Only exactly 1 counts as free, so 0, the int default when the key is missing, and any
        // other value all read as taken.
        return libre == 1;
    }

    public void setLibre(int libre) {
        this.libre = libre;
    }

    public boolean isButacaFila() {
        return butacaFila;
    }

    public boolean isButacaColumna() {
        return butacaColumna;
    }

    public boolean isInactiva() {
        return inactiva;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSeleccionada() {
        return seleccionada;
    }

    public void setSeleccionada(boolean seleccionada) {
        this.seleccionada = seleccionada;
    }
}
