/*
 * Binds movies into poster cards with the name and a presale label, and opens the detail screen
 * for the tapped movie. The poster URL is the first entry of the movie's image list, which is
 * stored as a JSON array string, and images load through AQuery.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.DetallesPeliculaActivity;
import com.lanmerix.cine.models.Pelicula;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Poster grid of the movies, with the presale mark; a tap opens the movie's details.
 */
public class PeliculasAdapter extends RecyclerView.Adapter<PeliculasAdapter.PeliculaView> {
    private ArrayList<Pelicula> mPeliculas;
    private AQuery mAq;

    public PeliculasAdapter(Context context, ArrayList<Pelicula> peliculas) {
        mPeliculas = peliculas;
        mAq = new AQuery(context);
    }

    /**
     * Swaps in the new list reference and rebinds every row.
     */
    public void swap(ArrayList<Pelicula> peliculas) {
        mPeliculas = peliculas;
        notifyDataSetChanged();
    }

    @Override
    public PeliculaView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PeliculaView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pelicula, parent, false));
    }

    @Override
    public void onBindViewHolder(PeliculaView holder, int position) {
        Pelicula pelicula = mPeliculas.get(position);
        holder.tvNombre.setText(pelicula.getNombre());
        // Uses GONE rather than INVISIBLE, so cards without presale leave no space for the label.
        holder.tvPreventa.setVisibility(pelicula.isPreventa() ? View.VISIBLE : View.GONE);
        // Any failure falls back to the placeholder drawable, for example a string that won't
        // parse, an empty array or an entry with no url.
        try {
            String url = new JSONArray(pelicula.getImagenes()).getJSONObject(0).getString("url");
            // Loads the image with memory and file caching at a target width of 200, and shows the
            // placeholder if the load fails.
            mAq.id(holder.imgPoster).image(url, true, true, 200, R.drawable.placeholder);
        } catch (Exception e) {
            holder.imgPoster.setImageResource(R.drawable.placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return mPeliculas.size();
    }

    public class PeliculaView extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgPoster;
        TextView tvNombre, tvPreventa;

        PeliculaView(View itemView) {
            super(itemView);
            imgPoster = itemView.findViewById(R.id.img_poster_pelicula);
            tvNombre = itemView.findViewById(R.id.tv_nombre_pelicula);
            tvPreventa = itemView.findViewById(R.id.tv_preventa);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), DetallesPeliculaActivity.class);
            // Passes only the movie code, as the extra cod_pelicula, taken from the holder's
            // current position when the tap happens.
            intent.putExtra("cod_pelicula", mPeliculas.get(getAdapterPosition()).getCodigo());
            v.getContext().startActivity(intent);
        }
    }
}
