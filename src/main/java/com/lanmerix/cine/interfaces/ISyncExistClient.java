/*
 * Callback that receives a client-existence response with a success flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ExistClientResponse;

public interface ISyncExistClient {
    void onResponseExistClient(boolean success, ExistClientResponse response);
}
