/*
 * Callback when a promo quantity changes, with whether adding is allowed and the price.
 */
package com.lanmerix.cine.interfaces;

public interface IPromoTarifasClick {
    void onClickModificarCantidadPromo(boolean canAdd, double price);
}
