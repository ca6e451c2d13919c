/*
 * Binds the candy home's news row. Each bind puts a new NewsAdapter over the container's items
 * into the row's RecyclerView, with this holder as its click listener and widthItem as the item
 * size. Clicks from that adapter are passed on to the CandyAdapter.onTouch listener.
 */
package com.lanmerix.cine.fragments.candy.news;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;

/**
 * The news row of the candy home; it lives here because NewsAdapter's listener is package-private.
 */
public class NewsViewHolder extends BaseViewHolder<NewsContainer> implements NewsAdapter.onTouch {

    private CandyAdapter.onTouch listener;
    private int widthItem;

    public NewsViewHolder(View view, CandyAdapter.onTouch listener, int widthItem) {
        super(view);
        this.listener = listener;
        this.widthItem = widthItem;
    }

    @Override
    public void bind(NewsContainer data) {
        ((RecyclerView) itemView).setAdapter(new NewsAdapter(data.getListItems(), this, widthItem));
    }

    @Override
    public void newsClick(Item item) {
        // Only news clicks are forwarded from this row.
        listener.newsClick(item);
    }
}
