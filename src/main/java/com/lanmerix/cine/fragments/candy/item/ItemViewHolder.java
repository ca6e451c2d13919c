/*
 * One row of the outer candy list that holds a nested vertical list of items. Each bind creates a
 * fresh ItemAdapter from the container's items and companies with this holder as its listener. It
 * then scrolls the nested list to CandyAdapter.lastPosition, the static value onSnapPositionChange
 * writes whenever the snapped position changes.
 */
package com.lanmerix.cine.fragments.candy.item;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

public class ItemViewHolder extends BaseViewHolder<ItemContainer> implements View.OnClickListener, OnSnapPositionChangeListener, ItemAdapter.IonTouchItem {

    private Context context;
    private View view;
    private CustomTextView tvTitleCategory;
    private IonTouchItem listener;
    private RecyclerView rvItem;

    public ItemViewHolder(@NonNull View view) {
        super(view);
        this.view = view;
        context = view.getContext();
        rvItem = this.view.findViewById(R.id.rvItems);


    }

    @Override
    public void bind(ItemContainer data) {
        initRecycler(data);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is -1 while the holder is not bound to a position, and the click is
        // ignored then.
        if (getAdapterPosition() < 0) return;
    }

    @Override
    public void onSnapPositionChange(int position) {
        Log.e("Snap position ->", String.valueOf(position));
        // The position is kept in a static field, so every holder and the next bind read the same
        // value.
        CandyAdapter.lastPosition=position;
    }

    public interface IonTouchItem {
        void onCategoryClick(Item item);
    }

    private void initRecycler(ItemContainer container) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rvItem.setLayoutManager(linearLayoutManager);
        // getListItems sorts the container's list in place, selected items first, and the adapter
        // draws that same list object.
        ItemAdapter itemAdapter = new ItemAdapter(container.getListItems(),container.getListCompanies(),this);
        rvItem.setAdapter(itemAdapter);
        rvItem.setOnFlingListener(null);

        DividerItemDecoration itemDecor = new DividerItemDecoration(context, RecyclerView.VERTICAL, R.drawable.divider);
        // The divider is added on the first bind only, so a rebound holder keeps a single one.
        if (rvItem.getItemDecorationCount() == 0)
            rvItem.addItemDecoration(itemDecor);
        rvItem.setOnFlingListener(null);
        // Restores the shared last snap position on each bind.
        linearLayoutManager.scrollToPosition(CandyAdapter.lastPosition);
        Log.e("Position adapter ->", String.valueOf(getAdapterPosition()));

    }

    @Override
    public void onClickAdd(Item item) {

    }

    @Override
    public void onClickDelete(Item item) {

    }
}
