/*
 * Feeds coupons to a spinner through ArrayAdapter, then overrides the text of the closed view and
 * of each drop-down row.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Cupon;

import java.util.List;

/**
 * The user's ticket coupons in a spinner, each shown by its reason.
 */
public class CouponSpinnerAdapter extends ArrayAdapter<Cupon> {

    /**
     * The list is handed to ArrayAdapter, which serves the items by position.
     */
    public CouponSpinnerAdapter(Context context, List<Cupon> cupones) {
        super(context, R.layout.item_spinner, cupones);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setTexto(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setTexto(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The root of item_spinner must be a TextView for the cast. A coupon with reason Cine and code
     * 1234 shows as Cine (1234).
     */
    private View setTexto(View view, int position) {
        Cupon cupon = getItem(position);
        ((TextView) view).setText(cupon.getMotivo() + " (" + cupon.getCodigo() + ")");
        return view;
    }
}
