/*
 * Wraps the list of upcoming releases under estrenos with the inherited status. getEstrenos
 * returns null when the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class EstrenosResponse extends InfoResponse {

    @Expose
    @SerializedName("estrenos")
    private ArrayList<Estreno> estrenos;

    public ArrayList<Estreno> getEstrenos() {
        return estrenos;
    }
}
