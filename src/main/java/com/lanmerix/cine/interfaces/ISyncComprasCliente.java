/*
 * Callback that receives a customer-purchases response with a success flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ComprasClienteResponse;

public interface ISyncComprasCliente {
    void onResponseComprasCliente(boolean success, ComprasClienteResponse response);
}
