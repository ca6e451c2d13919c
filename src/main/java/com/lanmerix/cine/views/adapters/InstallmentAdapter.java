/*
 * Feeds MercadoPago payer costs to a spinner through ArrayAdapter and replaces each row's text
 * with the cost's recommended message.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmerix.cine.R;
import com.mercadopago.model.PayerCost;

import java.util.List;

/**
 * Installment options; an empty PayerCost shows the hint.
 */
public class InstallmentAdapter extends ArrayAdapter<PayerCost> {

    /**
     * The resource is the row layout that ArrayAdapter inflates for both the closed view and the
     * drop-down rows.
     */
    public InstallmentAdapter(Context context, int resource, List<PayerCost> payerCosts) {
        super(context, resource, payerCosts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setText(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * A PayerCost with no installment count acts as the placeholder row and shows the text_cuotas
     * hint. The root of the row layout must be a TextView for the cast.
     */
    private View setText(View view, int position) {
        PayerCost payerCost = getItem(position);
        ((TextView) view).setText(payerCost.getInstallments() == null
                ? getContext().getString(R.string.text_cuotas) : payerCost.getRecommendedMessage());
        return view;
    }
}
