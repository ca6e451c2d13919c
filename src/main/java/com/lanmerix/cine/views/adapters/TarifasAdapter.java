/*
 * Shows each selected tariff with its description, its price and a quantity between +/- buttons. A
 * tap goes through sumar or restar, which move the quantity by the tariff's step via
 * cambiarCantidad and then tell the click listener. cambiarCantidad also reports the new count of
 * available seats to the notify listener, which owns that figure. The promotional subclass
 * overrides sumar and restar and reuses getPaso and cambiarCantidad.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.utils.MathTools;

import java.util.ArrayList;

/**
 * Tariff rows with +/- quantity. The tickets still available are shared by both tariff lists and
 * kept by the listener, so every row reads the current value.
 */
public class TarifasAdapter extends RecyclerView.Adapter<TarifasAdapter.TarifaView> {

    /**
     * Protected so the promotional subclass can read rows by position.
     */
    protected ArrayList<SeleccionTarifa> mSeleccionTarifas;
    protected ITarifasClick mListener;
    protected IPromoTarifasClick mPromoListener;
    protected INotifyAvailableTickets mNotifyListener;
    /**
     * True when there are several seat types, which adds the per-tariff seat limit to the check on
     * +.
     */
    private boolean multipleType;

    public interface INotifyAvailableTickets {
        void onNotifyAvailableTickets(int totalAvailableTickets);

        /**
         * Returns the seats still free across all tariffs; it is read again on every bind and
         * every change.
         */
        int getCantidadTotalButacas();
    }

    public TarifasAdapter(Context context, ArrayList<SeleccionTarifa> seleccionTarifas, int cantidadTotalButacas,
                          ITarifasClick listener, IPromoTarifasClick promoListener,
                          INotifyAvailableTickets notifyListener, boolean multipleType) {
        mSeleccionTarifas = seleccionTarifas;
        mListener = listener;
        mPromoListener = promoListener;
        mNotifyListener = notifyListener;
        this.multipleType = multipleType;
    }

    public ArrayList<SeleccionTarifa> getSeleccionTarifas() {
        return mSeleccionTarifas;
    }

    @NonNull
    @Override
    public TarifaView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TarifaView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tarifa, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TarifaView holder, int position) {
        final SeleccionTarifa seleccion = mSeleccionTarifas.get(position);
        Tarifa tarifa = seleccion.getTarifa();
        // The step drives the check on + below, which needs a whole step of free seats. With 2
        // seats free and a step of 3, + is off. With several seat types, quantity 2, step 2 and 4
        // seats for that tariff, + is on; at quantity 4 it turns off.
        final int paso = getPaso(tarifa);
        holder.tvDescripcion.setText(tarifa.getDescripcion());
        holder.tvPrecio.setText("$" + MathTools.format2f(tarifa.getPrecio()));
        holder.tvCantidad.setText(String.valueOf(seleccion.getCantidad()));
        // With several seat types each tariff also has a quota of its own.
        holder.btnMas.setEnabled(mNotifyListener.getCantidadTotalButacas() >= paso
                && (!multipleType || seleccion.getCantidad() + paso <= tarifa.getButacasDisponible()));
        holder.btnMenos.setEnabled(seleccion.getCantidad() > 0);
        holder.btnMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's current position rather than the bound one, because the
                // promotional subclass forwards that position to its listener.
                sumar(seleccion, holder.getAdapterPosition());
            }
        });
        holder.btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restar(seleccion);
            }
        });
    }

    /**
     * A tariff with a minimum quantity changes in steps of that minimum.
     */
    protected int getPaso(Tarifa tarifa) {
        // A minimum of 0 or 1 gives steps of 1, while a minimum of 3 moves the quantity through 0,
        // 3, 6.
        return Math.max(1, tarifa.getCantidadMinima());
    }

    /**
     * Changes the quantity before calling the listener, so the listener sees the updated
     * selection.
     */
    protected void sumar(SeleccionTarifa seleccion, int posicion) {
        cambiarCantidad(seleccion, getPaso(seleccion.getTarifa()));
        mListener.onClickModificarCantidad(true, seleccion);
    }

    protected void restar(SeleccionTarifa seleccion) {
        cambiarCantidad(seleccion, -getPaso(seleccion.getTarifa()));
        mListener.onClickModificarCantidad(false, seleccion);
    }

    protected void cambiarCantidad(SeleccionTarifa seleccion, int cantidad) {
        seleccion.setCantidad(seleccion.getCantidad() + cantidad);
        // A positive change takes seats from the pool and a negative one returns them: with 10
        // seats free, a step of 2 leaves 8, and taking it back restores 10.
        mNotifyListener.onNotifyAvailableTickets(mNotifyListener.getCantidadTotalButacas() - cantidad);
    }

    @Override
    public int getItemCount() {
        return mSeleccionTarifas.size();
    }

    static class TarifaView extends RecyclerView.ViewHolder {
        TextView tvDescripcion, tvPrecio, tvCantidad;
        View btnMas, btnMenos;

        TarifaView(View view) {
            super(view);
            tvDescripcion = view.findViewById(R.id.tv_descripcion);
            tvPrecio = view.findViewById(R.id.tv_precio);
            tvCantidad = view.findViewById(R.id.tv_cantidad);
            btnMas = view.findViewById(R.id.btn_mas);
            btnMenos = view.findViewById(R.id.btn_menos);
        }
    }
}
