/*
 * Lets the buyer pick snack combos during a ticket purchase or a snack-only purchase, keeps the
 * running totals in the shared Compra, and passes the purchase on to the payment detail screen.
 * After the activity is created it shows a refresh spinner and asks SyncUtils for the complex's
 * combos. onResponseCombos then starts an empty selection list and builds the list, the totals and
 * a countdown of about three minutes. Row actions come back through onClickAgregar and
 * onClickEliminar, and updateCombo writes new quantities and recomputes the totals. A timeout or a
 * back press goes through salir, and the confirm button stores the selection, updates the presale
 * record and starts BuyDetailActivity. setData must be called before the first sync, because a
 * null Compra shows the error view instead of loading.
 */
package com.lanmerix.cine.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ICombosClick;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.views.adapters.SeleciconCombosAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Acts as the back-press handler, the receiver of combo sync results and the receiver of add and
 * remove clicks from the adapter rows.
 */
public class VentaCandyFragment extends Fragment implements OnBackPressedListener, ISyncCombos, ICombosClick {

    private CustomButton mBtnConfirmar; // Botón para continuar
    private RecyclerView mRvCombos;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mParentLayout;
    private CountDownTimer mTimer; // contador de tiempo para salir
    private TextView mTvTotalCandy, mTvTotalCompra; // totales de candy y de la compra
    private TextView mTvTimer; // tiempo en el contador
    private TextView mTvError; // mensaje de error en caso de presentarse
    private SeleciconCombosAdapter mAdapter;
    private Activity activity;
    private NestedScrollView mView;
    /**
     * Set in onActivityCreated; it gives every amount two decimals, so 12.5 prints as "12.50".
     */
    private NumberFormat formatDouble = null;
    private AQuery mAq = null;

    // datos
    private Compra mCompra;
    /**
     * Not read here; it is only passed on to BuyDetailActivity as its own extra.
     */
    private ComplexConfiguration mComplexConfig;
    private CombosResponse mCombosResponse;
    /**
     * Null until the first successful sync, and replaced by a new empty list on each later one.
     * The adapter shares this same list object, and confirming stores it in the Compra.
     */
    private ArrayList<SeleccionCombo> seleccionCombos;

    // eventos de analítica
    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * Registered on the application context in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private MemoryBoss mMemoryBoss;
    private Context mContext;
    private final String TAG = "Ventacandy";
    /**
     * Analytics label sent when moving on to the payment screen.
     */
    private final String TAG_TRANSITIONS_PAY = "VentaButacas a BuyDetails";

    //Interface
    public interface IRefreshData {
        /**
         * Called on pull-to-refresh with no null check, so setRefreshData must be called before
         * the user can pull.
         */
        void onSynchronize();
    }

    /**
     * Used only in snack-only mode: one method opens a combo's preferences, the other leaves this
     * screen.
     */
    public interface ICandyOnlySell {
        void onGoToPreferenciasCombo(Compra compra, SeleccionCombo comboSeleccion);

        void onReturnItemPelicula();
    }

    private IRefreshData mListenerRefreshData;
    private ICandyOnlySell mListenerCandy;
    /**
     * Switches add clicks, exit and confirm to the snack-only path.
     */
    private boolean buyOnlycandy = false;

    public void setRefreshData(IRefreshData mListenerRefreshData) {
        this.mListenerRefreshData = mListenerRefreshData;
    }

    /**
     * Registering this listener is also what turns on snack-only mode, and nothing here turns it
     * back off.
     */
    public void setBuyOnlycandy(ICandyOnlySell mListenerCandy) {
        this.mListenerCandy = mListenerCandy;
        buyOnlycandy = true;
    }

    public void setData(Compra compra) {
        this.mCompra = compra;
    }

    public void setComplexConfig(ComplexConfiguration complexConfig) {
        this.mComplexConfig = complexConfig;
    }

    /**
     * Copies the quantity and products onto every entry whose combo id matches, and refreshes that
     * row. It needs seleccionCombos to be non-null, so a successful sync must come first.
     */
    public void updateCombo(SeleccionCombo seleccionCombo) {
        for (SeleccionCombo s : seleccionCombos) {
            if (s != null && seleccionCombo != null && seleccionCombo.getCombo() != null) {
                if (s.getCombo().getId() == seleccionCombo.getCombo().getId()) {
                    s.setCantidad(seleccionCombo.getCantidad());
                    s.setProductos(seleccionCombo.getProductos());

                    if (mAdapter != null)
                        mAdapter.update(s);
                }
            }
        }
        // Runs even when no entry matched, so the shown amounts always follow the list's current
        // state.
        updateTotales();
    }

    /**
     * FRAGMENT RELATED METHODS
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // Inflates the same layout under the dark or the light style, chosen by the stored theme
        // preference.
        return ApplicationData.getThemeDark(mContext) ? inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.venta_candy, container, false)
                : inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.venta_candy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        activity = getActivity();

        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(mContext);
        // Undone in onDestroyView; the two calls must stay paired.
        mContext.registerComponentCallbacks(mMemoryBoss);

        mCinexoCorpActivity = ((CinexoCorpActivity) getActivity().getApplication());
        mCinexoCorpActivity.eventInitCandy();

        mParentLayout = getView().findViewById(R.id.candy_parent_layout);
        mView = getView().findViewById(R.id.view_contenido);
        mTvError = getView().findViewById(R.id.tv_error_carga_datos);
        mAq = new AQuery(getActivity());

        formatDouble = new DecimalFormat("#0.00");

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_candy);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Pull-to-refresh starts disabled and is enabled only after a failed load, so pulling acts
        // as a retry.
        mSwipeRefreshLayout.setEnabled(false);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Ejecutar llamado para obtener datos y mostrar progress Bar
                        mListenerRefreshData.onSynchronize();
                        // A pull first tells the host to resynchronize, then fetches the combos
                        // again.
                        syncCombos();
                    }
                }
        );

        /**
         * Showing Swipe Refresh animation on activity create
         */
        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         // Posted to the view's queue so the spinner starts once
                                         // the view is laid out; then the first fetch begins.
                                         mSwipeRefreshLayout.setRefreshing(true);
                                         syncCombos();
                                     }
                                 }
        );
    }

    /**
     * @function syncCombos
     * @descripcion Función usada para obtener los datos de los combos del complejo
     */
    private void syncCombos() {

        // se revisa si hay info y si hay conexión a internet
        if (mCompra != null && InternetUtils.connected(getActivity())) {
            // The content stays hidden while loading; setupUI shows it again.
            mView.setVisibility(View.GONE);
            SyncUtils sync = new SyncUtils(getActivity());
            // The result arrives in onResponseCombos, since this fragment is passed as the
            // callback.
            sync.getCombos(mCompra.getIdComplejo(), this);
        } else {
            // A missing Compra and a missing connection both end here with the same sync error
            // text.
            mCinexoCorpActivity.eventWithoutInternetChairs();

            mTvError.setText(getResources().getString(R.string.msg_error_al_sincronizar));

            mView.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * @function onResponseCombos
     * @descripcion Función llamada al obtener la respuesta de la petición "Combos del complejo"
     */
    @Override
    public void onResponseCombos(boolean isSuccess, CombosResponse _resp) {
        // The spinner stops whether the response succeeded or failed.
        mSwipeRefreshLayout.setRefreshing(false);

        if (isSuccess && _resp != null) {
            mCombosResponse = _resp;

            // Each successful response starts a new empty selection, so earlier choices are
            // dropped before the list is rebuilt.
            createSeleccionCombos();
            setupUI();
        } else {
            mCinexoCorpActivity.eventWithoutInternetChairs();

            // A failed response uses a different message from the offline case, and pulling stays
            // available to retry.
            mTvError.setText(mContext.getString(R.string.msg_error_venta_tarifas));
            mTvError.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }


    /**
     * @function setupUI
     * @descripcion Función usada para cargar la UI con los datos necesarios
     */
    private void setupUI() {
        // The views are looked up only while the fragment is attached; the steps after this block
        // run even when it is skipped.
        if (getView() != null && getActivity() != null && isAdded()) {
            // Lista candies
            mTvTimer = getView().findViewById(R.id.tv_timer);

            mTvTotalCandy = getView().findViewById(R.id.tv_total_candy);
            mTvTotalCompra = getView().findViewById(R.id.tv_total_compra);

            // With a fresh empty list the candy total is 0, so the purchase total equals the
            // ticket total.
            updateTotales();

            mTvTotalCandy.requestFocus();

            mRvCombos = getView().findViewById(R.id.rv_combos);
            mRvCombos.setFocusable(false);
            mRvCombos.setItemAnimator(new SlideInUpAnimator());
            mRvCombos.setHasFixedSize(true);

            // no scroll recycler view
            mRvCombos.setNestedScrollingEnabled(false);

            // The adapter gets the same list that updateCombo and the totals read, and row clicks
            // come back through ICombosClick. Scrolling is left to the outer NestedScrollView.
            mAdapter = new SeleciconCombosAdapter(getActivity(), seleccionCombos, this);
            mRvCombos.setAdapter(mAdapter);

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.divider);
            mRvCombos.addItemDecoration(itemDecoration);
            mRvCombos.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Botón para continuar en la app
            mBtnConfirmar = getView().findViewById(R.id.btn_confirmar);

            mBtnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickConfirmar();
                }
            });
        }

        // Scrolls the screen down one second after loading.
        scrollToBottom();

        // Contador para tiempo de espera
        if (isVisible()) {
            // The countdown starts only while the fragment is visible, so a load that finishes
            // while the fragment is hidden leaves no timer running.
            setTimer();
        }

        mTvError.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * @function scrollToBottom
     * @descripcion Función usada para mostrar el scroll hacia abajo con un retardo
     */
    private void scrollToBottom() {
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Animates scrollY over one second up to mView.getBottom(), the view's bottom edge
                // in its parent's coordinates.
                ObjectAnimator anim = ObjectAnimator.ofInt(mView, "scrollY", mView.getBottom());
                anim.setDuration(1000);
                anim.start();
            }
        }, 1000);
    }

    /**
     * @function updateTotales
     * @descripcion Función usada para mostrar el total de las entradas + candy
     */
    private void updateTotales() {
        // Sums quantity times price. For example, two combos at "45.50" and one at "30" give
        // 2*45.5 + 1*30 = 121.00.
        double total = 0;
        if (seleccionCombos != null) {
            for (SeleccionCombo s : seleccionCombos) {
                double precioCombo = 0;
                try {
                    if (s.getCombo() != null && s.getCombo().getPrecio() != null) {
                        // Prices are stored as text; a null price or a parse failure counts as 0
                        // for that entry.
                        precioCombo = Double.parseDouble(s.getCombo().getPrecio());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    precioCombo = 0;
                }

                total = total + (s.getCantidad() * precioCombo);
            }
        }
        String totalMsg = getResources().getString(R.string.text_total_candy) + " $" + formatDouble.format(total);
        // The candy total is written into the Compra before display; confirm and the snack-only
        // check read it from there.
        mCompra.setTotalCandy(total);
        mTvTotalCandy.setText(totalMsg);

        // The grand total is the Compra's ticket total plus candy, e.g. 150 + 121 shows "$271.00".
        totalMsg = "$" + formatDouble.format(mCompra.getTotal() + total);
        mTvTotalCompra.setText(totalMsg);
    }

    /**
     * @function createSeleccionCombos
     * @descripcion Función usada para crear una lista vacía de combos seleccionados
     */
    private void createSeleccionCombos() {
        seleccionCombos = new ArrayList<>();
    }

    /**
     * @function setTimer
     * @descripcion Función usada para crear e iniciar el temporizador de espera
     */
    private void setTimer() {
        // Runs for 181 seconds, so the first tick shows about 03:00 rather than jumping to 02:59.
        // Ticks come every second. A refresh replaces the running timer, so the old one is
        // stopped first.
        if (mTimer != null) mTimer.cancel();
        // The value passed to onTick is the remaining time in milliseconds.
        mTimer = new CountDownTimer(181 * 1000, 1000) {
            @Override
            public void onTick(long time) {
                try {
                    // Splits the remaining time, e.g. 179500 ms gives 179 s, which is 2 minutes
                    // and 59 seconds, shown as "02:59".
                    long mins = (((time / 1000) / 60));
                    long seconds = ((time / 1000) % 60);

                    String strMins, strSeconds;

                    // Pads with a zero to two digits, so 5 minutes shows as "05".
                    if (mins < 10)
                        strMins = ("0") + String.valueOf(mins);
                    else
                        strMins = String.valueOf(mins);

                    if (seconds < 10)
                        strSeconds = ("0") + String.valueOf(seconds);
                    else
                        strSeconds = String.valueOf(seconds);


                    if (strMins != null && strSeconds != null && mTvTimer != null) {
                        mTvTimer.setText(String.valueOf(strMins + ":" + strSeconds));
                        // Below 15 seconds in the last minute the alert background is shown; every
                        // tick sets one background or the other.
                        if (mins == 0 && seconds < 15) {
                            // Validación para poner fondo de alerta dependiendo de tiempo
                            mTvTimer.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer_alert));
                        } else {
                            mTvTimer.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer));
                        }

                        // Padding is set again after each background change, since a new
                        // background drawable can change the view's padding.
                        mTvTimer.setPadding(5, 2, 5, 2);
                    }
                } catch (Exception e) {
                    // An exception in one tick is printed, and the countdown goes on to the next
                    // tick.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // On timeout, logs the event and then leaves the screen the same way a back press
                // does.
                mCinexoCorpActivity.eventFinishTimeChairs();
                salir();
            }
        };

        mTimer.start();
    }

    /**
     * @function salir
     * @descripcion Función para validar las condiciones para salir del activity
     */
    private void salir() {
        // Does nothing unless the fragment is attached and visible.
        if (isAdded() && getActivity() != null) {
            if (isVisible()) {
                if (mTimer != null) {
                    mTimer.cancel();
                }

                // In snack-only mode the host listener decides where to go.
                if (buyOnlycandy) {
                    mListenerCandy.onReturnItemPelicula();
                } else {
                    // In the ticket flow, VentaActivity is reopened for the same film and
                    // showtime, and the current activity is finished.
                    Intent ventaActivityIntent = new Intent(getActivity().getApplicationContext(), VentaActivity.class); //Send to Venta - Activity
                    ventaActivityIntent.putExtra("cod_pelicula", mCompra.getCodigoPelicula());
                    ventaActivityIntent.putExtra("cod_funcion", mCompra.getCodigoFuncion());
                    getActivity().startActivity(ventaActivityIntent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // A stopped screen has no countdown; only a later successful load in setupUI starts a new
        // one.
        if (mTimer != null) mTimer.cancel();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated.
        mContext.unregisterComponentCallbacks(mMemoryBoss);
        super.onDestroyView();
    }

    /**
     * OnBackPressed
     */
    @Override
    public void onBackPressed() {
        // Cancelar temporizador y regresar
        if (mTimer != null) mTimer.cancel();
        // Logs the close, then uses the same exit rules as a timeout.
        mCinexoCorpActivity.eventCloseChooseCandy();
        salir();
    }

    /**
     * ICombosClick
     */
    @Override
    public void onClickAgregar(SeleccionCombo comboSeleccion) {
        // In snack-only mode this opens the combo's preferences through the listener; in the
        // ticket flow the click is only logged.
        if (getActivity() != null) {
            if (buyOnlycandy) {
                mListenerCandy.onGoToPreferenciasCombo(mCompra, comboSeleccion);
            } else {
                mCinexoCorpActivity.eventEcomerceTransaction(TAG);
            }
        }
    }

    @Override
    public void onClickEliminar(SeleccionCombo comboSeleccion) {
        // Removing sets the quantity to 0 and drops the chosen preferences. updateCombo then
        // copies this onto the matching entry and recomputes the totals.
        comboSeleccion.setCantidad(0);
        comboSeleccion.setProductos(null); // Clear combo preferences
        updateCombo(comboSeleccion);
    }

    /*
     * @function onClickConfirmar
     * @descripcion Función usada para confirmar los elementos elegidos por parte del usuario
     */
    private void onClickConfirmar() {
        // The selection is stored before the presale record is updated with the CANDY wizard
        // state.
        mCompra.setSeleccionCombos(seleccionCombos);
        DBFirebaseUtil db = new DBFirebaseUtil(mContext);
        db.updatePreventa(EnumEstadoWizar.CANDY.getValor(), mCompra);
        // Runs before the extras below read their combo values from the Compra.
        mCompra.calcularArraysCandy();

        // inicia el detalle de compra
        Intent buyDetailActivityIntent = new Intent(getActivity(), BuyDetailActivity.class);

        // Carries the serialized Compra plus many values taken from it, such as ticket counts,
        // fares, seats, combos, promotions, coupons and the discount.
        Bundle parametros = new Bundle();
        parametros.putSerializable("buy", mCompra);
        parametros.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
        parametros.putStringArrayList("cant_entradas_array", mCompra.getArrayCantidadTarifas());
        parametros.putStringArrayList("tarifas", mCompra.getArrayTarifas());
        parametros.putString("butacas_elegidas", mCompra.getArrayButacas());
        parametros.putString("total_monto_entradas", String.valueOf(mCompra.getTotal()));
        parametros.putString("id_funcion", String.valueOf(mCompra.getCodigoFuncion()));
        parametros.putString("email_comprador", mCompra.getEmail());
        parametros.putString("titulo_pagar", mCompra.getTituloPelicula());
        parametros.putString("fecha_pagar", mCompra.getFechaHora());
        parametros.putInt("cod_pelicula", mCompra.getCodigoPelicula());
        parametros.putString("complejo_id", String.valueOf(mCompra.getIdComplejo()));
        parametros.putString("array_combos_id", mCompra.getArrayCombos());
        parametros.putString("array_combos_cantidades", mCompra.getArrayCantidadCombos());
        parametros.putString("array_combos_preferencias", mCompra.getJsonArrayPreferenciasCombos());
        parametros.putString("total_candy", String.valueOf(mCompra.getTotalCandy()));
        parametros.putStringArrayList("promociones_ARRAY", mCompra.getArrayPromociones());
        parametros.putStringArrayList("promociones", mCompra.getJsonPromociones());
        parametros.putStringArrayList("cupones", mCompra.getJsonCoupones());
        parametros.putDouble ("descuento", mCompra.getDescuentoTotal());
        // Added as its own extra, next to the bundle.
        buyDetailActivityIntent.putExtra("complex_configuration", mComplexConfig);
        buyDetailActivityIntent.putExtras(parametros);

        // se cancela el timer
        if (mTimer != null) mTimer.cancel();

        // eventos de analítica
        if (seleccionCombos == null || seleccionCombos.isEmpty()) {
            // Logs "next" when nothing was chosen and "buy" when the selection is not empty.
            mCinexoCorpActivity.eventNextCandy();
        } else {
            mCinexoCorpActivity.eventBuyCandy();
        }

        // empezar activity

        if (!buyOnlycandy) {
            // The ticket flow goes to payment whether or not any combo was chosen.
            mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);
            startActivity(buyDetailActivityIntent);
        } else {

            // A snack-only purchase needs candy: a zero candy total or no combo quantities shows a
            // snackbar and stays on this screen.
            if (mCompra.getTotalCandy() == 0.0 || (mCompra.getArrayCantidadCombos() == null || mCompra.getArrayCantidadCombos().isEmpty())) {
                CustomSnackBarUtils.Builder.getInstance()
                        .buildFragment(R.string.text_buy_candy, activity, getView(), mContext)
                        .showFragmentTop();


            } else {
                // Only the snack-only path creates a presale record before the payment screen
                // opens.
                db.createPreventa(mCompra);

                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);
                startActivity(buyDetailActivityIntent);
            }
        }
    }
}
