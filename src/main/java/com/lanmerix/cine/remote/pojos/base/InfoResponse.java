/*
 * Base of the Gson-mapped API answers: subclasses add their payload fields, and SyncUtils counts a
 * body as a success only when isExito() is true, so a missing "exito" reads as false.
 */
package com.lanmerix.cine.remote.pojos.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The success flag and message every API answer carries.
 */
public class InfoResponse {

    @Expose
    @SerializedName("exito")
    private boolean exito;

    @Expose
    @SerializedName("mensaje")
    private String mensaje;

    public boolean isExito() {
        return exito;
    }

    public String getMensaje() {
        return mensaje;
    }
}
