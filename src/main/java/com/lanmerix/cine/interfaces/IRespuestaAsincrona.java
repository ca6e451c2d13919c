/*
 * Callback for an asynchronous call, with whether it succeeded and a message.
 */
package com.lanmerix.cine.interfaces;

public interface IRespuestaAsincrona {
    void onResponse(boolean success, String message);
}
