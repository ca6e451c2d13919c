/*
 * Binds candy item rows showing name, price, description, selected quantity and a running total,
 * with add and delete buttons that report the bound Item to IonTouchItem. Which button shows
 * depends on the item's selected quantity: a positive quantity highlights the row and offers
 * delete, while zero offers add. The adapter does not change quantities itself; a new quantity
 * appears only after rows are rebound, for example through swap, which replaces the list and
 * redraws every row. Theme colors come from the context captured when holders are created.
 */
package com.lanmerix.cine.fragments.candy.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemAdapterCategory extends RecyclerView.Adapter<ItemAdapterCategory.ItemAdapterCategoryView> {

    /**
     * Never null after construction; a null argument becomes an empty list.
     */
    private ArrayList<Item> listItems;

    private Context context;

    private IonTouchItem listener;

    public interface IonTouchItem{
        void onClickAdd(Item item);
        void onClickDelete(Item item);
    }


    public ItemAdapterCategory(ArrayList<Item> listItems, IonTouchItem listener) {
        if (listItems == null){
            this.listItems = new ArrayList<>();
        }else
            this.listItems = listItems;
        this.listener = listener;
    }

    /**
     * Clears the old list before dropping it, which also empties it for any other code holding
     * that same list; notifyDataSetChanged then rebinds every row from the new one.
     */
    public void swap(ArrayList<Item> listItems){
        this.listItems.clear();
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public ItemAdapterCategoryView onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_item_in_category,
                parent, false);
        return new ItemAdapterCategoryView(view);
    }

    @Override
    public void onBindViewHolder(ItemAdapterCategoryView holder, int position) {
        Item item = listItems.get(position);
        holder.tvName.setText(item.getName());
        holder.tvName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        holder.tvPrice.setText("Precio: $" + item.getPrice());
        holder.tvPrice.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        holder.tvDescription.setText(item.getDescription());
        holder.tvDescription.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
        // The line total is quantity times unit price, e.g. quantity 3 at 2.5 gives 7.5, formatted
        // by MathTools.format2f; the unit price itself is shown unformatted.
        double total = item.getQuantitySelect() * item.getPrice();
        holder.tvTotal.setText("Total: $" + MathTools.format2f(total));
        holder.tvTotal.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));

        // Read on every bind so the button text contrasts with the current theme.
        boolean isDark = ApplicationData.getThemeDark(context);

        holder.btnAdd.setTextColor(AttrsUtils.getContrastColor(context,isDark));

        holder.btnDelete.setTextColor(AttrsUtils.getContrastColor(context, isDark));

        // An empty string is turned into null because Picasso rejects an empty path, while a null
        // path just shows the placeholder drawable.
        Picasso.get().load("".equals(item.getImage()) ? null : item.getImage()).error(R.drawable.ic_empty_candy).placeholder(R.drawable.ic_empty_candy).into(holder.ivIcon);

        // Listeners are set again on each bind because holders are recycled; each click sends the
        // item captured when the row was last bound.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickAdd(item);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickDelete(item);
            }
        });

        //SI CANTIDAD > 0
        if (item.getQuantitySelect() > 0){
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
            holder.tvQuantity.setText(""+item.getQuantitySelect());
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.GONE);
        }else {
            //SI CANTIDAD == 0
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
            holder.tvQuantity.setText("0");
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ItemAdapterCategoryView extends RecyclerView.ViewHolder{

        LinearLayout llBackgroundItem;
        ImageView ivIcon;
        LinearLayout llData;
        CustomTextViewBold tvName;
        CustomTextViewBold tvPrice;
        CustomTextView tvDescription;
        CustomTextView tvQuantity;
        CustomButton btnAdd;
        CustomButton btnDelete;
        CustomTextViewBold tvTotal;

        public ItemAdapterCategoryView(View itemView) {
            super(itemView);
            llBackgroundItem = itemView.findViewById(R.id.llBackgroundItem);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            llData = itemView.findViewById(R.id.llData);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            btnAdd = itemView.findViewById(R.id.btnAdd);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            tvTotal = itemView.findViewById(R.id.tvTotal);
        }
    }
}
