/*
 * Shows a mixed list of Company and Category objects as filter entries, each with a logo, a name
 * and a check icon. At most one company and one category are selected at a time, remembered by
 * object identity in companySelect and categorySelect. A tap toggles the entry based on whether
 * its check icon is visible, reports selection or removal to IonTouchFilter, updates the
 * remembered selection and redraws the whole list, so any entry of the same kind checked before is
 * cleared. Entries of any other type get only colors and no click handling.
 */
package com.lanmerix.cine.fragments.candy.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterView> {

    /**
     * Raw Comparable bound; binding tells companies and categories apart with instanceof.
     */
    private ArrayList<? extends Comparable> listFilter;

    /**
     * Compared with == in onBindViewHolder, so an entry stays checked only while the list holds
     * the very same object, not an equal copy.
     */
    private Company companySelect;
    private Category categorySelect;

    private Context context;

    private IonTouchFilter listener;

    public interface IonTouchFilter{
        void onCompanyFilter(Company company);
        void onCategoryFilter(Category category);
        void onDeleteCompanyFilter(Company company);
        void onDeleteCategoryFilter(Category category);
    }

    public FilterAdapter(ArrayList<? extends Comparable> listFilter, IonTouchFilter listener) {
        if (listFilter != null) {
            this.listFilter = listFilter;
        } else {
            this.listFilter = new ArrayList<>();
        }
        this.listener = listener;
    }

    /**
     * Selections survive a swap; a new list made of different objects shows nothing checked,
     * though the fields still hold the old selection.
     */
    public void swap(ArrayList<? extends Comparable> listFilter){
        this.listFilter = new ArrayList<>();
        this.listFilter = listFilter;
        notifyDataSetChanged();
    }

    /**
     * Clears only the category selection and triggers no redraw, so visible check icons change at
     * the next bind.
     */
    public void resetCategorySelect(){
        this.categorySelect = null;
    }

    @Override
    public FilterView onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new FilterView(view);
    }

    @Override
    public void onBindViewHolder(FilterView holder, int position) {
        final Comparable filter = listFilter.get(position);

        holder.ivLogo.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
        holder.ivLogo.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
        holder.tvName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        if (filter instanceof Company){
            holder.tvName.setText(((Company) filter).getName());
            if (((Company) filter).getImage() != null && !((Company) filter).getImage().isEmpty()){
                Picasso.get().load(((Company) filter).getImage()).placeholder(R.mipmap.image_empty_candy)
                        .error(R.mipmap.image_empty_candy).into(holder.ivLogo);
            }

            // Visibility is set in both cases so a recycled row never keeps a check icon from
            // another entry.
            if (filter == companySelect)
                holder.ivIcon.setVisibility(View.VISIBLE);
            else
                holder.ivIcon.setVisibility(View.GONE);

            holder.llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon's visibility is the toggle state: hidden means this tap selects,
                    // shown means it deselects.
                    if (holder.ivIcon.getVisibility() == View.GONE){
                        holder.ivIcon.setVisibility(View.VISIBLE);
                        // The listener runs before companySelect changes, so during the callback
                        // the field still holds the previous selection.
                        listener.onCompanyFilter((Company) filter);
                        companySelect = (Company) filter;
                    }else{
                        holder.ivIcon.setVisibility(View.GONE);
                        listener.onDeleteCompanyFilter((Company) filter);
                        companySelect = null;
                    }
                    // A full redraw rebinds every row against the new selection, hiding the icon
                    // of any company selected before.
                    notifyDataSetChanged();
                }
            });
        }else if (filter instanceof Category){
            holder.tvName.setText(((Category) filter).getName());
            if (((Category) filter).getImage() != null && !((Category) filter).getImage().isEmpty()){
                Picasso.get().load(((Category) filter).getImage()).placeholder(R.mipmap.image_empty_candy)
                        .error(R.mipmap.image_empty_candy).into(holder.ivLogo);
            }
            if (filter == categorySelect)
                holder.ivIcon.setVisibility(View.VISIBLE);
            else
                holder.ivIcon.setVisibility(View.GONE);
            
            holder.llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as for companies, tracked separately in categorySelect so a
                    // company and a category can be selected together.
                    if (holder.ivIcon.getVisibility() == View.GONE){
                        holder.ivIcon.setVisibility(View.VISIBLE);
                        listener.onCategoryFilter((Category) filter);
                        categorySelect = (Category) filter;
                    }else{
                        holder.ivIcon.setVisibility(View.GONE);
                        listener.onDeleteCategoryFilter((Category) filter);
                        categorySelect = null;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listFilter.size();
    }

    public class FilterView extends RecyclerView.ViewHolder{

        LinearLayout llFilter;
        CircularImageView ivLogo;
        ImageView ivIcon;
        CustomTextView tvName;

        public FilterView(View itemView) {
            super(itemView);
            llFilter = itemView.findViewById(R.id.llFilter);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

}
