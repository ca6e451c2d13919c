package com.lanmerix.cine.support.candyAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row holder of the candy lists that binds one container. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Holders are recycled, so bind must set every view, not only the ones that differ from a
     * default.
     */
    public abstract void bind(T data);
}
