/*
 * Callback receiving a sync call's AnunciosResponse and its status.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.AnunciosResponse;

public interface ISyncAnuncios {
    void onResponseAnuncios(boolean status, AnunciosResponse response);
}
