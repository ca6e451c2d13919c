/*
 * Serializable record of one tariff the user picked. It holds the quantity and two lists for
 * promotional tariffs: partner validations and applied coupons. Both lists start empty and their
 * getters hand out the live lists, so callers fill them in place.
 */
package com.lanmerix.cine.models;

import com.lanmerix.cine.remote.pojos.ValidacionesRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tariff with the quantity chosen, and for promotional tariffs the validated promotions and
 * coupons applied to it.
 */
public class SeleccionTarifa implements Serializable {

    private Tarifa tarifa;
    /**
     * Starts at 0; the constructor sets only the tariff.
     */
    private int cantidad;
    /**
     * Created eagerly so the getters never return null; nothing here limits their size against
     * cantidad.
     */
    private List<ValidacionesRequest> validacionesRequestList = new ArrayList<>();
    private List<Cupon> coupons = new ArrayList<>();

    public SeleccionTarifa(Tarifa tarifa) {
        this.tarifa = tarifa;
    }

    public Tarifa getTarifa() {
        return tarifa;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Returns the backing list, so adding to it changes this selection directly.
     */
    public List<ValidacionesRequest> getValidacionesRequestList() {
        return validacionesRequestList;
    }

    public List<Cupon> getCoupons() {
        return coupons;
    }
}
