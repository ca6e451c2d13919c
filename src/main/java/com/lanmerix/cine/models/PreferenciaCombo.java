package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A preference offered for one product of a combo.
 */
public class PreferenciaCombo {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    /**
     * ProductoCandy.preferenciasOk matches these rows to a product through this id.
     */
    @Expose
    @SerializedName("producto_id")
    private long productoId;

    @Expose
    @SerializedName("producto_nombre")
    private String productoNombre;

    /**
     * Units of the product in one combo.
     */
    @Expose
    @SerializedName("cantidad")
    private int cantidad;

    /**
     * 1 = the choice is tied to stock (one per unit), 0 = a free modifier.
     */
    @Expose
    @SerializedName("descuenta_stock")
    private int descuentaStock;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public long getProductoId() {
        return productoId;
    }

    public String getProductoNombre() {
        return productoNombre;
    }

    public int getCantidad() {
        return cantidad;
    }

    /**
     * ProductoCandy groups preferences by exact equality of this value, so each distinct value
     * forms its own group.
     */
    public int getDescuentaStock() {
        return descuentaStock;
    }
}
