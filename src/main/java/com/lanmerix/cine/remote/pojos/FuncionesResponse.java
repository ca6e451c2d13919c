/*
 * Wraps the list of showtimes found under funciones with the inherited status. getFunciones
 * returns null when the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class FuncionesResponse extends InfoResponse {

    @Expose
    @SerializedName("funciones")
    private ArrayList<Funcion> funciones;

    public ArrayList<Funcion> getFunciones() {
        return funciones;
    }
}
