/*
 * Feeds a grid of seat cells, one per Butaca, colored by seat state and by whether the Compra
 * holds tickets for the seat's type. The constructor picks the label text size from the column
 * count. getView resolves each seat's type through getTipoButaca, then applies background colors
 * in precedence order. getView can change the Butaca objects it draws, assigning a type or marking
 * a seat not free, so the list passed in reflects these changes.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.TipoButaca;

import java.util.ArrayList;

/**
 * Clase adaptadora para los elementos de las butacas
 *
 */
public class ButacasAdapter extends BaseAdapter {
    /**
     * Static, so all adapter instances share it; each constructor replaces it with one from its
     * own context.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<TipoButaca> mTiposButacas;
    private Context mContext;
    private ArrayList<Butaca> mListButacas;
    private String[] abc = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private float textSize = 12;
    private Compra mCompra;

    public ButacasAdapter(Context context, ArrayList<Butaca> butacas, int columnas, ArrayList<TipoButaca> tiposButacas, Compra compra) {
        mContext = context;
        mListButacas = butacas;
        mTiposButacas = tiposButacas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Label size is 12 below 15 columns, 10 from 15 to 21 columns, and 7 from 22 on; for
        // example, 18 columns gives 10.
        if (columnas >= 15) {
            textSize = 10;
        }
        if (columnas >= 22) {
            textSize = 7;
        }
        mCompra = compra;
    }

    public int getCount() {
        return mListButacas.size();
    }

    public Object getItem(int i) {
        return mListButacas.get(i);
    }

    /**
     * The position doubles as the id.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup parent) {
        View butacaView = view;
        if (view == null) {
            butacaView = inflater.inflate(R.layout.item_butaca, null);
        }

        TextView butacaLabel = butacaView.findViewById(R.id.label_butaca);
        TextView tvName = butacaView.findViewById(R.id.tvName);
        Butaca butaca = mListButacas.get(i);


        int color = R.color.butaca_disponible_tarifa_1;

        int tipoButacaId;
        // A seat with no type (-1) gets the only available type when the purchase is not
        // multi-type, so the lookup below finds it.
        if (butaca.getTipoButacaId() == -1 && !mCompra.isMultipleType() && mTiposButacas.size() == 1) {
            tipoButacaId = mTiposButacas.get(0).getId();
            butaca.setTipoButacaId(tipoButacaId);
        }
        // Per-type coloring applies only without a general tariff. A known type uses its color
        // when the purchase holds tickets of that type, and shows occupied otherwise. An unknown
        // type also marks the seat not free.
        if (!mCompra.isGeneralTariff()) {
            TipoButaca tipoButaca = getTipoButaca(butaca.getTipoButacaId());
            if (tipoButaca != null) {
                if (mCompra.cantidadTotalPorTipoButaca(tipoButaca.getId()) > 0) {
                    color = tipoButaca.getColor();
                } else {
                    color = R.color.butaca_ocupada;
                }
            } else {
                butaca.setLibre(0);
                color = R.color.butaca_ocupada;
            }
        }

        // Clears any text left over from a recycled cell.
        butacaLabel.setText("");
        butacaLabel.setBackgroundColor(ContextCompat.getColor(mContext, color));

        // Precedence runs row or column indicator, then inactive, then occupied, then the color
        // chosen above. Selection is checked last and overrides all of them, indicators included.
        if (butaca.isButacaColumna() || butaca.isButacaFila()) {
            butacaLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_indicadora));
            butacaLabel.setTextColor(ContextCompat.getColor(mContext, R.color.butaca_indicadora_text));
            butacaLabel.setText(butaca.getLabel());
            butacaLabel.setTextSize(textSize);
        } else if (butaca.isInactiva()) {
            butacaLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_inactiva));
        } else if (!butaca.isLibre()) {
            butacaLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_ocupada));
        } else {
            butacaLabel.setBackgroundColor(ContextCompat.getColor(mContext, color));
        }

        if (butaca.isSeleccionada()) {
            butacaLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_seleccionada));
        }

        return butacaView;
    }

    /**
     * Funcion para obtener las letras del abecedario que hay en el arreglo
     *
     * @param index el indice de la letra
     * @return la letra correspondiente, o vacio si el indice es 0
     */
    private String getRowLetter(int index) {
        // Index 1 gives "A" and 26 gives "Z"; an index above 26 throws
        // ArrayIndexOutOfBoundsException.
        if (index != 0) {
            return abc[index - 1];
        } else {
            return "";
        }
    }

    /**
     * Linear search returning the first type with a matching id; a null list or no match gives
     * null.
     */
    private TipoButaca getTipoButaca(int tipoButacaId) {
        if (mTiposButacas != null) {
            for (TipoButaca tipo : mTiposButacas) {
                if (tipo.getId() == tipoButacaId) {
                    return tipo;
                }
            }
        }
        return null;
    }
}
