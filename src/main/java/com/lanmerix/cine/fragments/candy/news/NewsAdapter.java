/*
 * Shows news items as circular logos with their names, with a circular progress ring around each
 * item not yet seen. The ring's direction and gradient alternate between even and odd positions. A
 * tap on the logo passes the bound Item to onTouch.newsClick. The list is held by reference, as
 * given to the constructor or swap.
 */
package com.lanmerix.cine.fragments.candy.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsView> {

    private ArrayList<Item> listItems;
    private Context context;
    private onTouch listener;
    private int widthItem;

    interface onTouch{
        void newsClick(Item item);
    }

    /**
     * A null list is replaced by an empty one, so getItemCount and binding can use listItems
     * without checks.
     */
    public NewsAdapter(ArrayList<Item> listItems, onTouch listener, int widthItem) {
        if (listItems == null) {
            this.listItems = new ArrayList<>();
        } else {
            this.listItems = listItems;
        }
        this.listener = listener;
        this.widthItem = widthItem;
    }

    /**
     * Clears the current list object before taking the new one. Because the adapter holds that
     * list rather than a copy, a list the caller passed in earlier is emptied too.
     */
    public void swap(ArrayList<Item> listItems) {
        this.listItems.clear();
        this.listItems = listItems;

    }

    @NonNull
    @Override
    public NewsView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context taken here is used in onBindViewHolder for theme colours.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new NewsView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsView holder, final int position) {

        Item item = listItems.get(position);

        holder.circularProgressBar.setBackgroundProgressBarColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // Even positions run the ring TO_LEFT with a top-to-bottom gradient and odd ones TO_RIGHT
        // with right-to-left, so rows 0 and 2 match while row 1 differs.
        if (position%2==0){
            holder.circularProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
            holder.circularProgressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
        }else{
            holder.circularProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
            holder.circularProgressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.RIGHT_TO_LEFT);

        }

        // Visibility is set in both branches, so a recycled holder doesn't keep the ring state of
        // an earlier item.
        if(item.isWasSeen()){
            holder.circularProgressBar.setVisibility(View.GONE);
        }else {
            holder.circularProgressBar.setVisibility(View.VISIBLE);
        }

        holder.ivLogo.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        holder.ivLogo.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // The name is lowercased and its first letter capitalized, so "NACHOS XL" shows as "Nachos
        // xl".
        holder.tvText.setText(StringUtils.capitalize(item.getName().toLowerCase()));
        holder.tvText.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));

        // With no image a recycled holder shows the empty logo, not the previous item's.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage())
                    .placeholder(R.mipmap.image_empty_candy)
                    .error(R.mipmap.image_empty_candy)
                    .into(holder.ivLogo);
        } else {
            Picasso.get().cancelRequest(holder.ivLogo);
            holder.ivLogo.setImageResource(R.mipmap.image_empty_candy);
        }


        holder.ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the item bound to this row, even if the list changed without a rebind.
                listener.newsClick(item);
            }
        });


    }


    @Override
    public int getItemCount() {
        // Counts the list currently held, which swap replaces.
        return listItems.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets values.
     */
    public class NewsView extends RecyclerView.ViewHolder {

        LinearLayout llItems;
        CircularProgressBar circularProgressBar;
        CircularImageView ivLogo;
        CustomTextViewBold tvText;

        public NewsView(@NonNull View view) {
            super(view);

            llItems = view.findViewById(R.id.llItems);
            circularProgressBar = view.findViewById(R.id.circularProgressBar);
            ivLogo = view.findViewById(R.id.ivLogo);
            tvText = view.findViewById(R.id.tvText);

        }

    }




}
