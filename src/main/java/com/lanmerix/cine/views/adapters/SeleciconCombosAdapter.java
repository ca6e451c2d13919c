/*
 * Shows a list of combo selections in a RecyclerView, each row with the combo's name, price,
 * image, grouped preferences, quantity, running total and one add or remove button. The list is
 * shared with the caller: swap refills it in place, and update copies quantity and products from
 * an incoming selection onto the entry with the same combo id before redrawing. Binding first
 * resets every view of the reused holder to a default and only then fills in what the combo
 * provides. Button clicks hand the row's selection to the ICombosClick listener, and the adapter
 * never changes a quantity on its own.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ICombosClick;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;

import org.apache.commons.lang.math.NumberUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Rows are driven by the exact list object the constructor receives, so changes made by swap and
 * update are visible to the caller and the reverse.
 */
public class SeleciconCombosAdapter extends RecyclerView.Adapter<SeleciconCombosAdapter.ComboView> {

    private ArrayList<SeleccionCombo> seleccionCombos;
    private Context mContext;
    private AQuery mAq;
    /**
     * The DecimalFormat pattern "#0.00" always prints two decimals and at least one integer digit,
     * e.g. 7.5 prints "7.50" and 0.5 prints "0.50".
     */
    private NumberFormat formatDouble;

    private ICombosClick mListener;

    public SeleciconCombosAdapter(Context context, ArrayList<SeleccionCombo> combos, ICombosClick mListener) {
        this.seleccionCombos = combos;
        this.mContext = context;
        this.mAq = new AQuery(mContext);
        formatDouble = new DecimalFormat("#0.00");
        this.mListener = mListener;
    }

    /**
     * The argument must be a different list object from the one held here, since clear runs before
     * addAll and would otherwise empty both.
     */
    public void swap(ArrayList<SeleccionCombo> combos) {
        this.seleccionCombos.clear();
        this.seleccionCombos.addAll(combos);
        notifyDataSetChanged();
    }

    /**
     * Matches entries by combo id and copies quantity and products onto every entry with that id,
     * redrawing all rows on each match. A null argument, or one with no inner combo, changes
     * nothing.
     */
    public void update(SeleccionCombo combo) {
        for (SeleccionCombo seleccionCombo : seleccionCombos) {
            if (seleccionCombo != null && combo != null && combo.getCombo() != null) {
                if (seleccionCombo.getCombo().getId() == combo.getCombo().getId()) {
                    seleccionCombo.setCantidad(combo.getCantidad());
                    seleccionCombo.setProductos(combo.getProductos());
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public ComboView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets layout params from the parent while RecyclerView
        // itself attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo, parent, false);
        return new ComboView(v);
    }

    @Override
    public void onBindViewHolder(ComboView holder, int position) {

        final SeleccionCombo seleccionCombo = seleccionCombos.get(position);
        Combo combo = seleccionCombo.getCombo();

        View backgroundImgCombo = holder.backgroundImgCombo;
        ImageView imgCombo = holder.imgCombo;
        TextView tvNombre = holder.tvNombre;
        TextView tvPrecio = holder.tvPrecio;
        TextView tvPreferencias = holder.tvPreferencias;
        TextView tvCantidad = holder.tvCantidad;
        TextView tvTotal = holder.tvTotal;
        CustomButton btnAgregar = holder.btnAgregar;
        CustomButton btnEliminar = holder.btnEliminar;

        // The color is used only for a combo, checked for null further down.
        final int color = combo != null ? ContextCompat.getColor(mContext, combo.getColorInt()) : 0;

        // Each view goes back to its default before the combo is read, because a reused holder
        // still shows the previous row. A null combo or an empty field therefore leaves these
        // defaults in place.
        tvNombre.setVisibility(View.VISIBLE);
        tvNombre.setText("");

        tvPrecio.setVisibility(View.VISIBLE);
        tvPrecio.setText("");

        imgCombo.setImageResource(android.R.color.transparent);
        imgCombo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        tvPreferencias.setText("");
        tvPreferencias.setVisibility(View.GONE);

        tvCantidad.setText("0");
        // Padding values here are raw pixels, not dp.
        tvCantidad.setPadding(5,2,5,2);

        String strTotal = mContext.getResources().getString(R.string.text_combo_total);
        tvTotal.setText(strTotal + " $0.00");

        btnAgregar.setVisibility(View.VISIBLE);
        btnAgregar.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

        btnEliminar.setVisibility(View.GONE);
        btnEliminar.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

        if (combo != null) {

            if (combo.getNombre() != null && !combo.getNombre().isEmpty()) {
                tvNombre.setText(combo.getNombre());
            } else {
                tvNombre.setVisibility(View.GONE);
            }

            // An unparsable price is logged and shown as zero: "45.5" shows "$45.50", "abc" shows
            // "$0.00", and an empty or null price hides the view.
            if (combo.getPrecio() != null && !combo.getPrecio().isEmpty()) {
                String formato = "";

                try {
                    Double aux = Double.parseDouble(combo.getPrecio());
                    formato = formatDouble.format(aux);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Double aux = 0.0;
                    formato = formatDouble.format(aux);
                }
                tvPrecio.setText("$" + formato);
            } else {
                tvPrecio.setVisibility(View.GONE);
            }

            String imagen = combo.getImagen();
            if (imagen != null && !imagen.isEmpty()) {
                imgCombo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    // AQuery loads the URL with memory and file caching on, a target width of 200
                    // and the placeholder as fallback, showing the progress drawable meanwhile.
                    // The catch only covers exceptions thrown by this call itself.
                    mAq.id(imgCombo).progress(R.drawable.progress_drawable).image(imagen, true, true, 200, R.drawable.placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                    imgCombo.setImageResource(R.drawable.placeholder);
                }
            }

            backgroundImgCombo.setBackgroundColor(color);

            // getPreferenciasAgrupadas must not return null, because isEmpty is called on its
            // result directly.
            String preferencias = seleccionCombo.getPreferenciasAgrupadas();
            if (!preferencias.isEmpty()) {
                tvPreferencias.setVisibility(View.VISIBLE);
                tvPreferencias.setText(preferencias);
            } else {
                tvPreferencias.setText("");
                tvPreferencias.setVisibility(View.GONE);
            }

            tvCantidad.setText(String.valueOf(seleccionCombo.getCantidad()));

            // Below 1 the add button shows and the total keeps its "$0.00" default. From 1 upward
            // the remove button replaces it and the total is computed.
            if (seleccionCombo.getCantidad() < 1) {
                btnAgregar.setVisibility(View.VISIBLE);
                btnEliminar.setVisibility(View.GONE);
            } else {
                btnAgregar.setVisibility(View.GONE);
                btnEliminar.setVisibility(View.VISIBLE);

                // A missing or unparsable price counts as 0, as above; e.g. 3 x "45.5" shows
                // total $136.50.
                Double dTotal = seleccionCombo.getCantidad() * NumberUtils.toDouble(combo.getPrecio());
                tvTotal.setText(strTotal + " $" + formatDouble.format(dTotal));
            }

            // Clicks pass this row's selection to the listener without changing it, so a new
            // quantity only appears after update or swap.
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickAgregar(seleccionCombo);
                }
            });

            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickEliminar(seleccionCombo);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return seleccionCombos.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding never calls findViewById.
     */
    public class ComboView extends RecyclerView.ViewHolder {

        public View backgroundImgCombo;
        public ImageView imgCombo;
        public TextView tvNombre;
        public TextView tvPrecio;
        public TextView tvPreferencias;
        public TextView tvCantidad;
        public TextView tvTotal;
        public CustomButton btnAgregar;
        public CustomButton btnEliminar;

        public ComboView(View itemView) {
            super(itemView);

            backgroundImgCombo = itemView.findViewById(R.id.layout_color);
            imgCombo = itemView.findViewById(R.id.img_combo);
            tvNombre = itemView.findViewById(R.id.tv_nombre);
            tvPrecio = itemView.findViewById(R.id.tv_precio);
            tvPreferencias = itemView.findViewById(R.id.tv_preferencias);
            tvCantidad = itemView.findViewById(R.id.tv_cantidad);
            tvTotal = itemView.findViewById(R.id.tv_total);
            btnAgregar = itemView.findViewById(R.id.btn_agregar);
            btnEliminar = itemView.findViewById(R.id.btn_eliminar);
        }
    }
}
