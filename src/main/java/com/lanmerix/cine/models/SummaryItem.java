/*
 * A row of the purchase summary. The type, title, format, price, quantity and coupon are fixed at
 * construction. discount, checked and discountSet change later through setters.
 */
package com.lanmerix.cine.models;

/**
 * A row of the purchase summary.
 */
public class SummaryItem {

    public enum Type { TICKET, PROMOTION, CANDY, COUPON }

    private Type itemType;
    private String title;
    private String format;
    private double price;
    private int quantity;
    /**
     * Starts at 0.0; discountSet is a separate flag, so a zero discount and an unset one can be
     * told apart.
     */
    private double discount;
    private Cupon coupon;
    private boolean checked;
    private boolean discountSet;

    /**
     * Leaves discount at 0.0 and checked and discountSet at false. Callers set those afterwards if
     * needed.
     */
    public SummaryItem(Type itemType, String title, String format, double price, int quantity, Cupon coupon) {
        this.itemType = itemType;
        this.title = title;
        this.format = format;
        this.price = price;
        this.quantity = quantity;
        this.coupon = coupon;
    }

    public Type getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getDiscount() {
        return discount;
    }

    /**
     * Does not touch discountSet; callers update that flag themselves.
     */
    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public Cupon getCoupon() {
        return coupon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDiscountSet() {
        return discountSet;
    }

    public void setDiscountSet(boolean discountSet) {
        this.discountSet = discountSet;
    }
}
