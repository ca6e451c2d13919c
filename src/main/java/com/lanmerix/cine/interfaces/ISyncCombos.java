/*
 * Callback receiving a sync call's CombosResponse and whether it succeeded.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CombosResponse;

public interface ISyncCombos {
    void onResponseCombos(boolean isSuccess, CombosResponse response);
}
