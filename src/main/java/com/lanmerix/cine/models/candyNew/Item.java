/*
 * Describes one candy menu item parsed by Gson, with its price, color theme and component
 * products, plus client-side fields that track how many the user selected, which products were
 * chosen and whether the item was already seen. getTotalPrice multiplies price by the selected
 * count, and resetData clears the selections held in its products and their preferences. The color
 * name drives the same dark, base and light gradient that categories use.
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

public class Item implements Serializable, Comparable<Item> {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("nombre")
    @Expose
    private String name;

    @SerializedName("descripcion")
    @Expose
    private String description;

    @SerializedName("imagen")
    @Expose
    private String image;

    @SerializedName("tipo")
    @Expose
    private String type;

    @SerializedName("precio")
    @Expose
    private double price;

    /**
     * Unlike Category, this has no default, so color must be assigned before getBackground is
     * used, or the switch on a null string throws.
     */
    @SerializedName("color")
    @Expose
    private String color;

    @SerializedName("novedad")
    @Expose
    private int isNew;

    @SerializedName("productos")
    @Expose
    private ArrayList<Product> products;

    // Extraordinarios
    private long companyId = 0;
    /**
     * Selection count kept on the client; the increment and decrement methods change it by exactly
     * one with no bounds check, and getTotalPrice reads it.
     */
    private int quantitySelect;
    private ArrayList<Product> productsSelect;
    /**
     * Not mapped from JSON; only setWasSeen changes it.
     */
    private boolean isWasSeen;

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

    public ArrayList<Product> getProducts() {
        return products;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The JSON value is an integer flag, and only the exact value 1 counts as new, so 0, 2 or any
     * other number reports false.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setQuantitySelect(int quantitySelect) {
        this.quantitySelect = quantitySelect;
    }

    public int getQuantitySelect() {
        return quantitySelect;
    }

    public void decrementQuantitySelect() {
        this.quantitySelect --;
    }

    public void incrementQuantitySelect() {
        this.quantitySelect ++;
    }

    public ArrayList<Product> getProductsSelect() {
        return productsSelect;
    }

    public void setProductsSelect(ArrayList<Product> productsSelect) {
        this.productsSelect = productsSelect;
    }

    /**
     * Price times selected count, e.g. 12.5 with 3 selected gives 37.5; with nothing selected it
     * is 0.
     */
    public double getTotalPrice(){
        return this.price * this.quantitySelect;
    }

    /**
     * Sets every product's total quantity and every preference selection to 0 but leaves this
     * item's own quantitySelect and productsSelect as they are. The products list and each
     * product's preference list must be non-null, since both are iterated directly.
     */
    public void resetData(){

        for(Product product: this.getProducts()){
            product.setQuantityTotal(0);

            for(Preference preference: product.getPreferences())
                preference.setQuantitySelect(0);
        }

    }

    public boolean isWasSeen() {
        return isWasSeen;
    }

    public void setWasSeen(boolean wasSeen) {
        isWasSeen = wasSeen;
    }

    @Override
    public int compareTo(Item item) {
        return 0;
    }

    /**
     * Bottom shade; exact lowercase names only, anything else gives candy_undefined_al.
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
     * Middle shade, falling back to candy_undefined.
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
     * Top shade; its fallback is candy_black_light.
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
     * Returns a fresh three-stop gradient from the top shade to the bottom shade, e.g.
     * candy_red_dark, candy_red, candy_red_light for "red", with a corner radius of 8 pixels.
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
