/*
 * Builds one coupon card per ViewPager page, filling in the discount, the validity dates and the
 * code, and lays a barcode fragment over the screen when a card is tapped. The page view itself is
 * the key object returned to the pager, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.FragmentCouponBarCode;
import com.lanmerix.cine.models.Cupon;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One page per coupon of the wallet; a tap on a page shows the coupon's barcode over the screen
 * (Back closes it).
 */
public class HorizontalPagerAdapter extends PagerAdapter {
    /**
     * Must be a FragmentActivity, because the tap handler casts it to reach the fragment manager.
     */
    private Context mContext;
    private ArrayList<Cupon> mCupones;

    public HorizontalPagerAdapter(Context context, ArrayList<Cupon> cupones) {
        mContext = context;
        mCupones = cupones;
    }

    @Override
    public int getCount() {
        return mCupones.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Cupon cupon = mCupones.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cupon, container, false);
        // Shows up to two decimals with no trailing zeros: 12.5 shows as 12.5, 10.0 as 10 and
        // 33.333 as 33.33.
        String valor = new DecimalFormat("#.##").format(cupon.getDescuento());
        // Both percentage units print the value followed by %, as in 15%. Any other unit prints as
        // an amount, as in $150.
        boolean porcentaje = cupon.getCouponUnity() == Cupon.Unity.PORCENTAJE_TARIFA || cupon.getCouponUnity() == Cupon.Unity.PORCENTAJE_VENTA;
        ((TextView) view.findViewById(R.id.tv_descuento_cupon)).setText(mContext.getString(R.string.text_descuento, porcentaje ? valor + "%" : "$" + valor));
        ((TextView) view.findViewById(R.id.tv_vigencia_cupon)).setText(mContext.getString(R.string.text_vigencia, cupon.getFechaDesde(), cupon.getFechaHasta()));
        ((TextView) view.findViewById(R.id.tv_codigo_cupon)).setText(String.valueOf(cupon.getCodigo()));
        // Adding the fragment to android.R.id.content with a back-stack entry lays it over the
        // current screen, and Back pops only that fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new FragmentCouponBarCode(cupon)).addToBackStack(null).commit();
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
