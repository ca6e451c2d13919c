/*
 * Serializable record of one chosen preference: id, name and stock flag copied from a
 * PreferenciaCombo, plus how many units take it.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * A preference chosen for a product, with how many units take it.
 */
public class PreferenciaProducto implements Serializable {

    private long id;
    private String nombre;
    private int descuentaStock;
    private int cantidadSeleccionada;

    /**
     * Copies the three fields from the combo preference. cantidadSeleccionada starts at 0, so
     * callers must raise it before the record means any units.
     */
    public PreferenciaProducto(PreferenciaCombo preferencia) {
        id = preferencia.getId();
        nombre = preferencia.getNombre();
        descuentaStock = preferencia.getDescuentaStock();
    }

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getDescuentaStock() {
        return descuentaStock;
    }

    public int getCantidadSeleccionada() {
        return cantidadSeleccionada;
    }

    /**
     * No bounds check, so it can take zero or negative values.
     */
    public void setCantidadSeleccionada(int cantidadSeleccionada) {
        this.cantidadSeleccionada = cantidadSeleccionada;
    }
}
