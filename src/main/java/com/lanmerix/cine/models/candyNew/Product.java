/*
 * Holds one product read from JSON by Gson, together with its preferences, and counts how many of
 * each preference the user has picked against quantityTotal. addPreference and removePreference
 * change the count on every preference whose id matches the one passed in. The two private totals
 * add up the picks separately for preferences that discount stock and for those that do not.
 * validPreference checks those totals against quantityTotal, may raise a single pick to cover the
 * whole quantity, and then asks preferenciasPresentes whether each group that exists has a pick.
 * quantityTotal starts at 0, so addPreference accepts nothing until setQuantityTotal has been
 * called.
 */
package com.lanmerix.cine.models.candyNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable, Comparable<Product> {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("nombre")
    @Expose
    private String name;

    @SerializedName("descripcion")
    @Expose
    private String description;

    @SerializedName("preferencias")
    @Expose
    private ArrayList<Preference> preferences;

    /**
     * Quantity as sent in JSON; the selection limits in this class use quantityTotal instead.
     */
    @SerializedName("cantidad")
    @Expose
    private int quantity;

    /**
     * Upper bound for preference picks, set by the caller; every cap and check below compares
     * against it.
     */
    private int quantityTotal = 0;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the list itself, so changes made through it change this product's selection state.
     */
    public ArrayList<Preference> getPreferences() {
        return this.preferences;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getQuantityTotal() {
        return quantityTotal;
    }

    public void setQuantityTotal(int quantityTotal) {
        this.quantityTotal = quantityTotal;
    }

    /**
     * Requires a non-null preference list, since the loop would throw otherwise. The cap depends
     * on the discountStock of the argument: without stock it applies to each preference alone, and
     * with stock to the sum over all stock preferences. With quantityTotal=2 and stock picks A=1
     * and B=1, adding A gives 2+1=3>2, so it is refused; a non-stock C picked once goes to 2,
     * whatever the other picks are. Returns false when no id matches.
     */
    public boolean addPreference(Preference preference) {
        boolean add = false;
        for (Preference pref : preferences) {
            if (pref.getId() == preference.getId()) {
                if (!preference.discountStock()) {
                    if (pref.getQuantitySelect() + 1 <= quantityTotal) {
                        pref.incrementQuantitySelect();
                        add = true;
                    }
                } else {
                    if (quantityPrefWithStock() + 1 <= quantityTotal) {
                        pref.incrementQuantitySelect();
                        add = true;
                    }
                }
            }
        }
        return add;
    }

    public void removePreference(Preference preference) {
        for (Preference pref : preferences) {
            if (pref.getId() == preference.getId()) {
                pref.decrementQuantitySelect();
            }
        }
    }

    private int quantityPrefWithStock() {
        int cont = 0;
        for (Preference pref : preferences) {
            if (pref.discountStock()) {
                cont = cont + pref.getQuantitySelect();
            }
        }
        return cont;
    }

    private int quantityPrefWithoutStock() {
        int cont = 0;
        for (Preference pref : preferences) {
            if (!pref.discountStock()) {
                cont = cont + pref.getQuantitySelect();
            }
        }
        return cont;
    }

    /**
     * The exists flags count only preferences whose productId equals this id, while the totals add
     * up picks from every preference in the list. The method can change picks as a side effect.
     */
    public boolean validPreference() {
        boolean valid = true;
        boolean validWithStock = true;
        boolean validWithoutStock = true;
        boolean existsPrefWithStock = false;
        boolean existsPrefWithoutStock = false;
        boolean withoutPreferences = false;

        if (preferences != null && !preferences.isEmpty()) {
            for (Preference pref : preferences) {
                if (pref.getProductId() == getId() && !pref.discountStock()) {
                    existsPrefWithoutStock = true;

                } else if (pref.getProductId() == getId() && pref.discountStock()) {
                    existsPrefWithStock = true;
                }

            }
        } else if ((preferences == null || preferences.isEmpty())) {
            withoutPreferences = true;
        }

        // The stock group passes when its total equals quantityTotal or is exactly 1. With
        // quantityTotal=3 and a single stock preference picked once, that preference is set to 3.
        if (existsPrefWithStock) {
            int cant = quantityPrefWithStock();
            if ((cant == quantityTotal || cant == 1)) {
                validWithStock = true;

                // A single selection is spread over the whole quantity
                if (cant == 1 && quantityTotal > 1) {
                    for (Preference pref : preferences) {
                        if (pref.discountStock() && pref.getQuantitySelect() > 0) {
                            pref.setQuantitySelect(quantityTotal);
                        }
                    }
                }
            } else {
                validWithStock = false;
            }
        }

        // The non-stock group fails if any single pick is above quantityTotal, or if the total is
        // below quantityTotal and is not 1. A total above quantityTotal passes: with
        // quantityTotal=2 and picks 2 and 1, each is at most 2 and the total of 3 is not below 2.
        if (existsPrefWithoutStock) {
            if (!(preferences == null || preferences.isEmpty())) {
                for (Preference pref : preferences) {
                    if (!pref.discountStock() && pref.getQuantitySelect() > quantityTotal) {
                        validWithoutStock = false;
                    }
                }
            }

            int cant = quantityPrefWithoutStock();
            if ((cant < quantityTotal) && (cant != 1)) {
                validWithoutStock = false;
            } else {
                if (cant == 1 && quantityTotal > 1) {
                    for (Preference pref : preferences) {
                        if (!pref.discountStock() && pref.getQuantitySelect() > 0) {
                            pref.setQuantitySelect(quantityTotal);
                        }
                    }
                }
            }
        }
        if (validWithStock && validWithoutStock) {
            if (preferenciasPresentes(existsPrefWithStock, existsPrefWithoutStock)) {
                return true;
            } else {
                // Reached when a group exists but has no pick; true only if the list was null or
                // empty.
                return withoutPreferences;
            }
        } else {
            return false;
        }

    }

    /**
     * Returns false if the non-stock group exists with nothing picked in it. Otherwise, when the
     * stock group exists, it returns whether any stock preference is picked; with no stock group
     * it returns true.
     */
    private boolean preferenciasPresentes(boolean existsPrefWithStock, boolean existsPrefWithoutStock) {
        boolean selectedWithStock = false;
        boolean selectedWithoutStock = false;

        if (preferences != null && !preferences.isEmpty()) {
            for (Preference pref : preferences) {
                if (!pref.discountStock() && pref.getQuantitySelect() >= 1) {
                    selectedWithoutStock = true;
                }
                if (pref.discountStock() && pref.getQuantitySelect() >= 1) {
                    selectedWithStock = true;
                }
            }
        }


        if (existsPrefWithoutStock) {
            if (!selectedWithoutStock) {
                return false;
            }
        }
        if (existsPrefWithStock) {
            if (selectedWithStock) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    @Override
    public int compareTo(Product o) {
        return 0;
    }
}
