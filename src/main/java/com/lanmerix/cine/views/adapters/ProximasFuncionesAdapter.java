/*
 * Lists upcoming showings with time, movie name and room code, and starts a sale on tap through
 * FuncionesAdapter's shared helper, so the intent extras match those of the per-movie list.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Funcion;

import java.util.ArrayList;

/**
 * Today's coming showings with their movie; a tap starts the sale of that showing.
 */
public class ProximasFuncionesAdapter extends RecyclerView.Adapter<ProximasFuncionesAdapter.FuncionView> {
    private ArrayList<Funcion> mFunciones;

    public ProximasFuncionesAdapter(Context context, ArrayList<Funcion> funciones) {
        mFunciones = funciones;
    }

    /**
     * Replaces the list reference and rebinds every row. The list must not be null, because
     * getItemCount reads its size.
     */
    public void swap(ArrayList<Funcion> funciones) {
        mFunciones = funciones;
        notifyDataSetChanged();
    }

    @Override
    public FuncionView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FuncionView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proxima_funcion, parent, false));
    }

    @Override
    public void onBindViewHolder(FuncionView holder, int position) {
        Funcion funcion = mFunciones.get(position);
        holder.tvHora.setText(funcion.getHora());
        // Each showing must carry its movie, since the movie's name is read here.
        holder.tvNombre.setText(funcion.getPelicula().getNombre());
        // The room code fills the text_sala string resource.
        holder.tvSala.setText(holder.tvSala.getContext().getString(R.string.text_sala, funcion.getCodigoSala()));
    }

    @Override
    public int getItemCount() {
        return mFunciones.size();
    }

    public class FuncionView extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvHora, tvNombre, tvSala;

        FuncionView(View itemView) {
            super(itemView);
            tvHora = itemView.findViewById(R.id.tv_hora);
            tvNombre = itemView.findViewById(R.id.tv_nombre_pelicula);
            tvSala = itemView.findViewById(R.id.tv_sala);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes along the item at the holder's current position, read when the tap happens.
            FuncionesAdapter.abrirVenta(v, mFunciones.get(getAdapterPosition()));
        }
    }
}
