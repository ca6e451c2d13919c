/*
 * Feeds the candy home's vertical list, where each element is a container shown as its own row. A
 * NewsContainer becomes the news row, and any other element is treated as a CategoryContainer row.
 * swapData replaces the list and works out the news item width from the screen. News clicks go to
 * the onTouch listener, and category clicks go to the IonTouchCategory listener given to the
 * constructor.
 */
package com.lanmerix.cine.fragments.candy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.category.CategoryAdapter;
import com.lanmerix.cine.fragments.candy.category.CategoryContainer;
import com.lanmerix.cine.fragments.candy.news.NewsContainer;
import com.lanmerix.cine.fragments.candy.news.NewsViewHolder;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;

import java.util.ArrayList;

/**
 * The candy home: one horizontal row per container, the news row and the categories row.
 */
public class CandyAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static int lastPosition;
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Elements must be NewsContainer or CategoryContainer, because each one is bound to the holder
     * type chosen for it.
     */
    private ArrayList<Comparable> listContainers = new ArrayList<>();
    private onTouch listener;
    private IonTouchCategory listenerCategory;
    /**
     * Pixel width of one news item, set by swapData and 0 until then.
     */
    private int widthItem;

    public interface onTouch {
        void newsClick(Item item);

        void onItemClick(Item item);
    }

    public interface IonTouchCategory extends CategoryAdapter.IonTouchCategory {
    }

    public CandyAdapter(onTouch listener, IonTouchCategory listenerCategory) {
        this.listener = listener;
        this.listenerCategory = listenerCategory;
    }

    /**
     * Must run before any row is created, because onCreateViewHolder reads widthItem. On a
     * 1080-pixel-wide screen each news item is 216 pixels.
     */
    public void swapData(Context context, ArrayList<Comparable> listContainers) {
        // Five news items fit across the screen.
        widthItem = context.getResources().getDisplayMetrics().widthPixels / 5;
        this.listContainers = listContainers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every element that is not a NewsContainer gets the category row.
        return listContainers.get(position) instanceof NewsContainer ? TYPE_NEWS : TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both row types inflate the same layout, and the holders use its root view as a
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_candy_row, parent, false);
        if (viewType == TYPE_NEWS) {
            return new NewsViewHolder(view, listener, widthItem);
        }
        // Each bind gives the row a new CategoryAdapter built from that container's categories and
        // companies.
        return new BaseViewHolder<CategoryContainer>(view) {
            @Override
            public void bind(CategoryContainer data) {
                ((RecyclerView) itemView).setAdapter(new CategoryAdapter(data.getListCategory(), data.getListCompanies(), listenerCategory));
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The warning is suppressed because BaseViewHolder is used raw here; the element's type
        // must match the holder made for its view type.
        holder.bind(listContainers.get(position));
    }

    @Override
    public int getItemCount() {
        return listContainers.size();
    }
}
