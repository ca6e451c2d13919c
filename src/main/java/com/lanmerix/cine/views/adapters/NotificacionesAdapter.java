/*
 * Lists push messages in item_mensaje rows, keeping the full list and a filtered copy, and the
 * rows show the copy. Filtering rebuilds the copy from the full list. A left or right swipe
 * removes the message from both lists. A tap forwards the message to the host, which must also
 * implement INotificationClick.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.interfaces.IDismissibleCollectionHost;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

/**
 * The received notifications, filtered by a lowercase text; a sideways swipe dismisses one, and
 * the host hears when none is left.
 */
public class NotificacionesAdapter extends RecyclerView.Adapter<AnunciosAdapter.AnuncioView> {
    /**
     * This is the caller's list itself, so swipe removals also change it.
     */
    private ArrayList<PushMessage> mMessages;
    /**
     * Holds the rows on screen. RecyclerView positions index this list, never mMessages.
     */
    private ArrayList<PushMessage> mShown;
    private IDismissibleCollectionHost mHost;

    public interface INotificationClick {
        void onNotificationClick(PushMessage message);
    }

    public NotificacionesAdapter(Context context, ArrayList<PushMessage> messages, ArrayList<Pelicula> peliculas, IDismissibleCollectionHost host) {
        mMessages = messages;
        mShown = new ArrayList<>(messages);
        mHost = host;
    }

    /**
     * Matches against the lowercased title and text joined by a space, but uses the filter as
     * given, so the filter must already be lowercase: mundo matches Hola Mundo, while Mundo
     * matches nothing.
     */
    public void applyFilter(String filtro) {
        mShown.clear();
        for (PushMessage message : mMessages)
            if ((message.getTitulo() + " " + message.getTexto()).toLowerCase().contains(filtro))
                mShown.add(message);
        notifyDataSetChanged();
    }

    public void deleteFilter() {
        mShown = new ArrayList<>(mMessages);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Dragging is off, since there are no drag flags and onMove refuses every move; only
        // horizontal swipes are handled.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
                int position = vh.getAdapterPosition();
                // Removes the message by position from the shown list, then removes that same
                // object from the full list, so a swipe under a filter deletes the right message.
                mMessages.remove(mShown.remove(position));
                notifyItemRemoved(position);
                // The host hears only when the full list is empty, not when a filter hides every
                // message.
                if (mMessages.isEmpty())
                    mHost.onEmptyList();
            }
        }).attachToRecyclerView(recyclerView);
    }

    @Override
    public AnunciosAdapter.AnuncioView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnunciosAdapter.AnuncioView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mensaje, parent, false));
    }

    @Override
    public void onBindViewHolder(AnunciosAdapter.AnuncioView holder, int position) {
        holder.tvTitulo.setText(mShown.get(position).getTitulo());
        holder.tvTexto.setText(mShown.get(position).getTexto());
        final PushMessage message = mShown.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((INotificationClick) mHost).onNotificationClick(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShown.size();
    }
}
