/*
 * Lists the items of a purchase (tickets, promotions, candy and coupons) with an icon, name, price
 * and, for promotions and coupons, a discount line. Binding a coupon or promotion row dispatches
 * on the coupon's unit to one of four helpers. The two sale-level coupon helpers compute a new
 * purchase total the first time the row is bound, guarded by the item's discountSet flag, and
 * report it through IUpdateTotalPrice. Tapping a coupon row flips its checked state and hands the
 * whole list to ITouchSummaryItemListener. After every bind the adapter reports through
 * IIncludesCoupons whether any coupon or promotion is in the list.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.SummaryItem;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.MathTools;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.ViewHolder> {

    private List<SummaryItem> summaryItems;
    private Context context;
    private ITouchSummaryItemListener touchSummaryItemListener;
    private IUpdateTotalPrice updateTotalPrice;
    private IIncludesCoupons includesCoupons;
    /**
     * The purchase whose original total and existing discount value feed setSellValue, which also
     * passes the applied coupon amount back into it.
     */
    private Compra mSell;

    /**
     * Receives the whole list after a coupon row's checked state flips.
     */
    public interface ITouchSummaryItemListener {
        void onTouchSummaryItemRequest(List<SummaryItem> mSummaryItems);
    }

    /**
     * Receives the new purchase total after a sale coupon is applied for the first time, or 0 when
     * the discount exceeds the total.
     */
    public interface IUpdateTotalPrice {
        void onUpdateTotalPrice(double total);
    }

    /**
     * Told true while the list holds at least one coupon or promotion, false otherwise.
     */
    public interface IIncludesCoupons {
        void onIncludeCoupons(boolean includesCuppons);
    }


    public SummaryAdapter(Compra sell, List<SummaryItem> summaryItems, Context mContext, ITouchSummaryItemListener summaryItemListener, IUpdateTotalPrice mIUpdateTotalPrice, IIncludesCoupons mIIncludesCoupons) {
        this.summaryItems = summaryItems;
        this.context = mContext;
        this.touchSummaryItemListener = summaryItemListener;
        this.updateTotalPrice = mIUpdateTotalPrice;
        this.includesCoupons = mIIncludesCoupons;
        mSell = sell;
    }


    //Para crear nuestro viewholder, este es llamado por el LayoutManager
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_resume, parent, false);
        return new ViewHolder(view);
    }

    //Actualizar el contenido del viewholder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final SummaryItem summary = summaryItems.get(i);

        // There is no default branch, so any other type sets no icon here.
        switch (summary.getItemType()) {
            case TICKET:
                viewHolder.ivImage.setImageResource(R.drawable.ic_ticket);
                break;
            case PROMOTION:
                viewHolder.ivImage.setImageResource(R.drawable.ic_promotion);
                break;
            case CANDY:
                viewHolder.ivImage.setImageResource(R.drawable.ic_candy);
                break;
            case COUPON:
                viewHolder.ivImage.setImageResource(R.drawable.ic_coupon);
                break;
        }

        viewHolder.tvName.setText(summary.getTitle());
        viewHolder.tvDescription.setText(summary.getFormat());
        // A recycled holder may come from a row that hid the price or showed another check.
        viewHolder.tvPrice.setVisibility(View.VISIBLE);
        viewHolder.rlForeground.setBackgroundColor(AttrsUtils.getColorAttr(context, summary.isChecked() ? R.attr.colorSelect : R.attr.cardComment));

        double price;
        // A promotion's discount is stored back as positive and then subtracted, e.g. price 80,
        // quantity 2, discount -30 becomes 30 and gives 130.
        if (summary.getItemType() == SummaryItem.Type.PROMOTION) {
            if (summary.getDiscount() < 0) {
                summary.setDiscount(summary.getDiscount() * -1);
            }
            price = summary.getPrice() * summary.getQuantity() - summary.getDiscount();
        } else {
            price = summary.getPrice() * summary.getQuantity();
        }

        // Coupon rows get no quantity, and their price text comes only from setCoupon.
        if (summary.getItemType() != SummaryItem.Type.COUPON) {
            viewHolder.tvPrice.setText("$" + MathTools.format2f(price));
            viewHolder.tvQuantity.setText(context.getString(R.string.coupon_quantity) + summary.getQuantity());
            viewHolder.tvQuantity.setVisibility(View.VISIBLE);
        }

        // Only coupon rows react to a tap. The toggle updates the color and the checked flag
        // together, so the color chosen above matches on later rebinds.
        viewHolder.rlForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (summary.getItemType() == SummaryItem.Type.COUPON) {
                    if (!summary.isChecked()) {
                        viewHolder.rlForeground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.colorSelect));
                        summary.setChecked(true);
                    } else {
                        viewHolder.rlForeground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
                        summary.setChecked(false);
                    }

                    touchSummaryItemListener.onTouchSummaryItemRequest(SummaryAdapter.this.summaryItems);
                }
            }
        });

        // When the item has no coupon the discount views still become visible but keep whatever
        // text the reused holder had.
        if (summary.getItemType() == SummaryItem.Type.PROMOTION || summary.getItemType() == SummaryItem.Type.COUPON) {

            Cupon coupon = summary.getCoupon();
            viewHolder.tvQuantity.setVisibility(View.GONE);
            viewHolder.tvDiscount.setVisibility(View.VISIBLE);
            viewHolder.tvPriceDiscount.setVisibility(View.VISIBLE);

            if (summary.getCoupon() != null) {
                switch (summary.getItemType()) {
                    case PROMOTION:
                        setPromotion(viewHolder, coupon);
                        break;
                    case COUPON:
                        setCoupon(viewHolder, summary, coupon);
                        break;
                }

            }
        } else {
            viewHolder.tvQuantity.setVisibility(View.VISIBLE);
            viewHolder.tvDiscount.setVisibility(View.GONE);
            viewHolder.tvPriceDiscount.setVisibility(View.GONE);
        }

        // Scans the whole list on each bind, so the callback fires once per bound row.
        uiIncludesCoupons();

    }

    /**
     * Promotions only handle the tariff units; sale units and a null unit leave the row unchanged.
     */
    private void setPromotion(ViewHolder viewHolder, Cupon coupon) {
        if (coupon.getCouponUnity() != null) {
            switch (coupon.getCouponUnity()) {
                case PORCENTAJE_TARIFA:
                    setPromotionPercent(viewHolder, coupon);
                    break;
                case MONEDA_TARIFA:
                    setPromotionValue(viewHolder, coupon);
                    break;
            }
        }
    }

    /**
     * Coupons only handle the sale units; tariff units and a null unit leave the row unchanged.
     */
    private void setCoupon(ViewHolder viewHolder, SummaryItem summary, Cupon coupon) {
        if (coupon.getCouponUnity() != null) {
            switch (coupon.getCouponUnity()) {
                case PORCENTAJE_VENTA:
                    setSellPercent(viewHolder, summary, coupon);
                    break;
                case MONEDA_VENTA:
                    setSellValue(viewHolder, summary, coupon);
                    break;
            }
        }
    }

    /**
     * Shows descuento as a whole percentage and the coupon's already stored discount as the
     * amount; nothing is computed here.
     */
    private void setPromotionPercent(ViewHolder viewHolder, Cupon coupon) {
        viewHolder.tvPrice.setText(MathTools.format0f(coupon.getDescuento()) + "%");
        viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDiscount()));
    }

    /**
     * Makes descuento positive and hides the price, but the amount shown is the stored discount,
     * not descuento.
     */
    private void setPromotionValue(ViewHolder viewHolder, Cupon coupon) {
        if (coupon.getDescuento() < 0) {
            coupon.setDescuento(coupon.getDescuento() * -1);
        }
        viewHolder.tvPrice.setVisibility(View.GONE);
        viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDiscount()));
    }

    /**
     * The context must be a BuyDetailActivity, whose sale total is the base. With total 500 and
     * 20%, the discount is 100 and the new total 400. A cap of 80 gives 80 and 420, a cap equal to
     * 100 also takes the cap, and a cap of -1 means no cap.
     */
    private void setSellPercent(ViewHolder viewHolder, SummaryItem summary, Cupon coupon) {
        double totalSell = ((BuyDetailActivity) context).getTotalSell();
        viewHolder.tvPrice.setText(MathTools.format0f(coupon.getDescuento()) + "%");
        double descuento = (totalSell * coupon.getDescuento()) / 100;
        double newTotal;
        if (coupon.getTopeMaximo() != -1) {
            // When the cap wins, the cap is the discount that is stored and shown below.
            if (!(coupon.getTopeMaximo() > descuento)) {
                descuento = coupon.getTopeMaximo();
                newTotal = ((BuyDetailActivity) context).getTotalSell() - coupon.getTopeMaximo();
            } else {
                newTotal = ((BuyDetailActivity) context).getTotalSell() - descuento;
            }
        } else {
            newTotal = ((BuyDetailActivity) context).getTotalSell() - descuento;
        }
        // Only the first bind stores the discount and reports the total. Later binds just
        // redisplay the stored discount, falling back to descuento if none is stored. A negative
        // new total clamps the discount to the whole sale total and reports 0.
        if (!summary.isDiscountSet()) {
            summary.setDiscountSet(true);
            if (newTotal >= 0) {
                coupon.setDiscount(descuento);
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(descuento));
                updateTotalPrice.onUpdateTotalPrice(newTotal);
            } else {
                coupon.setDiscount(((BuyDetailActivity) context).getTotalSell());
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(((BuyDetailActivity) context).getTotalSell()));
                updateTotalPrice.onUpdateTotalPrice(0);
            }
        } else {
            if (coupon.getDiscount() != null) {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDiscount()));
            } else {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDescuento()));
            }
        }
    }

    /**
     * The new total subtracts the purchase's existing discount value and this coupon from the
     * original total, e.g. 300 - 50 - 80 = 170. With a coupon of 400 the result is -150, so the
     * discount becomes the activity's sale total and 0 is reported.
     */
    private void setSellValue(ViewHolder viewHolder, SummaryItem summary, Cupon coupon) {
        if (coupon.getDescuento() < 0) {
            coupon.setDescuento(coupon.getDescuento() * -1);
        }
        double newTotal = mSell.getOriginalTotal() - mSell.getDiscountValue() - coupon.getDescuento();
        viewHolder.tvPrice.setVisibility(View.GONE);
        if (!summary.isDiscountSet()) {
            summary.setDiscountSet(true);
            if (newTotal >= 0) {
                mSell.setSumDiscountValue(coupon.getDescuento());
                coupon.setDiscount(coupon.getDescuento());
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDescuento()));
                updateTotalPrice.onUpdateTotalPrice(newTotal);
            } else {
                coupon.setDiscount(((BuyDetailActivity) context).getTotalSell());
                mSell.setSumDiscountValue(coupon.getDiscount());
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDiscount()));
                updateTotalPrice.onUpdateTotalPrice(0);
            }
        } else {
            if (coupon.getDiscount() != null) {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDiscount()));
            } else {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDescuento()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return summaryItems.size();
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvQuantity;
        private TextView tvPrice;
        public RelativeLayout rlForeground;
        private TextView tvDiscount;
        private TextView tvPriceDiscount;


        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            tvName = view.findViewById(R.id.tvName);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvQuantity = view.findViewById(R.id.tvQuantity);
            tvPrice = view.findViewById(R.id.tvPrice);
            rlForeground = view.findViewById(R.id.rlForeground);
            tvDiscount = view.findViewById(R.id.tvDiscount);
            tvPriceDiscount = view.findViewById(R.id.tvPriceDiscount);

        }
    }

    /**
     * Position must be within the list. The coupon callback is only refreshed when a row is bound
     * next.
     */
    public void removeItem(int position) {
        summaryItems.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    /**
     * Position may range from 0 to the list size inclusive.
     */
    public void restoreItem(SummaryItem item, int position) {
        summaryItems.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

    /**
     * Reports true if any item is a coupon or promotion. found is never reset once set, so the
     * loop's end result equals an early exit.
     */
    private void uiIncludesCoupons() {
        boolean found = false;
        for (SummaryItem item : summaryItems) {
            if (item.getItemType() == SummaryItem.Type.COUPON || item.getItemType() == SummaryItem.Type.PROMOTION) {
                found = true;
            }
        }
        if (found) {
            includesCoupons.onIncludeCoupons(true);
        } else {
            includesCoupons.onIncludeCoupons(false);
        }
    }
}
