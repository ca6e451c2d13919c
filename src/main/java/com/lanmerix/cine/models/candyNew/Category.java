/*
 * Describes one candy menu category parsed by Gson from JSON, with its list of items and a named
 * color theme. The color name picks a dark, a base and a light shade from app color resources, and
 * getBackground combines the three into a rounded top-to-bottom gradient for the category's view.
 */
package com.lanmerix.cine.models.candyNew;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable, Comparable<Category> {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("nombre")
    @Expose
    private String name;

    /**
     * The JSON key includes an accented character, so the payload must use exactly that spelling
     * for description to be filled.
     */
    @SerializedName("descripción")
    @Expose
    private String description;

    @SerializedName("logo")
    @Expose
    private String image;

    /**
     * Starts as "undefined", so when nothing assigns a color the three shade lookups take their
     * fallback branch.
     */
    @SerializedName("color")
    @Expose
    private String color = "undefined";

    @SerializedName("items")
    @Expose
    private ArrayList<Item> items;

    /**
     * Not mapped from JSON; stays 0 until setCompanyId is called.
     */
    private long companyId = 0;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    @Override
    public int compareTo(Category category) {
        return 0;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Light shade used at the bottom of the gradient. Matching is case-sensitive on exact
     * lowercase names, so "Blue" or any unknown value falls to candy_undefined_al.
     */
    private int getSecondColorInt(Context context){
        switch (color){
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow_light);
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue_light);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black_light);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple_light);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red_light);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green_light);
            case "undefined":
            default:
                return ContextCompat.getColor(context, R.color.candy_undefined_al);
        }
    }

    /**
     * Middle shade of the gradient; unknown names fall back to candy_undefined.
     */
    private int getCenterColorInt(Context context){
        switch (color){
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow);
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green);
            case "undefined":
            default:
                return ContextCompat.getColor(context, R.color.candy_undefined);
        }
    }

    /**
     * Top shade of the gradient; its fallback is candy_black_light, the same resource the light
     * lookup returns for "black".
     */
    private int getFirstColorInt(Context context){
        switch (color){
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow_dark);
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue_dark);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black_dark);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple_dark);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red_dark);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green_dark);
            case "undefined":
            default:
                return ContextCompat.getColor(context, R.color.candy_black_light);
        }
    }

    /**
     * Builds a new drawable on each call, with colors listed top to bottom: for "blue" that is
     * candy_blue_dark, then candy_blue, then candy_blue_light. The corner radius is given in
     * pixels, not dp, so the rounding looks smaller on denser screens.
     */
    public GradientDrawable getBackground(Context context){
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{getFirstColorInt(context), getCenterColorInt(context), getSecondColorInt(context)}
        );
        gradientDrawable.setCornerRadius(8);

        return gradientDrawable;
    }

}
