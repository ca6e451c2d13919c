/*
 * Holds one preference option of a candy product as read from JSON, together with how many units
 * of it the user has picked. The server fields can only be read through getters. The selection
 * count is the only mutable state and is changed in place on the same object.
 */
package com.lanmerix.cine.models.candyNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a product preference. quantitySelect is local selection state.
 */
public class Preference implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("nombre")
    @Expose
    private String name;

    @SerializedName("producto_id")
    @Expose
    private long productId;

    /**
     * 1 = tied to stock, 0 = a free modifier.
     */
    @SerializedName("descuenta_stock")
    @Expose
    private int discountStock;

    /**
     * Has no Gson annotations and starts at 0 on a new object. Only the setter and the increment
     * and decrement methods change it, and none of them checks its range, so callers decide its
     * bounds.
     */
    private int quantitySelect;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getProductId() {
        return productId;
    }

    /**
     * Any value other than 1 reads as false, including 0 when the key is missing.
     */
    public boolean discountStock() {
        return discountStock == 1;
    }

    public int getQuantitySelect() {
        return quantitySelect;
    }

    public void setQuantitySelect(int quantitySelect) {
        this.quantitySelect = quantitySelect;
    }

    public void incrementQuantitySelect() {
        quantitySelect++;
    }

    public void decrementQuantitySelect() {
        quantitySelect--;
    }
}
