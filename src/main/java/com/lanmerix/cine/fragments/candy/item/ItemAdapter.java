/*
 * Lists candy items in a RecyclerView, each row showing the product image, its company's icon,
 * name, price and selected quantity, and lets a text query narrow the rows. listItems holds the
 * full set while itemsFilter holds the rows drawn. The constructor and swap point both at one
 * list, and the filter's publish step replaces itemsFilter with a new sorted list. Add and delete
 * taps pass the bound Item to IonTouchItem, and the adapter never changes a quantity itself, so
 * rows change only when the caller swaps or notifies.
 */
package com.lanmerix.cine.fragments.candy.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemView> implements  Filterable{

    private Context context;
    /**
     * listItems is what the filter searches and itemsFilter is what rows are drawn and counted
     * from; they are the same object until a filter result is published.
     */
    private ArrayList<Item> listItems, itemsFilter;
    private ArrayList<Company> listCompanies;
    /**
     * Receives the add and delete taps, and is called from the click handlers without a null
     * check.
     */
    private IonTouchItem listener;


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Filter runs performFiltering on a worker thread and
        // then publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs off the main thread, so it sorts a list of its own and leaves the one
                // shown to publishResults. An empty query shows the full list.
                ArrayList<Item> itemsFilter;
                if (charString.isEmpty()) {
                    itemsFilter = new ArrayList<>(listItems);
                } else {
                    ArrayList<Item> filteredList = new ArrayList<>();
                    // The query is matched case-insensitively as a substring, so "cola" matches a
                    // name "Coca COLA"; a null name or description just fails that test.
                    for (Item row : listItems) {
                        // Selected items always stay visible; the rest must match by name or description
                        if(row.getQuantitySelect()>0||(row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())||((row.getDescription() != null && row.getDescription().toLowerCase().contains(charString.toLowerCase()))))){
                            filteredList.add(row);
                        }
                    }

                    itemsFilter = filteredList;
                }

                // Sorted ascending by quantity and then reversed, so the most selected come first.
                // Quantities 0a, 2, 0b, 1 sort to 0a, 0b, 1, 2 and end as 2, 1, 0b, 0a, so
                // unselected rows come out in reverse of their listItems order.
                Collections.sort(itemsFilter, new Comparator<Item>() {
                    @Override
                    public int compare(final Item object1, final Item object2) {
                        return Integer.compare(object1.getQuantitySelect(), object2.getQuantitySelect());
                    }
                });
                Collections.reverse(itemsFilter);

                FilterResults filterResults = new FilterResults();
                filterResults.values = itemsFilter;
                filterResults.count = itemsFilter.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The filter runs off the main thread but publishResults runs on it, so
                // itemsFilter is set only here, just before the list is redrawn.
                itemsFilter = (ArrayList<Item>) filterResults.values;
                notifyDataSetChanged();
            }

        };
    }


    public interface IonTouchItem {
        void onClickAdd(Item item);
        void onClickDelete(Item item);
    }

    /**
     * With a null list the adapter starts empty and listCompanies stays null. With a list, the
     * caller's list object itself is kept, not a copy.
     */
    public ItemAdapter(ArrayList<Item> listItems, ArrayList<Company> listCompanies, ItemAdapter.IonTouchItem listener) {
        if (listItems == null) {
            this.listItems = new ArrayList<>();
            itemsFilter = this.listItems;
        } else {
            this.listItems = listItems;
            itemsFilter=listItems;
            this.listCompanies = listCompanies;
        }
        this.listener = listener;
    }

    /**
     * Replaces both lists and drops any active filter, since itemsFilter now points at the new
     * full list; a query typed earlier is not reapplied.
     */
    public void swap(ArrayList<Item> listItems, ArrayList<Company> listCompanies) {
        this.listItems = listItems;
        itemsFilter=listItems;
        this.listCompanies = listCompanies;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the parent here and reused in onBindViewHolder for theme
        // colours, which works because RecyclerView creates a holder before binding it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_item, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        // Positions index the filtered list, matching getItemCount.
        Item item = itemsFilter.get(position);

        holder.ivCompanyIcon.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        holder.ivCompanyIcon.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        holder.ivLogo.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        holder.ivLogo.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // The name is lowercased and then its first letter capitalized, so "POP CORN" shows as
        // "Pop corn".
        holder.tvName.setText(StringUtils.capitalize(item.getName().toLowerCase()));
        holder.tvName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));

        holder.tvPrice.setText("Precio: $"+ MathTools.format2f(item.getPrice()));
        holder.tvPrice.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // Button text colour is picked by AttrsUtils from the stored dark-theme flag.
        boolean dark = ApplicationData.getThemeDark(context);
        holder.btnAdd.setTextColor(AttrsUtils.getContrastColor(context,dark));
        holder.btnDelete.setTextColor(AttrsUtils.getContrastColor(context,dark));



        // An empty image string becomes null, which Picasso treats as no image and shows the
        // placeholder; a null image is passed on as is.
        Picasso.get().load("".equals(item.getImage()) ? null : item.getImage())
                .placeholder(R.mipmap.image_empty_candy)
                .error(R.mipmap.image_empty_candy)
                .into(holder.ivLogo);


        // Every company is scanned; an item whose companyId matches none, or a company without an
        // image, shows the empty icon rather than the one a recycled holder showed before.
        Picasso.get().cancelRequest(holder.ivCompanyIcon);
        holder.ivCompanyIcon.setImageResource(R.mipmap.image_empty_candy);
        for (Company company : listCompanies) {
            if (item.getCompanyId() == company.getId()) {
                if (company.getImage() != null && !company.getImage().isEmpty()) {
                    Picasso.get().load(company.getImage())
                            .placeholder(R.mipmap.image_empty_candy)
                            .error(R.mipmap.image_empty_candy)
                            .into(holder.ivCompanyIcon);
                }
            }
        }

        // The listeners capture the Item bound now, so a tap reports that object even if the list
        // is reordered without a rebind.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAdd(item);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickDelete(item);
            }
        });

        // Selected rows get the highlight background and show only the delete button. Unselected
        // rows show only add with a zero count. Both branches set every field, so recycled holders
        // carry nothing over.
        if (item.getQuantitySelect() > 0) {
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
            holder.tvQuantity.setText(item.getQuantitySelect()+"");
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.GONE);
        } else {
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
            holder.tvQuantity.setText("0");
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        // Counts the rows currently shown, not the full listItems.
        return itemsFilter.size();
    }

    public class ItemView extends RecyclerView.ViewHolder{

        LinearLayout llBackgroundItem;
        CircularImageView ivCompanyIcon,ivLogo;
        CustomTextViewBold tvName;
        CustomTextView tvPrice, tvQuantity;
        CustomMaterialButton btnAdd, btnDelete;

        public ItemView(@NonNull View view){
            super(view);
            llBackgroundItem = view.findViewById(R.id.llBackgroundItem);

            ivCompanyIcon = view.findViewById(R.id.ivCompanyIcon);
            ivLogo = view.findViewById(R.id.ivLogo);
            tvName = view.findViewById(R.id.tvName);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvQuantity = view.findViewById(R.id.tvQuantity);
            btnAdd = view.findViewById(R.id.btnAdd);
            btnDelete = view.findViewById(R.id.btnDelete);

        }

    }




}
