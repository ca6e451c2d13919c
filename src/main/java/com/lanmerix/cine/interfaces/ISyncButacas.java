/*
 * Callback receiving the seat map response; VentaButacasFragment implements it.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ButacasResponse;

public interface ISyncButacas {
    void onResponseButacas(boolean success, ButacasResponse response);
}
