/*
 * Wraps the complex settings found under configuracion with the inherited status. getConfiguracion
 * returns null when that key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public class ComplexConfigurationResponse extends InfoResponse {

    @Expose
    @SerializedName("configuracion")
    private ComplexConfiguration configuracion;

    public ComplexConfiguration getConfiguracion() {
        return configuracion;
    }
}
