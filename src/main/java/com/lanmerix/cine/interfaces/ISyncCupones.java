/*
 * Callback that receives a coupons response with a status flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CuponesResponse;

public interface ISyncCupones {
    void onResponseCupones(boolean status, CuponesResponse response);
}
