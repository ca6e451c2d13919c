/*
 * Callback receiving a sync call's ClientDataResponse and whether it succeeded.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ClientDataResponse;

public interface ISyncClientData {
    void onResponseClientData(boolean success, ClientDataResponse response);
}
