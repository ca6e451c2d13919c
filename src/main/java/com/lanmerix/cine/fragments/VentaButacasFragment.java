/*
 * Lets the user pick one seat per ticket on the room's seat map during a sale. Before the view is
 * built, the host passes in the purchase with setData and the complex configuration with
 * setComplexConfig. onActivityCreated wires up the grid and the continue button and requests the
 * seat map, and the callback sizes the grid and fills it. Taps add or remove seats on the Compra.
 * Continuing writes the seat labels and price arrays into it, then hands over to the candy step or
 * the purchase detail.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ISyncButacas;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.views.adapters.ButacasAdapter;

import java.util.ArrayList;

/**
 * Seat step: one seat per ticket is chosen on the room's map, then the sale goes on to the candy
 * store or to the purchase detail.
 */
public class VentaButacasFragment extends BaseFragment implements ISyncButacas {

    /**
     * Seat choices are recorded on this Compra, not in the fragment.
     */
    private Compra mCompra;
    private ComplexConfiguration mComplexConfig;
    /**
     * Set only in onResponseButacas; the grid's click handler looks seats up in it by position.
     */
    private ArrayList<Butaca> mButacas;
    private ButacasAdapter mAdapter;
    private GridView mGvButacas;
    private TextView mTvElegidas;

    public void setData(Compra compra) {
        mCompra = compra;
    }

    public void setComplexConfig(ComplexConfiguration complexConfig) {
        mComplexConfig = complexConfig;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dark theme is used unless the stored setting says otherwise.
        int theme = ApplicationData.getThemeDark(getContext()) ? R.style.DarkTheme : R.style.LightTheme;
        return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), theme)).inflate(R.layout.venta_butacas, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvElegidas = getView().findViewById(R.id.tv_butacas_elegidas);
        mGvButacas = getView().findViewById(R.id.gv_butacas);
        mGvButacas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickButaca(mButacas.get(position));
            }
        });
        getView().findViewById(R.id.btn_continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContinuar();
            }
        });
        // mCompra must already be set through setData, because its complex and showing codes are
        // read here.
        new SyncUtils(getActivity()).getButacas(mCompra.getIdComplejo(), mCompra.getCodigoFuncion(), this);
    }

    @Override
    public void onResponseButacas(boolean success, ButacasResponse response) {
        // With a failed call or a null seat list the sale cannot go on, so the activity is closed.
        if (!success || response.getButacas() == null) {
            Toast.makeText(getContext(), R.string.msg_error_venta_tarifas, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        mButacas = response.getButacas();
        // The map comes row by row, so the columns are the cells of the first row.
        int columnas = 0;
        // Counts every seat that shares the first seat's fila. Example: a first row of 12 cells
        // gives 12 columns, so the grid lays the map out 12 seats per line.
        for (Butaca butaca : mButacas) {
            if (butaca.getFila() == mButacas.get(0).getFila()) {
                columnas++;
            }
        }
        mGvButacas.setNumColumns(columnas);
        // The adapter gets the Compra and the ticket types so it can draw each seat's state.
        mAdapter = new ButacasAdapter(getActivity(), mButacas, columnas, mCompra.getTiposButacas(), mCompra);
        mGvButacas.setAdapter(mAdapter);
        // Shows the starting count, for example 0 chosen of 4 tickets.
        setElegidas();
    }

    private void onClickButaca(Butaca butaca) {
        // A selected seat is always released. An unselected one is taken only if it is free, not
        // inactive, and neither isButacaFila nor isButacaColumna.
        if (butaca.isSeleccionada()) {
            mCompra.eliminarButacaSeleccionada(butaca);
        } else if (butaca.isLibre() && !butaca.isInactiva() && !butaca.isButacaFila() && !butaca.isButacaColumna()
                && !mCompra.agregarButaca(butaca)) {
            // Reached only when agregarButaca returns false after the earlier checks pass.
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.venta_butacas_completas, getActivity(), getView(), getContext()).showFragmentTop();
        }
        // Redraws the whole grid so the tapped seat's new state shows.
        mAdapter.notifyDataSetChanged();
        setElegidas();
    }

    private void setElegidas() {
        mTvElegidas.setText(getString(R.string.venta_butacas_elegidas, mCompra.getButacasSeleccionadas().size(), mCompra.cantidadTotalEntradas()));
    }

    private void onClickContinuar() {
        // Continuing needs as many chosen seats as tickets; with fewer, a prompt is shown and the
        // screen stays.
        if (mCompra.getButacasSeleccionadas().size() < mCompra.cantidadTotalEntradas()) {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.venta_elegir_butacas, getActivity(), getView(), getContext()).showFragmentTop();
            return;
        }
        ArrayList<String> butacas = new ArrayList<>();
        for (Butaca butaca : mCompra.getButacasSeleccionadas()) {
            butacas.add(butaca.getLabel());
        }
        // The labels are joined with commas, so labels A and B become "A,B".
        mCompra.setArrayButacas(TextUtils.join(",", butacas));
        // The price arrays are computed once the seats are fixed, before either next step, so both
        // paths receive them.
        mCompra.calcularArraysCantidadYTarifas();
        mCompra.calcularArraysCantidadYPromoTarifas();
        // With combos the candy screen takes the purchase. Otherwise the candy arrays are computed
        // here before going to the detail.
        if (mCompra.vendeCombos()) {
            ((VentaActivity) getActivity()).irVentaCandy(mCompra);
            return;
        }
        mCompra.calcularArraysCandy();
        // Passes on the configuration set earlier through setComplexConfig.
        returnBuyDetails(getActivity(), mCompra, mComplexConfig);
    }
}
