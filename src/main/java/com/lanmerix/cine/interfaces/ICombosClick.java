/*
 * Callbacks telling a listener that a SeleccionCombo was added or removed.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.SeleccionCombo;

public interface ICombosClick {
    public void onClickAgregar(SeleccionCombo combo);
    public void onClickEliminar(SeleccionCombo combo);
}
