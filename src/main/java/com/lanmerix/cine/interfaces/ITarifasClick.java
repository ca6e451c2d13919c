/*
 * Listener fired when a selected tariff's quantity changes, with the boolean sumar.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.SeleccionTarifa;

public interface ITarifasClick {
    void onClickModificarCantidad(boolean sumar, SeleccionTarifa tarifa);
}
