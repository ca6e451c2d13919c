package com.lanmerix.cine.views.adapters;

import com.lanmerix.cine.models.Cupon;

import java.util.ArrayList;

/**
 * Named only by CuponesFragment's refresh path, which nothing reaches (the field is never
 * assigned); the wallet shows its coupons through HorizontalPagerAdapter.
 */
public class CuponesAdapter {

    /**
     * Does nothing, so callers can pass any list.
     */
    public void swap(ArrayList<Cupon> cupones) {
    }
}
