/*
 * Wraps the combo preferences that the server sends under preferencias, stored in the
 * preferenciasCombo field. The getter returns that list itself, or null when the key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.PreferenciaCombo;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class PreferenciasResponse extends InfoResponse {

    @Expose
    @SerializedName("preferencias")
    private ArrayList<PreferenciaCombo> preferenciasCombo;

    public ArrayList<PreferenciaCombo> getPreferenciasCombo() {
        return preferenciasCombo;
    }
}
