/*
 * Shows one movie's showings as rows of time and room code, and turns a tap on a row into the
 * start of a sale. The static abrirVenta helper builds the intent for the sale screen and is
 * shared with ProximasFuncionesAdapter, so both lists open a sale the same way.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

/**
 * One movie's showings of one date; a tap starts the sale of that showing.
 */
public class FuncionesAdapter extends RecyclerView.Adapter<FuncionesAdapter.FuncionView> {
    private ArrayList<Funcion> mFunciones;

    public FuncionesAdapter(Context context, ArrayList<Funcion> funciones, Pelicula pelicula) {
        mFunciones = funciones;
    }

    @Override
    public FuncionView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FuncionView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funcion, parent, false));
    }

    @Override
    public void onBindViewHolder(FuncionView holder, int position) {
        Funcion funcion = mFunciones.get(position);
        holder.tvHora.setText(funcion.getHora());
        holder.tvSala.setText(holder.tvSala.getContext().getString(R.string.text_sala, funcion.getCodigoSala()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the showings arrive.
        return mFunciones == null ? 0 : mFunciones.size();
    }

    /**
     * Puts the movie code and the showing's web id in the extras cod_pelicula and cod_funcion,
     * then starts the activity from the context of the tapped view.
     */
    static void abrirVenta(View v, Funcion funcion) {
        Intent intent = new Intent(v.getContext(), VentaActivity.class);
        intent.putExtra("cod_pelicula", funcion.getCodigoPelicula());
        intent.putExtra("cod_funcion", funcion.getIdWeb());
        v.getContext().startActivity(intent);
    }

    public class FuncionView extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvHora, tvSala;

        FuncionView(View itemView) {
            super(itemView);
            tvHora = itemView.findViewById(R.id.tv_hora);
            tvSala = itemView.findViewById(R.id.tv_sala);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the holder's current position when the tap happens, instead of keeping the
            // position it was bound at.
            abrirVenta(v, mFunciones.get(getAdapterPosition()));
        }
    }
}
