/*
 * Gson maps the JSON keys nombre, logo and categorias onto name, image and categories, and the
 * getters return those fields as read. getCategories returns the parsed list itself, which is null
 * when the key was absent.
 */
package com.lanmerix.cine.models.candyNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a candy company with its categories. compareTo always returns 0, like Category.
 */
public class Company implements Serializable, Comparable<Company> {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("nombre")
    @Expose
    private String name;

    @SerializedName("logo")
    @Expose
    private String image;

    @SerializedName("categorias")
    @Expose
    private ArrayList<Category> categories;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Returns true only for a non-null list with at least one entry, so checking it first keeps
     * callers from iterating a null list.
     */
    public boolean hasCategory() {
        return categories != null && !categories.isEmpty();
    }

    /**
     * Because every pair compares as equal, a stable sort such as Collections.sort leaves the
     * companies in their original order.
     */
    @Override
    public int compareTo(Company company) {
        return 0;
    }
}
