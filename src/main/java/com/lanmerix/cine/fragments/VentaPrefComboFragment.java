/*
 * Shows the preference options for one selected combo and lets the user choose them, set how many
 * combos to buy, and then accept or cancel. When the activity is created, the fragment posts a
 * request to SyncUtils.getPreferencias, which answers through onResponsePreferencias. A successful
 * answer runs setProductos to build the list of distinct products, then setupUI, which fills the
 * header and total and calls setVistaPreferencias to draw one row per product unit with its
 * preference buttons. The mSeleccionCombo and mProductos fields hold the state shared by the
 * quantity buttons, the preference chips and the accept/cancel handlers. Callers must call setData
 * before the fragment is shown, and call setBuyOnlycandy if they want a callback.
 */
package com.lanmerix.cine.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.flexbox.FlexboxLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ISyncPreferencias;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PreferenciaCombo;
import com.lanmerix.cine.models.ProductoCandy;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;

import org.apache.commons.lang.math.NumberUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * These suppressions silence nullability and cast inspections for the many unchecked getActivity()
 * and getView() dereferences below.
 */
@SuppressWarnings({"ConstantConditions", "RedundantCast"})
public class VentaPrefComboFragment extends Fragment implements
        ISyncPreferencias,
        OnBackPressedListener {

    private MemoryBoss mMemoryBoss;

    private Context mContext;
    private Activity activity;

    // The same callback fires on both accept and cancel. The receiver tells them apart by the
    // selection: cancel leaves quantity 0 and products null, while accept stores the checked
    // products.
    public interface ICandyOnlySell {
        void onBackVentaCandy(Compra compra, SeleccionCombo seleccionCombo);
    }

    // This is set only through setBuyOnlycandy and is called only when buyOnlycandy is true, so it
    // is never dereferenced while still null.
    private ICandyOnlySell mListenerCandy;

    // The "#0.00" pattern is created in onActivityCreated and is shared by the unit price in
    // setupUI and the total in onCantidadChange.
    private NumberFormat formatDouble = null;
    private AQuery mAq = null;

    // views
    private View mView;
    private TextView mTvError;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mParentLayout;

    // entradas
    private Compra mCompra;
    // This selection is changed in place: a successful load sets its quantity to 1, the +/-
    // buttons change it, accept stores products on it and cancel clears it.
    private SeleccionCombo mSeleccionCombo;
    // These are the raw preference rows from the server. A product can appear in several rows, one
    // per selectable preference.
    private PreferenciasResponse mPreferenciasResponse;
    // This holds the distinct products taken from mPreferenciasResponse, in first-seen order. Each
    // row drawn for a product shares the same ProductoCandy object.
    private ArrayList<ProductoCandy> mProductos;

    // views
    private View backgroundImgCombo;
    private ImageView imgCombo;
    private TextView tvNombre;
    private TextView tvPrecio;
    private CustomEditText etCantidad;
    private TextView tvTotal;

    private ImageButton btnAumentar;
    private ImageButton btnDisminuir;

    private CustomButton btnAceptar;
    private CustomButton btnCancelar;

    // listas
    private FlexboxLayout layoutPreferenciasElegidas;

    private final String TAG = "VentaPreferenciaCombo";
    private final String TAG_TRANSITIONS = "VentaPreferenciaCombo a VentaCandy";
    LayoutInflater inflater;

    // While this is false, accept and cancel still update mSeleccionCombo and send tracking
    // events, but they notify no listener.
    private boolean buyOnlycandy = false;

    private CinexoCorpActivity mCinexoCorpActivity;

    public VentaPrefComboFragment() {
    }

    // Both values are later dereferenced without checks (mSeleccionCombo.getCombo() in
    // particular), so this must run before onActivityCreated starts the load.
    public void setData(Compra compra, SeleccionCombo seleccionCombo) {
        mCompra = compra;
        mSeleccionCombo = seleccionCombo;
    }

    public void setBuyOnlycandy(ICandyOnlySell listener) {
        this.buyOnlycandy = true;
        mListenerCandy = listener;
    }

    @Override
    public void onBackPressed() {
        // The back button behaves exactly like the Cancel button, so the selection is cleared the
        // same way.
        onClickCancelar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout is inflated either way. Only the wrapping theme changes, chosen from the
        // stored dark-theme flag.
        mContext = getActivity().getApplicationContext();
        return ApplicationData.getThemeDark(mContext) ?
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.venta_pref_combo, container, false) :
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.venta_pref_combo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        activity = getActivity();

        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(mContext);
        // The memory callback is registered on the application context until the view is
        // destroyed.
        mContext.registerComponentCallbacks(mMemoryBoss);

        // The Application object is cast to CinexoCorpActivity, and all tracking events in this
        // fragment go through it.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitCombo();

        // Product rows and chips are inflated later with this activity-based inflater, not with
        // the themed inflater used in onCreateView.
        inflater = LayoutInflater.from(getActivity());

        mParentLayout = getView().findViewById(R.id.pref_parent_layout);
        mView = getView().findViewById(R.id.view_contenido);
        // The content stays hidden until setupUI finishes, so only the spinner or the error text
        // is visible before then.
        mView.setVisibility(View.GONE);
        mTvError = getView().findViewById(R.id.tv_error_carga_datos);

        mAq = new AQuery(getActivity());

        formatDouble = new DecimalFormat("#0.00");

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_pref_combo);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh stays disabled until a load fails, so the user can only retry after an
        // error.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncPreferencias();
            }
        });
        // Posting to the view defers the first load until the layout is attached, so the refresh
        // spinner is visible while the request runs.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                syncPreferencias();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // This call pairs with the registration in onActivityCreated so the application context
        // does not keep the callback after the view is gone.
        mContext.unregisterComponentCallbacks(mMemoryBoss);
        super.onDestroyView();
    }

    /************
     * Sync
     ************/

    private void syncPreferencias() {
        // A missing purchase and missing connectivity take the same branch and both show the
        // no-connection message. mSeleccionCombo must be non-null here as well.
        if (mCompra != null && InternetUtils.connected(getActivity())) {
            SyncUtils cinexoSync = new SyncUtils(getActivity());
            // Passing this fragment as the ISyncPreferencias receiver routes the result to
            // onResponsePreferencias.
            cinexoSync.getPreferencias(mCompra.getIdComplejo(), mSeleccionCombo.getCombo().getId(), this);
        } else {
            mCinexoCorpActivity.eventWithoutInternetCombo();
            mTvError.setText(getResources().getString(R.string.msg_sin_conexion));
            mView.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            // Enabling the swipe here is what lets the user retry by pulling down after a failure.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onResponsePreferencias(boolean success, PreferenciasResponse response) {
        // The spinner is stopped before branching, so it ends on both success and failure.
        mSwipeRefreshLayout.setRefreshing(false); // stop refresh

        if (success && response != null) {
            // Each successful load, including a retry after an error, starts the quantity over at
            // 1.
            mSeleccionCombo.setCantidad(1);
            mTvError.setVisibility(View.GONE);
            mPreferenciasResponse = response;
            // The order matters: setupUI reads mProductos in onCantidadChange and
            // setVistaPreferencias, so the products must be built first.
            setProductos();
            setupUI();
        } else {
            // Error
            mSwipeRefreshLayout.setEnabled(true);
            mCinexoCorpActivity.eventWithoutInternetCombo();
            mTvError.setText(getResources().getString(R.string.msg_error_venta_tarifas));
            mView.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);
        }
    }

    /************
     * Productos y Preferencias
     ************/

    // crea la estructura de productos con preferencias (preferenciaCombo)
    private void setProductos() {
        // The list is rebuilt from scratch on each call. For example, rows (product 7, pref A),
        // (product 7, pref B), (product 9, pref C) give two products, 7 and 9.
        mProductos = new ArrayList<>();
        ArrayList<ProductoCandy> productos = new ArrayList<>();
        if (mPreferenciasResponse != null && mPreferenciasResponse.getPreferenciasCombo() != null) {
            // recupero todos los productos de preferencias
            for (PreferenciaCombo preferencia : mPreferenciasResponse.getPreferenciasCombo()) {
                ProductoCandy nuevo = new ProductoCandy();
                nuevo.setId(preferencia.getProductoId());
                nuevo.setNombre(preferencia.getProductoNombre());
                nuevo.setCantidad(preferencia.getCantidad());
                productos.add(nuevo);
            }
            // me quedo con los unicos
            for (ProductoCandy productoCandy : productos) {
                boolean hayUno = false;
                for (ProductoCandy unico : mProductos) {
                    // The first row seen for an id wins, so the product's name and per-combo
                    // quantity come from that first preference row.
                    if (unico.getId() == productoCandy.getId()) {
                        hayUno = true;
                        break;
                    }
                }
                if (!hayUno) {
                    mProductos.add(productoCandy);
                }
            }
        }
    }

    /************
     * Visual
     ************/

    // setea la vista de los productos y preferencias
    private void setupUI() {
        // chequeo si la Activity todavía esta disponible y agregado el Fragment
        if (getView() == null || getActivity() == null || !isAdded()) {
            return;
        }
        backgroundImgCombo = getView().findViewById(R.id.layout_color);
        imgCombo = getView().findViewById(R.id.img_combo);
        tvNombre = getView().findViewById(R.id.tv_nombre);
        tvPrecio = getView().findViewById(R.id.tv_precio);
        etCantidad = getView().findViewById(R.id.et_cantidad);
        tvTotal = getView().findViewById(R.id.tv_total);

        btnAumentar = getView().findViewById(R.id.fabAdd);
        btnDisminuir = getView().findViewById(R.id.fabRemove);

        btnAceptar = getView().findViewById(R.id.btn_aceptar);
        btnCancelar = getView().findViewById(R.id.btn_cancelar);

        // set colors to button
        btnAceptar.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
        btnCancelar.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAceptar();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancelar();
            }
        });

        // si no esta definido ocultar
        if (mSeleccionCombo.getCombo().getNombre() == null || mSeleccionCombo.getCombo().getNombre().isEmpty()) {
            tvNombre.setVisibility(View.GONE);
        } else {
            tvNombre.setText(mSeleccionCombo.getCombo().getNombre());
        }

        // si no esta definido ocultar
        if (mSeleccionCombo.getCombo().getPrecio() == null || mSeleccionCombo.getCombo().getPrecio().isEmpty()) {
            tvPrecio.setVisibility(View.GONE);
        } else {
            String strImporPrecio;
            try {
                double convert = Double.parseDouble(mSeleccionCombo.getCombo().getPrecio());
                strImporPrecio = formatDouble.format(convert);
            } catch (Exception e) {
                e.printStackTrace();
                double convert = 0;
                strImporPrecio = formatDouble.format(convert);
            }
            tvPrecio.setText("$" + strImporPrecio);
        }

        // getColorInt is passed as a color resource id; the image falls back to the placeholder.
        int colorImagen = ContextCompat.getColor(getActivity(), mSeleccionCombo.getCombo().getColorInt());

        // solo se carga la imagen si esta definida
        if (mSeleccionCombo.getCombo().getImagen() != null && !mSeleccionCombo.getCombo().getImagen().isEmpty()) {
            imgCombo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = mSeleccionCombo.getCombo().getImagen();
            try {
                mAq.id(imgCombo).progress(R.drawable.progress_drawable).image(url, true, true, 200, R.drawable.placeholder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        backgroundImgCombo.setBackgroundColor(colorImagen);

        // Besides drawing the total and the quantity, this call scales each product's total
        // quantity, so it needs mProductos already built.
        onCantidadChange();

        btnAumentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAumentarClick();
            }
        });

        btnDisminuir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDisminuirClick();
            }
        });

        // Rows are appended to layout_productos without clearing it first.
        setVistaPreferencias();
        mView.setVisibility(View.VISIBLE);
    }

    // Crea la vista de cada producto
    private void setVistaPreferencias() {
        if (mProductos != null) {
            // The index starts at -1 and is increased before each row, so the first row gets index
            // 0 (green). It keeps counting across all rows, so consecutive rows get different
            // colours.
            int itemProducto = -1;
            LinearLayout layoutProductos = getView().findViewById(R.id.layout_productos);
            int[] backgroundDrawableColors = {R.drawable.background_candy_green,
                    R.drawable.background_candy_yellow,
                    R.drawable.background_candy_purple,
                    R.drawable.background_candy_blue,
                    R.drawable.background_candy_red,
                    R.drawable.background_candy_black};
            for (ProductoCandy productoCandy : mProductos) {
                // Each unit of a product gets its own row. A product with quantity 2 shows two
                // rows, and quantity 0 shows none.
                for (int cantidad = 0; cantidad < productoCandy.getCantidad(); cantidad++) {
                    itemProducto++;
                    LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.item_producto, null, false);
                    TextView nombre = itemLayout.findViewById(R.id.tv_nombre_producto);
                    nombre.setText(productoCandy.getNombre());
                    FlexboxLayout layoutPreferencias = itemLayout.findViewById(R.id.layout_preferencias);
                    // agrego prodcuto
                    layoutProductos.addView(itemLayout);
                    // agrego preferencias
                    ArrayList<PreferenciaCombo> preferencias = prefereniasProducto(productoCandy.getId());
                    ArrayList<PreferenciaCombo> prefOrdenadas = new ArrayList<>();
                    boolean hayItemsVinculadosAStock = false;
                    boolean hayItemsVinculadosANOAStock = false;
                    for (PreferenciaCombo preferenciaCombo : preferencias) {
                        // Stock-deducting preferences are placed first and non-deducting ones
                        // after. Any other descuentaStock value matches neither loop, so that
                        // preference is not shown.
                        if (preferenciaCombo.getDescuentaStock() == 1) {
                            prefOrdenadas.add(preferenciaCombo);
                            hayItemsVinculadosAStock = true;
                        }
                    }
                    for (PreferenciaCombo preferenciaCombo : preferencias) {
                        if (preferenciaCombo.getDescuentaStock() == 0) {
                            prefOrdenadas.add(preferenciaCombo);
                            hayItemsVinculadosANOAStock = true;
                        }
                    }
                    // si hay items vinculandos y no vinculados el mismo item cambia de color
                    boolean usarDefiniciones = (hayItemsVinculadosAStock && hayItemsVinculadosANOAStock);
                    for (final PreferenciaCombo pref : prefOrdenadas) {
                        // When a row mixes both kinds, each non-stock preference moves to the next
                        // colour. For example, at index 0, stock prefs A and B are green,
                        // non-stock C is yellow, D is purple, and the next row starts at index 3
                        // (blue).
                        if (usarDefiniciones && pref.getDescuentaStock() == 0) {
                            itemProducto++;
                        }
                        LinearLayout itemPref = (LinearLayout) inflater.inflate(R.layout.item_preferencia, null, false);
                        CustomButton btnPref = itemPref.findViewById(R.id.btn_pref);
                        btnPref.setText(pref.getNombre());
                        // The colour is captured once so the chip added on click matches the
                        // colour of the button that was pressed.
                        final int drawable = drawableAMostrar(backgroundDrawableColors, itemProducto);
                        btnPref.setBackgroundResource(drawable);
                        layoutPreferencias.addView(itemPref);
                        btnPref.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rows of the same product share one ProductoCandy, so a choice
                                // made on any of its rows is stored on that single product.
                                addPreferenciaSeleccionada(productoCandy, pref, drawable);
                            }
                        });
                    }
                }
            }
            // The chip container is looked up only here, after the rows exist. Chips can only be
            // added from buttons created above, so it is always set before
            // addPreferenciaSeleccionada runs.
            layoutPreferenciasElegidas = getView().findViewById(R.id.layout_pref_seleciconadas);
        }
    }

    // This adds a chip only when the product accepts the preference, judged by its addPreferencia
    // result. Clicking the chip undoes the choice.
    private void addPreferenciaSeleccionada(final ProductoCandy producto, final PreferenciaCombo preferenciaCombo, final int drawable) {
        if (producto.addPreferencia(preferenciaCombo)) {
            LinearLayout itemPref = (LinearLayout) inflater.inflate(R.layout.item_preferencia, null, false);
            final CustomButton btnPref = itemPref.findViewById(R.id.btn_pref);
            btnPref.setText(preferenciaCombo.getNombre());
            btnPref.setBackgroundResource(drawable);
            layoutPreferenciasElegidas.addView(itemPref);
            layoutPreferenciasElegidas.setVisibility(View.VISIBLE);
            btnPref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove
                    producto.removePreferencia(preferenciaCombo);
                    // Removing a chip drops that preference from the product and removes its view.
                    // The container is hidden once its last chip is removed.
                    layoutPreferenciasElegidas.removeView(itemPref);
                    if (layoutPreferenciasElegidas.getChildCount() < 1) {
                        layoutPreferenciasElegidas.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // dibuja diferentes drawables por cada producto, si se acaban se repiten
    private int drawableAMostrar(int[] drawables, int productoPos) {
        // An index inside the array is returned directly, and larger indexes wrap around. For
        // example, index 7 with 6 drawables gives 7 % 6 = 1, which is yellow. A negative index
        // falls into the catch and gets the first drawable.
        int longitud = drawables.length;
        if (longitud > 0) {
            if (productoPos < drawables.length) {
                try {
                    return drawables[productoPos];
                } catch (Exception e) {
                    e.printStackTrace();
                    // error
                    return drawables[0];
                }
            } else {
                // me divide en partes hasta arrivar a la menor substraccion que coincide con la longitud
                return drawables[productoPos % drawables.length];
            }
        } else {
            // sino usa el color primario para no romperse
            return R.color.colorPrimary;
        }
    }

    // Las preferencia de un producto
    private ArrayList<PreferenciaCombo> prefereniasProducto(long productoId) {
        // This scans the full response on every call, and it is called once for each product row
        // drawn.
        ArrayList<PreferenciaCombo> preferencias = new ArrayList<>();
        if (mPreferenciasResponse != null && mPreferenciasResponse.getPreferenciasCombo() != null) {
            for (PreferenciaCombo preferencia : mPreferenciasResponse.getPreferenciasCombo()) {
                if (preferencia.getProductoId() == productoId) {
                    preferencias.add(preferencia);
                }
            }
        }
        return preferencias;
    }

    /************
     * Onclicks
     ************/

    private void onAumentarClick() {
        // The quantity has no upper limit here. Each change redraws the total and rescales the
        // products.
        mSeleccionCombo.setCantidad(mSeleccionCombo.getCantidad() + 1);
        onCantidadChange();
    }

    private void onDisminuirClick() {
        // The quantity never drops below 1 through this button. Only cancel sets it to 0.
        if (mSeleccionCombo.getCantidad() > 1) {
            mSeleccionCombo.setCantidad(mSeleccionCombo.getCantidad() - 1);
            onCantidadChange();
        }
    }

    private void onClickAceptar() {
        // chequeo que esten todos los productos con sus preferencias
        ArrayList<ProductoCandy> productosIncompletos = new ArrayList<>();
        boolean todoCompleto = true;
        // Only distinct products are checked, each one against the full preference list, and each
        // incomplete product is collected for the message.
        for (ProductoCandy producto : mProductos) {
            if (mPreferenciasResponse == null || mPreferenciasResponse.getPreferenciasCombo() == null || !producto.preferenciasOk(mPreferenciasResponse.getPreferenciasCombo())) {
                // sin preferenciaResponse el producto se considera incompleto
                todoCompleto = false;
                productosIncompletos.add(producto);
            }
        }
        if (todoCompleto) {
            // On success, the products with their chosen preferences and their total quantities
            // are stored on the selection before the listener is called.
            mSeleccionCombo.setProductos(mProductos);
            // tracking
            mCinexoCorpActivity.eventSelectCombo();
            mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS);
            if (buyOnlycandy) {
                mListenerCandy.onBackVentaCandy(mCompra, mSeleccionCombo);
            }
        } else {
            String error;
            if (!productosIncompletos.isEmpty()) {
                error = getResources().getString(R.string.text_error_preferencias_completo);
                Iterator<ProductoCandy> iterator = productosIncompletos.iterator();
                while (iterator.hasNext()) {
                    ProductoCandy producto = iterator.next();
                    // The product names are appended comma-separated. For example, incomplete
                    // products A and B give "<message> A, B".
                    error += " " + producto.getNombre();
                    if (iterator.hasNext()) {
                        error += ",";
                    }
                }
            } else {
                error = getResources().getString(R.string.text_error_preferencias_incompleto);
            }
            // muestro error
            CustomSnackBarUtils.Builder.getInstance().buildFragment(error, activity, getView(), mContext).showFragmentTop();
        }
    }

    private void onClickCancelar() {
        // limpio lo cargado
        if (getActivity() != null) {
            // Cancel marks the selection as empty, with quantity 0 and no products, so a receiver
            // can see that nothing was chosen.
            mSeleccionCombo.setCantidad(0);
            mSeleccionCombo.setProductos(null);
            mCinexoCorpActivity.eventCloseCombo();
            if (buyOnlycandy) {
                mListenerCandy.onBackVentaCandy(mCompra, mSeleccionCombo);
            }
        }
    }

    private void onCantidadChange() {
        String texto = getResources().getString(R.string.text_combo_total);
        // Total equals quantity times unit price. A quantity of 3 at "12.5" shows 37.50.
        // A missing or unparsable price counts as 0, as in setupUI.
        double precio = mSeleccionCombo.getCantidad() * NumberUtils.toDouble(mSeleccionCombo.getCombo().getPrecio());
        String precioStr = formatDouble.format(precio);
        tvTotal.setText(texto + " $" + precioStr);
        etCantidad.setText(String.valueOf(mSeleccionCombo.getCantidad()));
        if (mProductos != null) {
            for (ProductoCandy productoCandy : mProductos) {
                // Each product's total is its per-combo quantity times the combo count. For
                // example, 2 per combo and 3 combos give 6.
                productoCandy.setCantidadTotal(productoCandy.getCantidad() * mSeleccionCombo.getCantidad());
            }
        }
    }

}
