/*
 * Callback that receives a tariffs response with a status flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.TarifasResponse;

public interface ISyncTarifas {
    void onResponseTarifas(boolean status, TarifasResponse tarifasResponse);
}
