package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

/**
 * The candy store: companies with their categories and items, and the flat combo list of the
 * older store.
 */
public class CombosResponse extends InfoResponse {

    @Expose
    @SerializedName("empresas")
    private ArrayList<Company> listCompanies;

    @Expose
    @SerializedName("combos")
    private ArrayList<Combo> combos;

    /**
     * False for a null or empty empresas list. The combos list is not looked at.
     */
    public boolean hasCompanies() {
        return listCompanies != null && !listCompanies.isEmpty();
    }

    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }

    /**
     * Null when the combos key is absent; no emptiness check is offered for it.
     */
    public ArrayList<Combo> getCombos() {
        return combos;
    }
}
