/*
 * Turns the Compra passed in into summary rows and keeps the sale's coupon list, its discount and
 * the shown total in step with the rows the user checks. onCreate builds the ticket, promotion and
 * candy rows into one list that SummaryAdapter shares, then asks the server for coupons, and
 * onResponseCupones appends those as extra rows. Every adapter callback runs updateTotal, which
 * rewrites the coupons and discount on mSell from the checked rows. The pay button leads through
 * the terms dialog to onClickOk, which reserves the sale, and onResponseReserva opens
 * PayerActivity with it.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.dialog.DialogTermsAndCondition;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.interfaces.ISyncReserva;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.SummaryItem;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CheckoutUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.views.adapters.SummaryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of the sale (extra "buy", with "complex_configuration"): tickets, promotions, candy and
 * the user's coupons off the sale, of which the checked ones come off the total. Paying asks for
 * the terms, reserves the sale and hands the reservation to PayerActivity.
 */
public class BuyDetailActivity extends AppCompatActivity implements SummaryAdapter.ITouchSummaryItemListener,
        SummaryAdapter.IUpdateTotalPrice, SummaryAdapter.IIncludesCoupons, ISyncCupones, ISyncReserva,
        DialogTermsAndCondition.IDialogListener {

    /**
     * The sale from the previous screen. updateTotal writes its coupons and discount, and this
     * same object feeds the reservation request and goes on to PayerActivity.
     */
    private Compra mSell;
    private ComplexConfiguration mComplexConfig;
    /**
     * The one list the adapter also works on, ordered tickets, promotions, candy, then coupons.
     * Rows appended later appear after notifyDataSetChanged.
     */
    private final List<SummaryItem> mSummaryItems = new ArrayList<>();
    private SummaryAdapter mAdapter;
    /**
     * Tickets plus candy, set once in onCreate. Coupons are taken off this amount and capped at
     * it.
     */
    private double mTotalSell;
    private TextView tvTotal;
    private TextView tvCupones;
    private View btnPagar;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_detail);
        mSell = (Compra) getIntent().getSerializableExtra("buy");
        mComplexConfig = getIntent().getParcelableExtra("complex_configuration");
        // For example, getTotal 300 and getTotalCandy 150 give 450, stored as the original total
        // before any coupon.
        mTotalSell = mSell.getTotal() + mSell.getTotalCandy();
        mSell.setOriginalTotal(mTotalSell);

        ((TextView) findViewById(R.id.tv_titulo)).setText(mSell.getTituloPelicula());
        tvTotal = findViewById(R.id.tv_total);
        tvCupones = findViewById(R.id.tv_cupones);
        progress = findViewById(R.id.progress_buy);
        btnPagar = findViewById(R.id.btn_pagar);
        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is the dialog's listener, and its onClickOk starts the reservation.
                new DialogTermsAndCondition(BuyDetailActivity.this, BuyDetailActivity.this, mComplexConfig.getUrl()).show();
            }
        });

        // Tariffs chosen zero times get no row.
        for (SeleccionTarifa seleccion : mSell.getTarifasElegidas()) {
            if (seleccion.getCantidad() == 0)
                continue;
            mSummaryItems.add(new SummaryItem(SummaryItem.Type.TICKET, seleccion.getTarifa().getDescripcion(),
                    mSell.getFechaHora(), seleccion.getTarifa().getPrecio(), seleccion.getCantidad(), null));
        }
        for (SeleccionTarifa seleccion : mSell.getPromoTarifasElegidas()) {
            if (seleccion.getCantidad() == 0)
                continue;
            // The same discount Compra.getTotal takes off: each coupon at most one unit price.
            double descuento = 0;
            for (Cupon cupon : seleccion.getCoupons()) {
                // Worked case: a coupon of 500 on a tariff priced 300 adds 300, and two coupons of
                // 100 add 200.
                descuento += Math.min(cupon.getDiscount(), seleccion.getTarifa().getPrecio());
            }
            // The row shows only the first coupon, or null when there is none. The discount set
            // below still covers all of them.
            SummaryItem item = new SummaryItem(SummaryItem.Type.PROMOTION, seleccion.getTarifa().getDescripcion(),
                    mSell.getFechaHora(), seleccion.getTarifa().getPrecio(), seleccion.getCantidad(),
                    seleccion.getCoupons().isEmpty() ? null : seleccion.getCoupons().get(0));
            item.setDiscount(descuento);
            mSummaryItems.add(item);
        }
        // Only candy with a selected quantity above zero gets a row, with the description in place
        // of the date.
        for (Item item : mSell.getListItemsCandy()) {
            if (item.getQuantitySelect() > 0) {
                mSummaryItems.add(new SummaryItem(SummaryItem.Type.CANDY, item.getName(), item.getDescription(),
                        item.getPrice(), item.getQuantitySelect(), null));
            }
        }

        RecyclerView rvSummary = findViewById(R.id.rv_summary);
        rvSummary.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SummaryAdapter(mSell, mSummaryItems, this, this, this, this);
        rvSummary.setAdapter(mAdapter);
        // No coupon rows exist yet, so the discount is 0 and the total shown is mTotalSell.
        updateTotal();

        // Coupons are looked up by the registration e-mail and the sale's complex, and the answer
        // arrives in onResponseCupones.
        new SyncUtils(this).getCupones(ApplicationData.getRegistrationEmail(this), mSell.getIdComplejo(), this);
    }

    public double getTotalSell() {
        return mTotalSell;
    }

    /**
     * The checked coupons become the sale's coupons, each with the amount it takes off as its
     * "descuento", and come off the total.
     */
    private void updateTotal() {
        double descuento = 0;
        ArrayList<String> cupones = new ArrayList<>();
        for (SummaryItem item : mSummaryItems) {
            // getDiscount can be null, and it must be checked before it is unboxed into the sum.
            if (item.getItemType() == SummaryItem.Type.COUPON && item.isChecked() && item.getCoupon().getDiscount() != null) {
                descuento += item.getCoupon().getDiscount();
                // The list is rebuilt on each call and replaces the sale's coupons, so unchecking
                // a row drops that coupon.
                JsonObject cupon = new Gson().toJsonTree(item.getCoupon()).getAsJsonObject();
                cupon.addProperty("descuento", item.getCoupon().getDiscount());
                cupones.add(cupon.toString());
            }
        }
        // Coupons of 300 and 250 on a total of 450 sum to 550 and are capped at 450, so the amount
        // to pay is zero, never negative.
        descuento = Math.min(descuento, mTotalSell);
        mSell.setJsonCoupones(cupones);
        mSell.setDescuentoTotal(descuento);
        tvTotal.setText(getString(R.string.text_total_pagar, MathTools.format2f(mTotalSell - descuento)));
    }

    @Override
    public void onResponseCupones(boolean status, CuponesResponse response) {
        // On failure or a null list, no rows are added and the adapter is not notified.
        if (status && response.getCupones() != null) {
            for (Cupon cupon : response.getCupones()) {
                // The coupons off the whole sale, the ones SummaryAdapter works out.
                if ((cupon.getCouponUnity() == Cupon.Unity.PORCENTAJE_VENTA || cupon.getCouponUnity() == Cupon.Unity.MONEDA_VENTA)
                        && !cupon.isCanjeado()) {
                    // Price 0 and quantity 1, so the row adds nothing by itself. Its value counts
                    // only through updateTotal.
                    mSummaryItems.add(new SummaryItem(SummaryItem.Type.COUPON, cupon.getMotivo(),
                            getString(R.string.text_usar_cupon), 0, 1, cupon));
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTouchSummaryItemRequest(List<SummaryItem> summaryItems) {
        // The passed list is not needed, because updateTotal reads mSummaryItems itself.
        updateTotal();
    }

    @Override
    public void onUpdateTotalPrice(double total) {
        // The adapter's total is ignored, and the total is recomputed from mTotalSell and the
        // checked coupons.
        updateTotal();
    }

    @Override
    public void onIncludeCoupons(boolean includesCoupons) {
        tvCupones.setVisibility(includesCoupons ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickOk() {
        // Disabled until onResponseReserva, so another tap cannot start a second reservation.
        btnPagar.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // The gateway is found by the name of the configuration's first payment gateway. The
        // request is built from mSell as the last updateTotal left it.
        EnumPasarelaPago pasarela = EnumPasarelaPago.getEnumPasarela(mComplexConfig.getPaymentGateways().get(0).getName());
        new SyncUtils(this).reservarCompra(new CheckoutUtils(this, mSell).getReserveRequest(pasarela), this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onResponseReserva(boolean success, Reservation reservation) {
        // Reset on both outcomes, so a failed reservation can be tried again.
        btnPagar.setEnabled(true);
        progress.setVisibility(View.GONE);
        if (success) {
            // The summary is not finished, so it stays underneath the payment screen.
            Intent intent = new Intent(this, PayerActivity.class);
            intent.putExtra("reserve", reservation);
            intent.putExtra("buy", mSell);
            intent.putExtra("complex_configuration", mComplexConfig);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.msg_error_reserva, Toast.LENGTH_LONG).show();
        }
    }
}
