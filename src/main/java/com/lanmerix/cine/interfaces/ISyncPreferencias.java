/*
 * Callback that receives a preferences response with a success flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.PreferenciasResponse;

public interface ISyncPreferencias {
    void onResponsePreferencias(boolean success, PreferenciasResponse response);
}
