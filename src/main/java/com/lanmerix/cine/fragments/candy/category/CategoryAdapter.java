/*
 * Binds category rows for a RecyclerView: each row shows the upper-cased category name and image,
 * plus the name and logo of the company whose id matches the category's company id. The category
 * list sets the row count and positions, while the company list is only searched during binding. A
 * tap on a row goes through its CategoryView holder to IonTouchCategory with the category at that
 * adapter position. The context is captured in onCreateViewHolder and reused by onBindViewHolder
 * for theme colors, so binding relies on holder creation having run first.
 */
package com.lanmerix.cine.fragments.candy.category;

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
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryView> {

    /**
     * Row source; never null after construction, since a null argument becomes an empty list.
     */
    private ArrayList<Category> listCategories;
    /**
     * Searched linearly for every bound row, so it must be non-null by the time rows bind.
     */
    private ArrayList<Company> listCompanies;

    /**
     * Set from the parent in onCreateViewHolder and used for theme attribute lookups while
     * binding.
     */
    private Context context;

    private IonTouchCategory listener;

    public interface IonTouchCategory{
        void onCategoryClick(Category category);
    }

    public CategoryAdapter(ArrayList<Category> listCategories, ArrayList<Company> listCompanies, IonTouchCategory listener) {
        if (listCategories == null){
            this.listCategories = new ArrayList<>();
        }else{
            this.listCategories = listCategories;
        }
        this.listCompanies = listCompanies;
        this.listener = listener;
    }

    /**
     * Replaces both lists by reference; the category list held before is emptied first, which also
     * empties it for any other code holding that same list.
     */
    public void swap(ArrayList<Category> listCategories, ArrayList<Company> listCompanies){
        this.listCategories.clear();
        this.listCategories = listCategories;
        this.listCompanies = listCompanies;
    }

    @Override
    public CategoryView onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_category,parent,false);
        return new CategoryView(view);
    }

    @Override
    public void onBindViewHolder(CategoryView categoryView, int i) {
        Category category = listCategories.get(i);
        categoryView.tvCategoryName.setText(StringUtils.upperCase(category.getName()));
        categoryView.tvCategoryName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));

        // Picasso is called only for a non-empty URL; otherwise the image view keeps whatever it
        // already showed.
        if (category.getImage()!= null && !category.getImage().isEmpty()){
            Picasso.get().load(category.getImage()).placeholder(R.mipmap.image_empty_candy)
                    .error(R.mipmap.image_empty_candy).placeholder(R.drawable.ic_empty_candy).into(categoryView.ivImage);
        }

        // Every company is checked without stopping, so if several share the category's company
        // id, the last one's name and logo are shown.
        for (Company company : listCompanies){
            if (category.getCompanyId() == company.getId()){
                categoryView.tvCompanyName.setText(StringUtils.capitalize(company.getName()));
                categoryView.tvCompanyName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
                categoryView.ivCompanyIcon.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
                categoryView.ivCompanyIcon.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

                if (company.getImage()!= null && !company.getImage().isEmpty()){
                    Picasso.get().load(company.getImage()).placeholder(R.mipmap.image_empty_candy)
                            .error(R.mipmap.image_empty_candy).into(categoryView.ivCompanyIcon);
                }


            }
        }
    }

    @Override
    public int getItemCount() {
        return listCategories.size();
    }

    /**
     * Caches the row's views and is its own click listener, so one listener per row is registered
     * at creation instead of on every bind.
     */
    public class CategoryView extends RecyclerView.ViewHolder implements View.OnClickListener{

        LinearLayout llImage;
        ImageView ivImage;

        LinearLayout llDetails;

        CircularImageView ivCompanyIcon;
        LinearLayout llName;
        CustomTextViewBold tvCategoryName;
        CustomTextView tvCompanyName;

        public CategoryView(View itemView) {
            super(itemView);
            llImage = itemView.findViewById(R.id.llImage);
            ivImage = itemView.findViewById(R.id.ivImage);
            llDetails = itemView.findViewById(R.id.llDetails);
            ivCompanyIcon = itemView.findViewById(R.id.ivCompanyIcon);
            llName = itemView.findViewById(R.id.llName);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is NO_POSITION (-1) while the layout is pending, so such a tap
            // is ignored.
            if (getAdapterPosition() < 0) return;
            listener.onCategoryClick(listCategories.get(getAdapterPosition()));
        }
    }
}
