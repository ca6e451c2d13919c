/*
 * Callback that receives the parsed Reservation with a success flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Reservation;

public interface ISyncReserva {
    void onResponseReserva(boolean success, Reservation response);
}
