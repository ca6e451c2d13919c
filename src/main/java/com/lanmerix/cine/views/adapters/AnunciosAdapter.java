/*
 * Binds a list of announcements into RecyclerView rows inflated from item_mensaje, showing each
 * one's title and description. The view holder is static and package-visible, so
 * NotificacionesAdapter reuses it for the same layout.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.models.Anuncio;

import java.util.ArrayList;

/**
 * The complex's announcements: title and text.
 */
public class AnunciosAdapter extends RecyclerView.Adapter<AnunciosAdapter.AnuncioView> {
    private ArrayList<Anuncio> mAnuncios;

    public AnunciosAdapter(ArrayList<Anuncio> anuncios, Context context, MainActivity activity) {
        mAnuncios = anuncios;
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row, because no
     * per-item change is worked out.
     */
    public void swap(ArrayList<Anuncio> anuncios) {
        mAnuncios = anuncios;
        notifyDataSetChanged();
    }

    @Override
    public AnuncioView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnuncioView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mensaje, parent, false));
    }

    @Override
    public void onBindViewHolder(AnuncioView holder, int position) {
        holder.tvTitulo.setText(mAnuncios.get(position).getTitulo());
        holder.tvTexto.setText(mAnuncios.get(position).getDescripcion());
    }

    @Override
    public int getItemCount() {
        return mAnuncios.size();
    }

    /**
     * Finds the two text views once per inflated row, so binding only has to set text.
     */
    static class AnuncioView extends RecyclerView.ViewHolder {
        TextView tvTitulo, tvTexto;

        AnuncioView(View itemView) {
            super(itemView);
            tvTitulo = itemView.findViewById(R.id.tv_titulo);
            tvTexto = itemView.findViewById(R.id.tv_texto);
        }
    }
}
