/*
 * Drives the ticket-tariff step of a purchase for one movie showing. After setData supplies the
 * movie and showing, onActivityCreated binds the header and may start a two-minute countdown. It
 * then requests tariffs and coupons through SyncUtils, with this fragment as the listener for
 * both. onResponseTarifas splits tariffs into regular rows and promotional rows (one per
 * associated entity) for TarifasAdapter and PromotionalTarifasAdapter, and their quantity
 * callbacks keep the running total mTotal. A promotional row needs a validation first:
 * setEntityView opens a field form or a coupon dialog (saved coupon, typed code or camera scan),
 * sendValidations keeps the request JSON in jsonPromo, and onValidateResponseCoupon attaches the
 * promotion at promoPosition. The buy button fills a Compra and routes to seat selection, candy or
 * BuyDetailActivity by flags from the response, and an expired countdown restarts VentaActivity
 * for the same showing.
 */
package com.lanmerix.cine.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.interfaces.ISyncTarifas;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.interfaces.IValidateCouponResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Entidad;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Input;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.models.Validacion;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.PromotionRequest;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.custom_ui.FontSpan;
import com.lanmerix.cine.views.adapters.CouponSpinnerAdapter;
import com.lanmerix.cine.views.adapters.PromotionalTarifasAdapter;
import com.lanmerix.cine.views.adapters.TarifasAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is its own listener for every adapter, sync, coupon-validation and permission
 * callback it implements, so all of them read and write the same fields below. No listener object
 * is created separately, which is why the adapters are built with several this arguments.
 */
public class VentaTarifasFragment extends Fragment implements ISyncTarifas, ITarifasClick, IPromoTarifasClick, OnBackPressedListener, IValidateCouponResponse, ISyncCupones, EasyPermissions.PermissionCallbacks, PromotionalTarifasAdapter.ITouchAddPromotionListener, PromotionalTarifasAdapter.IGoBackCouponToList, TarifasAdapter.INotifyAvailableTickets, PromotionalTarifasAdapter.INotifyAvailableTickets {

    //region Variables

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 51;
    /**
     * Shared by applyCouponFilters, which formats mFecha with it, and compareDates, which parses
     * coupon dates with it. Coupon date strings must therefore be day/month/four-digit year, and
     * comparisons are made at day precision because the pattern holds no time.
     */
    private static String datePattern = "dd/MM/yyyy";
    private final String TAG = "VentaTarifas";
    /**
     * These three labels are passed to eventEcomerceTransaction, one for each exit from
     * venderEntradas: the first for the seat route, the second for the candy route and the third
     * for the direct route to BuyDetailActivity.
     */
    private final String TAG_TRANSITIONS_CHAIRS = "VentaTarifas a VentaCandy";
    private final String TAG_TRANSITIONS_CANDY = "VentaButacas a VentaCandy";
    private final String TAG_TRANSITIONS_PAY = "VentaButacas a BuyDetails";
    private Funcion mFuncion;
    private Pelicula mPelicula;
    /**
     * Created only by setData. It must exist before onResponseTarifas calls setMultipleType and
     * before venderEntradas fills it, so setData has to run before the fragment loads data.
     */
    private Compra mCompra;
    private Complejo mComplejo;
    /**
     * Read only on the direct-to-pay route, where it goes out as the complex_configuration extra.
     * It stays null if setComplexConfig is never called.
     */
    private ComplexConfiguration mComplexConfig;
    private TarifasResponse mTarifasResponse;
    /**
     * Filled as a side effect of getStringHorarioFuncion during setupUI. While it stays empty,
     * venderEntradas refuses to build a purchase and shows msg_venta_sin_funcion instead.
     */
    private String mFechaHoraString = "";
    /**
     * The showing date from the first DatoFuncion of the tariff response. applyCouponFilters
     * formats it to test date-ranged coupons.
     */
    private Date mFecha;
    private View mLayoutFecha;
    private View mLayoutTitulo;
    private View mLayoutTipo;
    private View mLayoutSala;
    private View mLayoutImagen;
    private View mSeparator;
    private RelativeLayout mRlTarifasPromocionales;
    private View mView;
    private View mParentLayout;
    private TextView mTvPromoTotal;
    private TextView mTvTitulo;
    private TextView mTvTipo;
    private TextView mTvSala;
    private TextView mTvFecha;
    private TextView mTvTotal;
    private ImageView mImgPoster;
    private ImageView mImgSoldOut;
    private TextView mTvTimer;
    private CustomButton btBuy;
    private AQuery mAq;
    private RecyclerView mRvTarifas;
    private RecyclerView mRvPromoTarifas;
    /**
     * Both selection lists are rebuilt from scratch on every tariff response, so a pull-to-refresh
     * replaces the rows rather than appending to them.
     */
    private ArrayList<SeleccionTarifa> mSeleccionTarifas;
    private ArrayList<SeleccionTarifa> mSeleccionPromoTarifas;
    private TarifasAdapter mAdapter;
    private PromotionalTarifasAdapter mPromoAdapter;
    /**
     * Set only by setupTarifas once nothing remains to sell. setupUI reads it to decide whether to
     * start the countdown.
     */
    private boolean soldOut = false;
    private boolean mVendeCandy = false;
    /**
     * Starts as the sum of entradasDisponibles over all DatoFuncion entries.
     * onNotifyAvailableTickets later overwrites it with the count an adapter reports.
     */
    private int cantidadTotalButacas;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private CountDownTimer mTimer;
    /**
     * While true, venderEntradas checks that something was selected before continuing. A failed
     * tariff response sets it to false.
     */
    private boolean puedeComprar = true;
    private Dialog myDialog;
    private Context mContext;
    private Activity activity;
    private CinexoCorpActivity mCinexoCorpActivity;
    /**
     * Running sum of the prices of the chosen tickets. The two quantity callbacks add to it and
     * subtract from it, and setTotal displays it.
     */
    private double mTotal = 0;
    private double mPromoTotal = 0;

    /**
     * The pattern keeps at least one integer digit and exactly two decimals. For example, 0
     * becomes "0.00" and 1234.5 becomes "1234.50", using the default locale's decimal separator.
     */
    private NumberFormat formatDouble = null;
    private boolean mVendeNumeradas = false;
    private SurfaceView cameraView;
    private CameraSource cameraSource;
    private MaterialButton btExit;
    private LinearLayout lyScan;
    /**
     * JSON of the last ValidacionesRequest passed to sendValidations. The response handler hands
     * it to addPromotion, and checkIfPromotionIsAlreadyUsed parses it back to compare its data
     * fields.
     */
    private String jsonPromo;
    /**
     * Adapter position of the promotional row whose add-promotion touch opened the current dialog.
     * The validation response adds the promotion at this position.
     */
    private int promoPosition;
    /**
     * Text fields of the generic validation dialog. They are cleared and refilled on each opening
     * so that the OK handler reads only the fields currently shown.
     */
    private List<CustomTextInputLayout> inputLayoutList = new ArrayList<>();
    /**
     * True while the coupon dialog shows the spinner and false while it shows the manual code
     * field. onValidateResponseCoupon also reads it to decide whether to show the
     * coupon_already_in_list notice.
     */
    private boolean isShowingSpinner = true;
    /**
     * Together with lastToken, this keeps one barcode held in front of the camera from sending a
     * validation on every detection frame.
     */
    private String currentToken = "";
    private String lastToken = "";
    /**
     * Set when the coupon dialog opens and cleared only by its Cancel button. The scanner's exit
     * button reads it to reopen the dialog.
     */
    private boolean dialogOpen = false;
    /**
     * ENTRADA coupons that are offered in the spinner. The list is built once, and a coupon leaves
     * it when its validation succeeds (isCouponAlreadyInList). onGoBackCouponToList puts a coupon
     * back at the front.
     */
    private List<Cupon> mTicketCupones = new ArrayList<>();
    private boolean firstTimeDialog = true;
    /**
     * Promotion id of the entity being validated. Both dialogs and setRequest set it, and the
     * validation response passes it to addPromotion.
     */
    private long idPromotion;
    /**
     * True when the tariff response lists more than one seat type. It is passed to both adapters
     * and to the Compra.
     */
    private boolean multipleType = false;
    private ArrayList<Cupon> mCupones = new ArrayList<>();
    /**
     * Set by setEntityView when the tapped row's entity is a coupon entity. showCustomCouponDialog
     * and setRequest read these two fields, so they must be set before the coupon dialog or a scan
     * sends a request.
     */
    private Entidad couponEntitySelected;
    private Collection<Input> couponInputs;
    private CustomMaterialButton btRegister;
    private LinearLayout lyPromotion;
    private LinearLayout lyPromotionMessage;
    private LinearLayout lyParent;
    /**
     * Registered on the application context in onActivityCreated and unregistered in
     * onDestroyView. The two calls must stay paired.
     */
    private MemoryBoss mMemoryBoss;

    //endregion

    //region Ciclos de vida

    public void setComplexConfig(ComplexConfiguration mComplexConfig) {
        // Stored only so it can be forwarded as the complex_configuration extra on the
        // direct-to-pay route.
        this.mComplexConfig = mComplexConfig;
    }

    /**
     * Cloning the inflater into a ContextThemeWrapper lets the layout's theme attributes resolve
     * against DarkTheme or LightTheme, following the stored preference rather than the activity's
     * theme. Both branches inflate the same layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        if (ApplicationData.getThemeDark(mContext)) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
            LayoutInflater localInflater = inflater.cloneInContext(ctw);
            return localInflater.inflate(R.layout.venta_tarifas, container, false);
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.LightTheme);
            LayoutInflater localInflater = inflater.cloneInContext(ctw);
            return localInflater.inflate(R.layout.venta_tarifas, container, false);
        }
    }

    /**
     * Must be called before the fragment's view is built, because setupUI reads both objects. It
     * also replaces mCompra with a new Compra, so calling it again drops any earlier purchase
     * state.
     */
    public void setData(Pelicula pelicula, Funcion funcion) {
        mPelicula = pelicula;
        mFuncion = funcion;
        mCompra = new Compra();
    }

    /**
     * Order matters here. setupUI binds the views first, the current complex is read from stored
     * JSON next, and only then is the first sync posted, because both responses write to the views
     * and syncTarifas needs mComplejo.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is the application context. It outlives the fragment, which is why the memory
        // callbacks registered on it below must be removed in onDestroyView.
        mContext = getActivity().getApplicationContext();
        activity = getActivity();
        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(mContext);
        mContext.registerComponentCallbacks(mMemoryBoss);
        // The application object, cast to CinexoCorpActivity, receives every event* call made at
        // each step of this screen.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitRate();

        // setupUI later reassigns mParentLayout to the view with id mParentLayout, so that lookup
        // wins.
        mParentLayout = getView().findViewById(R.id.tarifas_parent_layout);
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_tarifas);
        mProgressBar = getView().findViewById(R.id.progress_bar_venta);
        mView = getView().findViewById(R.id.view_contenido);
        mAq = new AQuery(getActivity());
        formatDouble = new DecimalFormat("#0.00");

        setupUI();

        Gson gson = new Gson();
        String complejoJson = ApplicationData.getComplejoActual(getActivity());
        // mComplejo stays null when nothing is stored. syncCupones checks for that case, while
        // syncTarifas dereferences it directly.
        if (!complejoJson.isEmpty()) {
            mComplejo = gson.fromJson(complejoJson, Complejo.class);
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh stays disabled until the first tariff response or the no-connection
        // branch enables it, so the user cannot start a second load while the first is running.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                syncTarifas();
                syncCupones();
            }
        });

        // Posting defers the first load until the view is attached, so the refresh indicator can
        // show. Tariffs and coupons are requested together, and either response can clear the
        // indicator.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                syncTarifas();
                syncCupones();
            }
        });

        // Users who still need to log in see a message with a register button instead of the
        // promotion area.
        if (Utils.shouldLogIn(getContext())) {
            lyPromotion.setVisibility(View.GONE);
            lyPromotionMessage.setVisibility(View.VISIBLE);
        } else {
            lyPromotion.setVisibility(View.VISIBLE);
            lyPromotionMessage.setVisibility(View.GONE);
        }

        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goLogin = new Intent(getContext(), LoginActivity.class);
                startActivity(goLogin);
            }
        });
    }

    /**
     * A request is sent only when the movie, the showing and a connection are all present. In any
     * other case the user sees the no-connection snackbar, the indicator stops and pull-to-refresh
     * is enabled so the load can be retried.
     */
    private void syncTarifas() {
        if (mPelicula != null && mFuncion != null && InternetUtils.connected(mContext)) {
            SyncUtils syncUtils = new SyncUtils(getActivity());
            // Passes this fragment as the ISyncTarifas listener, so the result comes back through
            // onResponseTarifas.
            syncUtils.getTarifas(mComplejo.getIdUltracine(), mFuncion.getIdWeb(), this);
        } else {
            mCinexoCorpActivity.eventWithoutInternetRate();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, activity, getView(), mContext).showFragmentTop();
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Without a current complex no request is made, and mCupones keeps its last value (initially
     * empty), so the coupon spinner shows the empty message.
     */
    private void syncCupones() {
        SyncUtils syncUtils = new SyncUtils(getActivity());
        if (mComplejo != null) {
            syncUtils.getCupones(ApplicationData.getRegistrationEmail(getContext()), mComplejo.getIdUltracine(), this);
        }
    }

    //endregion

    //region Interface - ISyncTarifas, INotifyAvailableTickets

    @Override
    public void onResponseTarifas(boolean status, TarifasResponse tarifasResponse) {
        // The response counts as usable only if status is true and both the tariff list and the
        // showing data are non-null. Anything else hides the content, blocks buying and closes the
        // activity.
        if (status && tarifasResponse != null && tarifasResponse.getTarifas() != null && tarifasResponse.getDatos() != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mView.setVisibility(View.VISIBLE);
            mTarifasResponse = tarifasResponse;

            // Seat numbering, candy sales and the showing date are all taken from the first
            // DatoFuncion entry only.
            if (mTarifasResponse.getDatos() != null
                    && mTarifasResponse.getDatos().get(0) != null) {
                mVendeNumeradas = mTarifasResponse.getDatos().get(0).vendeNumeradas();
                mVendeCandy = mTarifasResponse.getDatos().get(0).vendeCandy();
                mFecha = mTarifasResponse.getDatos().get(0).getFechaDate();
            }
            mSeleccionTarifas = new ArrayList<>();
            mSeleccionPromoTarifas = new ArrayList<>();

            // A tariff with totales and vendidasTemporales both equal to -1 marks the purchase as
            // a general tariff. Nothing in this class sets the flag back to false, so one such
            // tariff on any load keeps it true.
            for (Tarifa tarifa : mTarifasResponse.getTarifas()) {
                if (tarifa.getTotales() == -1
                        && tarifa.getVendidasTemporales() == -1) {
                    isGeneralTariff = true;
                }
                SeleccionTarifa seleccionTarifa = new SeleccionTarifa(tarifa);

                // Rows with esPromocional 0 go to the regular list. Every other value goes to the
                // promotional list.
                if (tarifa.getEsPromocional() == 0) {
                    // Crear un recurso seleccionTarifa para esa tarifa.
                    mSeleccionTarifas.add(seleccionTarifa);
                } else {
                    // Si es una tarifa promocional, puede tener una promoción asociada o no.
                    if (!tarifa.getEntidades().isEmpty()) {
                        // Si tiene una promoción asociada, se debe crear una tarifa para cada promoción disponible.
                        for (Entidad entidad : tarifa.getEntidades()) {
                            // Each entity gets its own copy of the tariff, and the entity name is
                            // appended to the description. For example, a tariff "2x1" with
                            // entities A and B becomes the rows "2x1 A" and "2x1 B", which share
                            // the same id and price. setEntityView later finds the entity by that
                            // suffix.
                            Tarifa tarifaEntidad = new Tarifa();
                            tarifaEntidad.setId(tarifa.getId());
                            tarifaEntidad.setSerie(tarifa.getSerie());
                            tarifaEntidad.setCantidadMinima(tarifa.getCantidadMinima());
                            tarifaEntidad.setPrecio(tarifa.getPrecio());
                            tarifaEntidad.setTipoButacaId(tarifa.getTipoButacaId());
                            tarifaEntidad.setTipoTarifa(tarifa.getTipoTarifa());
                            tarifaEntidad.setTotales(tarifa.getTotales());
                            tarifaEntidad.setVendidas(tarifa.getVendidas());
                            tarifaEntidad.setVendidasTemporales(tarifa.getVendidasTemporales());
                            tarifaEntidad.setDescripcion(tarifa.getDescripcion() + " " + entidad.getNombre());
                            // Every copy keeps the full entity list, so the only thing that tells
                            // the copies apart is the name added to the description.
                            tarifaEntidad.setEntidades(tarifa.getEntidades());
                            SeleccionTarifa seleccionTarifaEntidad = new SeleccionTarifa(tarifaEntidad);
                            mSeleccionPromoTarifas.add(seleccionTarifaEntidad);
                        }
                    } else {
                        // Si no tiene una promoción asociada, se crea una tarifa promocional.
                        mSeleccionPromoTarifas.add(seleccionTarifa);
                    }
                }
            }

            // Available seats are recalculated per tariff only when there are several seat types.
            // With a single type the rows keep the values from the response.
            if (mTarifasResponse.getTiposButacas().size() > 1) {
                multipleType = true;

                for (SeleccionTarifa seleccionTarifa : mSeleccionTarifas) {
                    seleccionTarifa.getTarifa().calcularButacasDisponible();
                }

                for (SeleccionTarifa seleccionTarifa : mSeleccionPromoTarifas) {
                    seleccionTarifa.getTarifa().calcularButacasDisponible();
                }
            }

            Log.d("Tipos de butacas ===>", String.valueOf(mTarifasResponse.getTiposButacas().size()));
            // Needs the Compra created by setData.
            mCompra.setMultipleType(multipleType);
            // setupTarifas must run first because it computes cantidadTotalButacas, which
            // setupPromoTarifas passes to the promotional adapter's constructor.
            setupTarifas();
            setupPromoTarifas();

        } else {
            mView.setVisibility(View.GONE);
            puedeComprar = false;
            // An empty tariff list gets its own event and message (no tariffs for web sale). A
            // null response or null lists count as a general load error. In both cases the
            // activity is closed.
            if (tarifasResponse != null && tarifasResponse.getTarifas() != null && tarifasResponse.getTarifas().size() == 0) {
                mCinexoCorpActivity.eventRateEnableFailure();
                Toast.makeText(mContext, getString(R.string.msg_sin_tarifas_web), Toast.LENGTH_SHORT).show();

            } else {
                mCinexoCorpActivity.eventWithoutInternetRate();
                Toast.makeText(mContext, getString(R.string.msg_error_venta_tarifas), Toast.LENGTH_SHORT).show();
            }
            getActivity().finish();
        }
        // Runs on both branches, so pull-to-refresh is usable after the first response.
        mSwipeRefreshLayout.setEnabled(true);
    }

    //endregion

    //region Interface - ISyncCupones

    @Override
    public void onResponseCupones(boolean status, CuponesResponse response) {
        // The indicator is stopped even if the tariff response is still pending. A failed or empty
        // response leaves an empty list rather than the previous one.
        mSwipeRefreshLayout.setRefreshing(false);

        if (status && response.getCupones() != null) {
            // The spinner list is built from this only on the first opening of the coupon dialog
            // (firstTimeDialog), so coupons that arrive after that opening do not reach it.
            mCupones = response.getCupones();
        } else {
            mCupones = new ArrayList<>();
        }
    }

    //endregion

    //region Setup methods

    private void setupTarifas() {
        // Guards against a response that arrives after the fragment has been detached, when the
        // views and the activity are no longer usable.
        if (getView() != null && getActivity() != null && isAdded()) {
            mRvTarifas.setItemAnimator(new SlideInUpAnimator());
            mRvTarifas.setHasFixedSize(true);
            mRvTarifas.setNestedScrollingEnabled(false);
            // Reset before summing so that a refresh does not add to the old count. For example,
            // two entries with 40 and 60 available tickets give 100.
            cantidadTotalButacas = 0;

            for (TarifasResponse.DatoFuncion datoFuncion : mTarifasResponse.getDatos()) {
                cantidadTotalButacas += datoFuncion.getEntradasDisponibles();
            }
            // The three this arguments fill the adapter's listener slots, so quantity changes
            // reach onClickModificarCantidad and availability changes reach
            // onNotifyAvailableTickets.
            mAdapter = new TarifasAdapter(getActivity(), mSeleccionTarifas, cantidadTotalButacas, this, this, this, multipleType);
            mRvTarifas.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.divider);
            mRvTarifas.addItemDecoration(dividerItemDecoration);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRvTarifas.setLayoutManager(layoutManager);

            // Shows the running total, which is kept across refreshes.
            setTotal(mTotal);

            // Only the regular rows count toward the sold-out check. When their remaining total is
            // below 1, the sold-out image is shown and the buy button stops responding.
            if (getTotalDisponibles(cantidadTotalButacas) < 1) {
                mImgSoldOut.setVisibility(View.VISIBLE);
                soldOut = true;
                disableActions();
            }
        }
    }

    /**
     * The promotional header, separator and list are made visible even when there are no
     * promotional rows.
     */
    private void setupPromoTarifas() {
        if (getView() != null && getActivity() != null && isAdded()) {
            mRlTarifasPromocionales.setVisibility(View.VISIBLE);
            mSeparator.setVisibility(View.VISIBLE);
            mRvPromoTarifas.setVisibility(View.VISIBLE);
            mRvPromoTarifas.setItemAnimator(new SlideInUpAnimator());
            mRvPromoTarifas.setHasFixedSize(true);
            mRvPromoTarifas.setNestedScrollingEnabled(false);
            // The five this arguments cover the adapter's listener slots for quantity changes,
            // add-promotion touches, coupons coming back to the list and availability updates.
            mPromoAdapter = new PromotionalTarifasAdapter(getActivity(), mSeleccionPromoTarifas, cantidadTotalButacas,
                    this, this, this, this, this, multipleType);
            mRvPromoTarifas.setAdapter(mPromoAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.divider);
            mRvPromoTarifas.addItemDecoration(dividerItemDecoration);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRvPromoTarifas.setLayoutManager(layoutManager);
        }
    }

    /**
     * The null check covers calls made before setupUI has bound the view. For example, 250.5 is
     * shown as the label text followed by "250.50".
     */
    private void setTotal(double total) {
        if (mTvTotal != null) {
            mTvTotal.setText(getString(R.string.text_total_inicial) + formatDouble.format(total));
        }
    }

    private void setPromoTotal(double total) {
        if (mTvPromoTotal != null) {
            mTvPromoTotal.setText(getString(R.string.text_total_inicial) + formatDouble.format(total));
        }
    }

    /**
     * Sums what is left on each regular row. A row with totales -1 is limited only by
     * cantidadTotal. For example, with cantidadTotal 100, a row with -1/10 sold/5 temporary gives
     * 85, and a row with 20/20/0 gives 0, so the result is 85. Several -1 rows each count the full
     * capacity.
     */
    private int getTotalDisponibles(int cantidadTotal) {
        int total = 0;

        for (SeleccionTarifa seleccionTarifa : mSeleccionTarifas) {
            if (seleccionTarifa.getTarifa().getTotales() == -1) {
                total += (cantidadTotal - seleccionTarifa.getTarifa().getVendidas() - seleccionTarifa.getTarifa().getVendidasTemporales());
            } else {
                total += (seleccionTarifa.getTarifa().getTotales() - seleccionTarifa.getTarifa().getVendidas() - seleccionTarifa.getTarifa().getVendidasTemporales());
            }

        }
        return total;
    }

    private int getTotalPromoDisponibles(int cantidadTotal) {
        int total = 0;

        for (SeleccionTarifa seleccionTarifa : mSeleccionPromoTarifas) {
            if (seleccionTarifa.getTarifa().getTotales() == -1) {
                total += (cantidadTotal - seleccionTarifa.getTarifa().getVendidas() - seleccionTarifa.getTarifa().getVendidasTemporales());
            } else {
                total += (seleccionTarifa.getTarifa().getTotales() - seleccionTarifa.getTarifa().getVendidas() - seleccionTarifa.getTarifa().getVendidasTemporales());
            }
        }
        return total;
    }

    /**
     * Binds the views, fills the header from mPelicula and mFuncion, hides each header section
     * whose data is missing, and then starts the countdown when allowed. Nothing is bound if the
     * fragment is already detached.
     */
    private void setupUI() {
        if (getView() != null && getActivity() != null && isAdded()) {
            mTvTimer = getView().findViewById(R.id.tv_timer);
            mImgSoldOut = getView().findViewById(R.id.img_soldout);
            mRvTarifas = getView().findViewById(R.id.rv_tarifas);
            mRvPromoTarifas = getView().findViewById(R.id.rv_promo_tarifas);
            mLayoutFecha = getView().findViewById(R.id.layout_fecha);
            mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
            mLayoutTipo = getView().findViewById(R.id.layout_tipo);
            mLayoutSala = getView().findViewById(R.id.layout_sala);
            mLayoutImagen = getView().findViewById(R.id.layout_imagen);
            mRlTarifasPromocionales = getView().findViewById(R.id.rl_text_tarifas_promocionales);
            mSeparator = getView().findViewById(R.id.separator);
            mTvTitulo = getView().findViewById(R.id.tv_titulo);
            mTvTipo = getView().findViewById(R.id.tv_tipo);
            mTvSala = getView().findViewById(R.id.tv_sala);
            mTvFecha = getView().findViewById(R.id.tv_fecha_hora);
            mImgPoster = getView().findViewById(R.id.img_poster);
            mTvTotal = getView().findViewById(R.id.tv_total_compra);
            btBuy = getView().findViewById(R.id.btn_comprar);
            lyScan = getView().findViewById(R.id.lyScan);
            cameraView = getView().findViewById(R.id.camera_view);
            btExit = getView().findViewById(R.id.btExit);
            mParentLayout = getView().findViewById(R.id.mParentLayout);
            lyParent = getView().findViewById(R.id.lyParent);
            lyPromotion = getView().findViewById(R.id.lyPromotion);
            lyPromotionMessage = getView().findViewById(R.id.lyPromotionMessage);
            btRegister = getView().findViewById(R.id.btRegister);
            // The register button gets the contrast color for the current theme.
            btRegister.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
            btBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickComprar();
                }
            });

            // When either the movie or the showing is missing, the header keeps the layout's
            // defaults and nothing is hidden.
            if (mPelicula != null) {
                if (mFuncion != null) {
                    if (mFuncion.getFechaString() != null && mFuncion.getHora() != null) {
                        // Besides returning the long date, this call fills mFechaHoraString. If
                        // the date or the time is missing, that string stays empty and buying is
                        // refused later.
                        String fecha = getStringHorarioFuncion(mFuncion.getFechaString());
                        if (fecha != null) {
                            fecha = fecha.trim() + " - " + mFuncion.getHora() + getResources().getString(R.string.text_horario);
                            mTvFecha.setText(fecha);
                        } else {
                            mLayoutFecha.setVisibility(View.GONE);
                        }
                    } else {
                        mLayoutFecha.setVisibility(View.GONE);
                    }
                    if (mPelicula.getTipo() != null) {
                        // The type text combines the movie type and the showing's subtitle value,
                        // for example "2D" and "SUB" give "2D/SUB". A missing subtitle value shows
                        // the literal "Error" in its place.
                        String tipo = mPelicula.getTipo().trim() + "/";
                        if (mFuncion.getSubtitulada() != null) {
                            tipo += mFuncion.getSubtitulada();
                        } else {
                            tipo += "Error";
                        }
                        mTvTipo.setText(tipo);
                    } else {
                        mLayoutTipo.setVisibility(View.GONE);
                    }
                    if (mPelicula.getNombre() != null) {
                        mTvTitulo.setText(mPelicula.getNombre().trim());
                    } else {
                        mLayoutTitulo.setVisibility(View.GONE);
                    }
                    // Negative room codes hide the room section. Zero is still shown.
                    if (mFuncion.getCodigoSala() >= 0) {
                        mTvSala.setText(String.valueOf(mFuncion.getCodigoSala()));
                    } else {
                        mLayoutSala.setVisibility(View.GONE);
                    }

                    // The poster URL is the "url" key of the first object in the movie's image
                    // JSON array. A parse failure, an empty array or an empty URL all hide the
                    // image section.
                    String urlImage = "";
                    try {
                        JSONArray imagenes = new JSONArray(mPelicula.getImagenes());
                        urlImage = imagenes.getJSONObject(0).getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLayoutImagen.setVisibility(View.GONE);
                    }
                    if (!urlImage.isEmpty()) {
                        mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        try {
                            // AQuery loads the URL with memory and file caching, a target width of
                            // 200 and the placeholder drawable as fallback. It shows the progress
                            // drawable while loading.
                            mAq.id(mImgPoster).progress(R.drawable.progress_drawable)
                                    .image(urlImage, true, true, 200, R.drawable.placeholder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLayoutImagen.setVisibility(View.GONE);
                        }
                    } else {
                        mLayoutImagen.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The countdown starts only if the fragment is visible and not sold out, and buying is
        // allowed from then on.
        if (isVisible()) {
            if (!soldOut) {
                setTimer();
                puedeComprar = true;
            }
        }
    }

    //endregion

    //region Métodos

    private void disableActions() {
        // Only clicks on the buy button are blocked. The quantity controls in the adapters are
        // left untouched.
        btBuy.setClickable(false);
    }

    private void setTimer() {
        // The timer counts 120000 ms (two minutes) in 1000 ms ticks. Each call creates a new timer
        // and overwrites mTimer, so only the latest one can be cancelled later.
        mTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                try {

                    // For example, 74000 ms left gives 74 s, which is minute 1 and second 14,
                    // shown as "01:14". From "00:14" down the text turns to the alert color.
                    long min = (millisUntilFinished / 1000) / 60;
                    String minStr = (min < 10) ? "0" + String.valueOf(min) : String.valueOf(min);
                    long sec = (millisUntilFinished / 1000) % 60;
                    String secStr = (sec < 10) ? "0" + String.valueOf(sec) : String.valueOf(sec);

                    if (mTvTimer != null) {
                        mTvTimer.setText(String.valueOf(minStr + ":" + secStr));

                        if (min == 0 && sec < 15) {
                            mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_alert));
                        } else {
                            mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // When the time runs out, the user is sent back to the start of the sale for the same
            // showing.
            public void onFinish() {
                mCinexoCorpActivity.eventFinishTimeRate();
                salir();
            }

        }.start();
    }

    private void salir() {
        // Does nothing unless the fragment is attached and visible. Otherwise it stops the timer,
        // closes any open dialog, reopens VentaActivity with the same movie and showing codes, and
        // finishes the current activity.
        if (isAdded() && getActivity() != null && isVisible()) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Intent intent = new Intent(getActivity().getApplicationContext(), VentaActivity.class);
            intent.putExtra("cod_pelicula", mPelicula.getCodigo());
            intent.putExtra("cod_funcion", mFuncion.getIdWeb());
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    private void onClickComprar() {
        // The show dates are reloaded from the local FuncionesDAO so that the movie's presale
        // state is recomputed at click time rather than taken from when the screen opened.
        if (InternetUtils.connected(getActivity())) {
            ArrayList<String> fechas = FuncionesDAO.getInstance(getActivity()).getFechasFuncionesPelicula(mPelicula.getCodigo());
            Pelicula.setPreventa(mPelicula, fechas);

            // A presale showing first needs confirmation, and the message includes
            // mFechaHoraString. Cancel closes the whole activity, while OK continues exactly like
            // a normal sale.
            if (mPelicula.isPreventa()) {
                myDialog = new Dialog(getContext(), R.style.AlertDialogCustom);
                myDialog.setContentView(R.layout.dialog_preventa);
                myDialog.setCancelable(false);

                CustomTextViewBold tvTitle = myDialog.findViewById(R.id.tvTitle);
                CustomTextView tvBody = myDialog.findViewById(R.id.tvBody);
                CustomButton btOk = myDialog.findViewById(R.id.btOk);
                CustomButton btCancel = myDialog.findViewById(R.id.btCancel);

                btOk.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
                btCancel.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                myDialog.show();

                tvTitle.setText(getString(R.string.presale_movie));
                tvBody.setText(getString(R.string.programed_function) + " " + mFechaHoraString + " " + getString(R.string.buy_continue));

                btOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        // The host must be a VentaActivity. The cast throws otherwise.
                        venderEntradas((VentaActivity) getActivity());
                    }
                });

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCinexoCorpActivity.eventClosePresaleRate();
                        getActivity().finish();
                    }
                });
            } else {
                venderEntradas((VentaActivity) getActivity());
            }
        } else {
            mCinexoCorpActivity.eventWithoutInternetRate();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion_largo, activity, getView(), mContext).showFragmentTop();
        }
    }

    @Override
    public void onStop() {
        // Stopping the timer here keeps ticks from touching views, and salir from running, while
        // the fragment is not visible.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated. Since the callbacks are on the
        // application context, they would otherwise stay registered after the fragment is gone.
        mContext.unregisterComponentCallbacks(mMemoryBoss);
        super.onDestroyView();
    }

    private String getStringHorarioFuncion(String fecha) {
        // Returns the long date in upper case with abbreviation dots removed. As a side effect it
        // builds mFechaHoraString from the short date, the time and the hour suffix, which becomes
        // the purchase's date-time text.
        String date = DateUtils.stringDefaultToFormatoFechaFuncion(fecha);
        date = date.toUpperCase().replace(".", "");
        mFechaHoraString = DateUtils.stringDefaultToFormatoFechaCortaFuncion(mFuncion.getFechaString()) + " " + mFuncion.getHora() + getResources().getString(R.string.text_horario);
        return date;
    }

    //endregion

    //region Acciones en butones

    public void venderEntradas(VentaActivity activity) {
        // The selection checks run only while puedeComprar is true. A buy needs either adapter to
        // hold rows and at least one row with a quantity above zero.
        if (puedeComprar) {
            if (mAdapter == null || mAdapter.getSeleccionTarifas().isEmpty()) {
                if (mPromoAdapter == null || mPromoAdapter.getSeleccionTarifas().isEmpty()) {
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_venta_sin_entradas, this.activity, getView(), mContext).showFragmentTop();
                    return;
                }
            }

            if (getTicketsQuantity() == 0) {
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_venta_sin_entradas, this.activity, getView(), mContext).showFragmentTop();
                return;
            }
        }

        // Requires the showing, the movie and a non-empty mFechaHoraString. setupUI fills that
        // string only when the showing has both a date and a time.
        if (mFuncion != null && mFechaHoraString != null && !mFechaHoraString.equals("") && mPelicula != null) {

            // Copies the registration email into the user email, the value that setRequest later
            // sends with coupon validations.
            ApplicationData.setUserEmail(getActivity().getApplicationContext(), ApplicationData.getRegistrationEmail(getActivity().getApplicationContext()));

            // The chosen tariffs replace those of an earlier call, so buying again from this
            // fragment does not add the rows a second time.
            mCompra.getTarifasElegidas().clear();
            mCompra.getPromoTarifasElegidas().clear();
            mCompra.getJsonPromociones().clear();
            for (SeleccionTarifa tarifa : mAdapter.getSeleccionTarifas()) {
                mCompra.getTarifasElegidas().add(tarifa);
            }

            for (SeleccionTarifa promoTarifa : mPromoAdapter.getSeleccionTarifas()) {
                mCompra.getPromoTarifasElegidas().add(promoTarifa);

                // Each promotional row that carries validations adds one JSON entry per validation
                // to the list cleared above.
                if (!promoTarifa.getValidacionesRequestList().isEmpty()) {
                    promotionToJson(promoTarifa.getValidacionesRequestList());
                }
            }

            mCompra.setEmail(ApplicationData.getRegistrationEmail(mContext));
            mCompra.setCodigoFuncion(mFuncion.getIdWeb());
            mCompra.setCodigoPelicula(mPelicula.getCodigo());
            mCompra.setUrlTrailerPelicula(mPelicula.getUrlTrailer());
            mCompra.setImagenesPelicula(mPelicula.getImagenes());
            mCompra.setFechaHora(mFechaHoraString);
            mCompra.setFecha(mFecha);
            mCompra.setTituloPelicula(mPelicula.getNombre());
            mCompra.setTiposButacas(mTarifasResponse.getTiposButacas());
            mCompra.setVendeCandy(mVendeCandy);
            mCompra.setIdComplejo(mComplejo.getIdUltracine());
            mCompra.setGeneralTariff(isGeneralTariff);
            // The Compra is handed to DBFirebaseUtil, created for the complex's name, before any
            // of the three routes runs.
            DBFirebaseUtil dbFirebaseUtil = new DBFirebaseUtil(mContext, mComplejo.getNombre());
            dbFirebaseUtil.createPreventa(mCompra);

            // There are three routes. Numbered seating goes to seat selection without precomputing
            // the arrays. Candy computes the ticket arrays and goes to the candy step. Otherwise
            // everything, candy included, is computed and the user goes straight to
            // BuyDetailActivity. Each route stops the timer first.
            if (mVendeNumeradas) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mCinexoCorpActivity.eventSelectRate();
                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_CHAIRS);
                activity.irVentaButacas(mCompra);
            } else if (mVendeCandy) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // The ticket and promo-ticket arrays are computed here because the candy step
                // receives the Compra ready for use.
                mCompra.calcularArraysCantidadYTarifas();
                mCompra.calcularArraysCantidadYPromoTarifas();
                mCinexoCorpActivity.eventSelectRate();
                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_CANDY);
                ((VentaActivity) getActivity()).irVentaCandy(mCompra);

            } else {
                mCompra.calcularArraysCantidadYTarifas();
                mCompra.calcularArraysCantidadYPromoTarifas();
                // The candy arrays are computed even on this route so the candy extras below can
                // be derived from the Compra.
                mCompra.calcularArraysCandy();
                Intent intent = new Intent(getActivity(), BuyDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole Compra goes as a Serializable extra, along with flattened copies of
                // its fields. butacas_elegidas is empty because no seats are chosen on this route.
                bundle.putSerializable("buy", mCompra);
                bundle.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
                bundle.putStringArrayList("cant_entradas_array", mCompra.getArrayCantidadTarifas());
                bundle.putStringArrayList("tarifas", mCompra.getArrayTarifas());
                bundle.putString("butacas_elegidas", "");
                bundle.putString("total_monto_entradas", String.valueOf(mCompra.getTotal()));
                bundle.putString("id_funcion", String.valueOf(mCompra.getCodigoFuncion()));
                bundle.putString("email_comprador", mCompra.getEmail());
                bundle.putString("titulo_pagar", mCompra.getTituloPelicula());
                bundle.putString("fecha_pagar", mCompra.getFechaHora());
                bundle.putInt("cod_pelicula", mCompra.getCodigoPelicula());
                bundle.putString("complejo_id", String.valueOf(mCompra.getIdComplejo()));
                bundle.putString("array_combos_id", mCompra.getArrayCombos());
                bundle.putString("array_combos_cantidades", mCompra.getArrayCantidadCombos());
                bundle.putString("array_combos_preferencias", mCompra.getJsonArrayPreferenciasCombos());
                bundle.putString("total_candy", String.valueOf(mCompra.getTotalCandy()));
                bundle.putStringArrayList("promociones_ARRAY", mCompra.getArrayPromociones());
                bundle.putStringArrayList("promociones", mCompra.getJsonPromociones());
                bundle.putStringArrayList("cupones", mCompra.getJsonCoupones());
                bundle.putDouble("descuento", mCompra.getDescuentoTotal());

                intent.putExtra("complex_configuration", mComplexConfig);
                intent.putExtras(bundle);

                if (mTimer != null) {
                    mTimer.cancel();
                }
                mCinexoCorpActivity.eventSelectRate();
                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);
                startActivity(intent);
            }
        } else {
            // Without a showing date the user is told the showing is unavailable. Pull-to-refresh
            // is re-enabled so the data can be reloaded.
            mSwipeRefreshLayout.setEnabled(true);
            mCinexoCorpActivity.eventErrorRate();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_venta_sin_funcion, this.activity, getView(), mContext).showFragmentTop();
        }
    }

    /**
     * Turns each validation of a promotional row into a PromotionRequest with the same seven
     * fields and appends its JSON to the purchase. For example, a row holding two validations adds
     * two strings.
     */
    private void promotionToJson(List<ValidacionesRequest> validacionesRequestList) {
        for (ValidacionesRequest validacion : validacionesRequestList) {
            PromotionRequest promotionRequest = new PromotionRequest();
            promotionRequest.setComplejo_id(validacion.getComplejo_id());
            promotionRequest.setNombresCampos(validacion.getNombresCampos());
            promotionRequest.setDatosCampos(validacion.getDatosCampos());
            promotionRequest.setNombrePartner(validacion.getNombrePartner());
            promotionRequest.setIdPartner(validacion.getIdPartner());
            promotionRequest.setDescuento(validacion.getDescuento());
            promotionRequest.setIdPromocion(validacion.getIdPromocion());

            mCompra.getJsonPromociones().add(new Gson().toJson(promotionRequest));

            Log.d("Promo ========>", new Gson().toJson(promotionRequest));
        }
    }

    //endregion

    //region Interface - ITarifasClick

    private int getTicketsQuantity() {
        // Counts rows with a positive quantity, not tickets. For example, 3 tickets of one tariff
        // and 1 of another give 2. Callers only compare the result with zero. Both adapters must
        // already exist.
        ArrayList<SeleccionTarifa> seleccionTarifas = mAdapter.getSeleccionTarifas();
        ArrayList<SeleccionTarifa> seleccionPromoTarifas = mPromoAdapter.getSeleccionTarifas();
        int quantity = 0;

        for (SeleccionTarifa seleccionTarifa : seleccionTarifas) {
            if (seleccionTarifa.getCantidad() > 0) {
                quantity++;
            }
        }

        for (SeleccionTarifa seleccionTarifa : seleccionPromoTarifas) {
            if (seleccionTarifa.getCantidad() > 0) {
                quantity++;
            }
        }

        return quantity;
    }

    @Override
    public void onClickModificarCantidad(boolean sumar, SeleccionTarifa tarifa) {

        // A tariff with a minimum quantity above 1 moves by whole packs. For example, price 100
        // with minimum 2 adds or removes 200 per tap, while a minimum of 1 or 0 moves 100. The
        // total stays right only if the adapter sends matching add and remove calls.
        if (tarifa.getTarifa().getCantidadMinima() > 1) {
            if (sumar) {
                mTotal += tarifa.getTarifa().getPrecio() * tarifa.getTarifa().getCantidadMinima();
            } else {
                mTotal -= tarifa.getTarifa().getPrecio() * tarifa.getTarifa().getCantidadMinima();
            }
        } else {
            if (sumar) {
                mTotal += tarifa.getTarifa().getPrecio();
            } else {
                mTotal -= tarifa.getTarifa().getPrecio();
            }
        }

        setTotal(mTotal);
    }

    @Override
    public void onClickModificarCantidadPromo(boolean canAdd, double price) {
        // The promotional adapter supplies the price to add or remove, so any promotion discount
        // is already applied in that amount.
        if (canAdd) {
            mTotal += price;
        } else {
            mTotal -= price;
        }

        setTotal(mTotal);
    }

    //endregion

    //region Dialog Coupon / Promo

    private void setEntityView(Tarifa tarifa) {
        // Finds the entity of a promotional row by checking whether its name appears in the row's
        // description, which the tariff expansion built as description plus entity name. The last
        // match in the list wins. For example, with entities "Club" and "Club Plus" and a
        // description ending in "Club Plus", both match and the later one is chosen.
        List<Entidad> entidades = tarifa.getEntidades();
        Entidad entidad = null;

        if (!entidades.isEmpty()) {
            for (Entidad candidata : entidades) {
                if (tarifa.getDescripcion().contains(candidata.getNombre())) {
                    entidad = candidata;
                }
            }
        }

        if (entidad != null) {
            try {
                // Single quotes and every space are removed before parsing, so names with spaces
                // lose them: a field named "Numero de socio" becomes "Numerodesocio". Gson's
                // fromJson reads leniently, which accepts the unquoted tokens left behind.
                String inputString = entidad.getInputs().replaceAll("'", "").replaceAll(" ", "");
                Gson gson = new Gson();
                Log.d("Input: ", inputString.trim());
                Type type = new TypeToken<Collection<Input>>() {
                }.getType();
                Collection<Input> inputs = gson.fromJson(inputString.trim(), type);

                // The entity name is compared in upper case, with or without the accent, so
                // "cupón", "Cupon" and "CUPÓN" all open the coupon dialog. Any other entity gets
                // the generic field form.
                if (entidad.getNombre().toUpperCase().equals("CUPÓN") || entidad.getNombre().toUpperCase().equals("CUPON")) {
                    couponEntitySelected = entidad;
                    couponInputs = inputs;
                    showCustomCouponDialog();
                } else {
                    showCouponDialog(entidad, inputs);
                }

            } catch (Exception e) {
                Log.d("SE ROMPIO TODO", e.getMessage());
            }
        } else {
            // No entity name was found in the description, so no dialog opens.
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_tariff, activity, getView(), mContext).showFragmentTop();
        }
    }

    //endregion

    //region Interface - OnBackPressed

    @Override
    public void onBackPressed() {
        // Stops the countdown before closing so onFinish cannot run after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCinexoCorpActivity.eventCloseRate();
        getActivity().finish();
    }

    //endregion

    //region Interface - IValidateCouponResponse

    @Override
    public void onValidateResponseCoupon(boolean success, String textValidate, Cupon value) {

        // On success with a coupon, only ENTRADA coupons are processed. Other coupon types get a
        // warning. On success without a coupon, the result is treated as a plain promotion. On
        // failure, the server's text is shown. The refresh indicator is cleared on every path.
        if  (success) {

            if (value != null) {

                if (value.getCouponType() != Cupon.Type.ENTRADA) {
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.valid_coupon_but_disabled, activity, getView(), mContext)
                            .showFragmentTop(R.color.md_orange_500);
                } else {

                    // The coupon is attached only if it is found in mTicketCupones, and that check
                    // also removes it from the list. An ENTRADA coupon missing from the list gets
                    // no message and no row change.
                    if (isCouponAlreadyInList(value)) {

                        // In manual code mode, a notice is shown first, followed by the normal add
                        // or already-used result.
                        if (!isShowingSpinner) {
                            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.coupon_already_in_list, activity, getView(), mContext)
                                    .showFragmentTop(R.color.md_red_500);
                        }

                        // A coupon whose id is already attached to any promotional row is not
                        // added a second time.
                        if (!checkIfCouponPromotionIsAlreadyUsed(value)) {
                            mPromoAdapter.addPromotion(promoPosition, value, jsonPromo, idPromotion);
                            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.valid_promotion, activity, getView(), mContext)
                                    .showFragmentTop(R.color.md_green_500);
                        } else {
                            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.coupon_already_used, activity, getView(), mContext).showFragmentTop(R.color.md_orange_500);
                        }
                    }
                }
            } else {

                // A plain promotion is rejected when a request with the same data fields is
                // already attached to a promotional row.
                if (!checkIfPromotionIsAlreadyUsed()) {
                    mPromoAdapter.addPromotion(promoPosition, null, jsonPromo, idPromotion);
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.valid_promotion, activity, getView(), mContext).showFragmentTop(R.color.md_green_500);
                } else {
                    CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.promotion_already_used, activity, getView(), mContext)
                            .showFragmentTop(R.color.md_red_500);
                }
            }

            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(textValidate, activity, getView(), mContext).showFragmentTop(R.color.md_orange_500);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    //endregion

    //region Interface - ITouchAddPromotionListener

    @Override
    public void onTouchAddPromotionCouponRequest(SeleccionTarifa seleccionTarifa, int posicion) {
        // The position must be stored before the dialog opens, because the asynchronous validation
        // response uses promoPosition to decide which row receives the promotion.
        promoPosition = posicion;
        setEntityView(seleccionTarifa.getTarifa());
    }

    //endregion

    //region Interface - IGoBackCouponToList

    @Override
    public void onGoBackCouponToList(Cupon cupon) {
        // The returned coupon goes to the front, so it is listed first the next time the coupon
        // dialog builds its spinner.
        mTicketCupones.add(0, cupon);
    }

    //endregion

    //region Interface - INotifyAvailableTickets

    @Override
    public void onNotifyAvailableTickets(int totalAvailableTickets) {
        // Stores the new shared count and redraws both adapters. Both adapters must already exist
        // when an adapter calls this.
        setCantidadTotalButacas(totalAvailableTickets);
        mAdapter.notifyDataSetChanged();
        mPromoAdapter.notifyDataSetChanged();
    }

    //endregion

    //region Dialog methods

    private void showCouponDialog(Entidad entidad, Collection<Input> inputs) {
        // Builds a form with one text field per input, using its name as hint and its length
        // limits and keyboard type. OK sends the request only when every field passes, and the
        // response comes back through onValidateResponseCoupon.
        inputLayoutList.clear();
        ValidacionesRequest validacion = new ValidacionesRequest();

        validacion.setIdPartner(entidad.getId());
        validacion.setNombrePartner(entidad.getNombre());
        // Kept for the response handler, which passes it to addPromotion.
        idPromotion = entidad.getIdPromocion();
        Gson gson = new Gson();

        // The complex id is read again from the stored JSON rather than from mComplejo. If nothing
        // is stored, the request goes without one.
        String complejoJson = ApplicationData.getComplejoActual(getContext());
        if (!complejoJson.isEmpty()) {
            validacion.setComplejo_id(gson.fromJson(complejoJson, Complejo.class).getIdUltracine());
        }

        myDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_validate_coupon);
        myDialog.setCancelable(false);

        TextView tvTitle = myDialog.findViewById(R.id.tvTitle);
        TextView tvBody = myDialog.findViewById(R.id.tvBody);
        TextView tvCancel = myDialog.findViewById(R.id.tvCancel);
        TextView tvOk = myDialog.findViewById(R.id.tvOk);

        tvTitle.setText(getString(R.string.add_promotion));
        tvBody.setText(getString(R.string.add_promotion_body));
        tvCancel.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
        tvOk.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

        LinearLayout lyInputs = myDialog.findViewById(R.id.lyInputs);
        // The fields get ids 1, 2, 3 and so on in input order.
        int id = 1;

        for (Input input : inputs) {
            final CustomTextInputLayout customTextInputLayout = (CustomTextInputLayout)
                    LayoutInflater.from(getContext()).inflate(R.layout.item_input, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 50-pixel bottom margin separates the fields.
            layoutParams.setMargins(0, 0, 0, 50);

            customTextInputLayout.setId(id);
            customTextInputLayout.setHint(input.getNombre());
            CustomEditText editText = (CustomEditText) customTextInputLayout.getEditText();
            Validacion validacionInput = input.getValidaciones();

            // A max value limits the field length and turns on the counter. For example, max "8"
            // allows at most 8 characters and shows "n/8". A non-numeric value makes
            // Integer.valueOf throw, and because this runs inside setEntityView's try block, the
            // dialog is then never shown.
            if (validacionInput.getMax() != null) {
                customTextInputLayout.setCounterEnabled(true);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(validacionInput.getMax()))});
                customTextInputLayout.setCounterMaxLength(Integer.valueOf(validacionInput.getMax()));
            }

            // The minimum is stored in the field's tag under "min" and read by the OK handler.
            if (validacionInput.getMin() != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("min", Integer.valueOf(validacionInput.getMin()));
                editText.setTag(hashMap);
            }

            String email = ApplicationData.getRegistrationEmail(mContext);

            // EMAIL fields, and TEXT fields whose name contains "email" (case-sensitive), are
            // prefilled with the registration email when one is stored.
            switch (input.getInputType()) {
                case TEXT:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);

                    if (input.getNombre().contains("email")) {
                        if (email != null && !email.isEmpty()) {
                            editText.setText(email);
                        }
                    }
                    break;
                case NUMBER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case EMAIL:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                    if (email != null && !email.isEmpty()) {
                        editText.setText(email);
                    }
                    break;
            }

            // Typing clears the field's error. beforeTextChanged turns the counter back on,
            // because the too-short error turns it off.
            final TextWatcher mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    customTextInputLayout.setCounterEnabled(true);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    customTextInputLayout.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };

            editText.addTextChangedListener(mTextWatcher);
            lyInputs.addView(customTextInputLayout, layoutParams);
            inputLayoutList.add(customTextInputLayout);
            id++;
        }

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each attempt collects the fields from scratch
                validacion.getNombresCampos().clear();
                validacion.getDatosCampos().clear();

                for (CustomTextInputLayout inputLayout : inputLayoutList) {
                    CustomEditText editT = (CustomEditText) inputLayout.getEditText();
                    String text = inputLayout.getEditText().getText().toString().trim();

                    // An empty or too-short field sets its error and clears both lists, and later
                    // fields keep appending. For example, with three fields and the second one
                    // empty, the lists end with 1 entry against 3 fields, so nothing is sent.
                    if (!text.isEmpty()) {

                        if (editT.getTag() != null) {
                            Integer min = (Integer) ((HashMap) editT.getTag()).get("min");

                            // For example, with min 6, "12345" (5 characters) gets the error
                            // asking for at least 6 characters.
                            if (text.length() >= min) {
                                validacion.getNombresCampos().add(inputLayout.getHint().toString());

                                validacion.getDatosCampos().add(text);
                            } else {
                                inputLayout.setError(setFieldError("Debe ingresar " + min + " caracteres como mínimo"));
                                inputLayout.setCounterEnabled(false);
                                validacion.getNombresCampos().clear();
                                validacion.getDatosCampos().clear();
                            }
                        } else {

                            validacion.getNombresCampos().add(inputLayout.getHint().toString());

                            validacion.getDatosCampos().add(text);
                        }
                    } else {
                        inputLayout.setError(setFieldError(getResources().getString(R.string.empty_field)));
                        validacion.getNombresCampos().clear();
                        validacion.getDatosCampos().clear();
                    }
                }

                // The request is sent only when every field added a name. The dialog then closes
                // and the indicator runs until the validation response arrives.
                if (validacion.getNombresCampos().size() == inputLayoutList.size()) {
                    sendValidations(validacion);
                    myDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    private void showCustomCouponDialog() {
        // Offers three ways to enter a coupon: pick a saved ENTRADA coupon from the spinner, type
        // a code, or scan one. Each opening rebuilds the dialog in spinner mode, and dialogOpen
        // marks the flow as active so that leaving the scanner reopens it.
        dialogOpen = true;
        isShowingSpinner = true;
        ValidacionesRequest validacion = new ValidacionesRequest();
        validacion.setIdPartner(couponEntitySelected.getId());
        validacion.setNombrePartner(couponEntitySelected.getNombre());
        // Kept for the response handler, which passes it to addPromotion.
        idPromotion = couponEntitySelected.getIdPromocion();

        myDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_add_coupon_custom);
        myDialog.setCancelable(false);

        Spinner spCoupon = myDialog.findViewById(R.id.spCoupon);
        MaterialButton btScan = myDialog.findViewById(R.id.btScan);
        MaterialButton btCode = myDialog.findViewById(R.id.btCode);
        CustomTextInputLayout tiCode = myDialog.findViewById(R.id.tiCode);
        CustomEditText etCode = myDialog.findViewById(R.id.etCode);
        TextView tvCancel = myDialog.findViewById(R.id.tvCancel);
        TextView tvOk = myDialog.findViewById(R.id.tvOk);
        TextView tvEmptyCoupon = myDialog.findViewById(R.id.tvEmptyCoupon);

        tvCancel.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
        tvOk.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

        // The coupon list is built only on the first opening. Later openings reuse mTicketCupones
        // as changed by validations and onGoBackCouponToList.
        if (firstTimeDialog) {
            // mCupones is filled in onResponseCupones; before that callback it is empty, and so is
            // the list.
            for (Cupon cupon : mCupones) {
                if (cupon.getCouponType() == Cupon.Type.ENTRADA) {
                    // applyCouponFilters sets each coupon's enabled flag, and only enabled ENTRADA
                    // coupons enter the list.
                    applyCouponFilters(cupon);

                    if (cupon.isEnabled()) {
                        mTicketCupones.add(cupon);
                    }
                }
            }
        }

        firstTimeDialog = false;

        // With no coupons, the empty message replaces the spinner.
        if (!mTicketCupones.isEmpty()) {
            CouponSpinnerAdapter adapter = new CouponSpinnerAdapter(getActivity(), mTicketCupones);

            // Set adapter to spinner
            adapter.setDropDownViewResource(R.layout.item_checked_spinner);
            spCoupon.setAdapter(adapter);

            tvEmptyCoupon.setVisibility(View.GONE);
            spCoupon.setVisibility(View.VISIBLE);
        } else {
            tvEmptyCoupon.setVisibility(View.VISIBLE);
            spCoupon.setVisibility(View.GONE);
        }

        // Scanning starts at once if the camera permission is already held, or after it is
        // granted. The dialog closes either way, and dialogOpen stays true so the scanner's exit
        // button reopens it.
        btScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
                myDialog.dismiss();
            }
        });

        tiCode.setHint(couponEntitySelected.getNombre());

        // Every input's rules are applied to the single code field, so when there are several
        // inputs the later ones override the earlier ones. For example, max 10 followed by max 6
        // leaves a 6-character limit.
        for (Input input : couponInputs) {
            Validacion validacionInput = input.getValidaciones();

            if (validacionInput.getMax() != null) {
                tiCode.setCounterEnabled(true);
                etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(validacionInput.getMax()))});
                tiCode.setCounterMaxLength(Integer.valueOf(validacionInput.getMax()));
            }

            if (validacionInput.getMin() != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("min", Integer.valueOf(validacionInput.getMin()));
                etCode.setTag(hashMap);
            }

            switch (input.getInputType()) {
                case TEXT:
                    etCode.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case NUMBER:
                    etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case EMAIL:
                    etCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
            }
        }

        // Toggles between spinner and manual code mode, swapping the button icon to match.
        // Switching back to the spinner shows it even when the list is empty, with the empty
        // message hidden.
        btCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowingSpinner) {
                    btCode.setIcon(getResources().getDrawable(R.drawable.ic_close_white));
                    tvEmptyCoupon.setVisibility(View.GONE);
                    spCoupon.setVisibility(View.GONE);
                    tiCode.setVisibility(View.VISIBLE);
                    isShowingSpinner = false;
                } else {
                    btCode.setIcon(getResources().getDrawable(R.drawable.ic_add));
                    tvEmptyCoupon.setVisibility(View.GONE);
                    spCoupon.setVisibility(View.VISIBLE);
                    tiCode.setVisibility(View.GONE);
                    isShowingSpinner = true;
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tiCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        boolean dark = ApplicationData.getThemeDark(mContext);

        tvOk.setTextColor(AttrsUtils.getContrastColor(mContext, dark));
        tvCancel.setTextColor(AttrsUtils.getContrastColor(mContext, dark));

        // In spinner mode, the selected coupon's code is sent, and with nothing selected the click
        // does nothing. In manual mode, the typed code is sent, and an empty code marks the field
        // with an error. Only a sent request closes the dialog.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowingSpinner) {
                    Cupon selected = (Cupon) spCoupon.getSelectedItem();
                    if (selected != null) {
                        setRequest(String.valueOf(selected.getCodigo()));
                        myDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                } else {
                    String code = etCode.getText().toString().trim();
                    if (!code.isEmpty()) {
                        setRequest(code);
                        myDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(true);
                    } else {
                        tiCode.setError(setFieldError(getResources().getString(R.string.empty_field)));
                    }
                }
            }
        });

        // Cancel is the only action that clears dialogOpen, so after a cancel, leaving the scanner
        // no longer reopens the dialog.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                dialogOpen = false;
            }
        });
    }

    //endregion

    //region Coupon

    private void applyCouponFilters(Cupon coupon) {
        // Each coupon starts enabled. Its scope is then checked in order of precedence: the
        // showing id, else the movie id, else a date range, else the redeemed flag. After that,
        // format checks follow for movie and showing coupons. For example, a coupon with showing
        // id 0 and movie id 7 stays enabled for movie 7, but is disabled if its format is "3D"
        // while stored movie 7 has type "2D".
        coupon.setEnabled(true);

        if (coupon.getFuncionId() != 0) {

            if (coupon.getFuncionId() != mFuncion.getIdWeb()) {
                coupon.setEnabled(false);
            }
        } else if (coupon.getPeliculaId() != 0) {

            if (coupon.getPeliculaId() != mPelicula.getCodigo()) {
                coupon.setEnabled(false);
            }
        } else {

            // The date range is used only when both ends are non-null and not a single space. The
            // coupon stays enabled only if the showing day falls within the range, both ends
            // included.
            if (coupon.getFechaDesde() != null && !coupon.getFechaDesde().equals(" ")
                    && coupon.getFechaHasta() != null && !coupon.getFechaHasta().equals(" ")) {

                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
                    String actualDate = dateFormat.format(mFecha);
                    boolean dateTest = compareDates(coupon.getFechaDesde(), coupon.getFechaHasta(), actualDate);

                    if (!dateTest) {
                        coupon.setEnabled(false);
                    }
                } catch (Exception e) {
                    Log.d("Coupon date =====>", e.getMessage());
                }
            } else {
                // A coupon with no scope at all is disabled only when it is marked as redeemed.
                if (coupon.isCanjeado()) {
                    coupon.setEnabled(false);
                }
            }
        }

        // The format check uses the movie from the local PeliculasDAO. If the movie is not stored
        // locally, the check is skipped. A null coupon format also skips it.
        if (coupon.getPeliculaId() != 0) {
            Pelicula movie = getMovie(coupon.getPeliculaId());

            if (movie != null) {

                if (coupon.getFormatoPelicula() != null) {

                    if (!coupon.getFormatoPelicula().equals(movie.getTipo())) {
                        coupon.setEnabled(false);
                    }
                }
            }
        }

        // A coupon for a function checks the format of that function's movie.
        if (coupon.getFuncionId() != 0 && getFunction(coupon.getFuncionId()) != null) {
            Pelicula movie = getMovie(getFunction(coupon.getFuncionId()).getCodigoPelicula());

            if (movie != null) {

                if (coupon.getFormatoPelicula() != null) {

                    if (!coupon.getFormatoPelicula().equals(movie.getTipo())) {
                        coupon.setEnabled(false);
                    }
                }
            }
        }

        Log.d("Cupón =====>", "El cupón " + coupon.getMotivo() + "está habilitado? " + coupon.isEnabled());
    }

    /**
     * The movie is looked up in the local database, not fetched from the network.
     */
    private Pelicula getMovie(int peliculaId) {
        PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(getContext());
        return peliculasDAO.getPelicula(peliculaId);
    }

    private Funcion getFunction(int funcionId) {
        FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getContext());
        return funcionesDAO.getFuncion(funcionId);
    }

    /**
     * Returns true when desde is on or before venta and hasta is on or after venta, so both ends
     * count as valid. For example, desde equal to the sale day passes through equals, while a
     * hasta one day earlier fails. A date that cannot be parsed returns false.
     */
    private boolean compareDates(String desde, String hasta, String venta) {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            Date d1 = dateFormat.parse(desde);
            Date d2 = dateFormat.parse(hasta);
            Date d3 = dateFormat.parse(venta);

            if (d1.before(d3) || d1.equals(d3)) {

                if (d2.equals(d3) || d2.after(d3)) {
                    Log.i("Fecha =====>", "Fecha de cupón válida");
                    return true;
                } else {
                    Log.i("Fecha =====>", "Fecha de cupón inválida");
                    return false;
                }
            } else {
                Log.i("Fecha =====>", "Fecha de cupón inválida");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    //endregion

    //region QR methods

    private void initQR() {
        // Shows the scanner in place of the content, builds a barcode detector for all formats and
        // a camera source with autofocus and a requested preview size of 1600 by 1024, then wires
        // the surface to start and stop the camera. Detections arrive through the processor below.
        lyScan.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        // Configurar el detector de códigos de barras
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        cameraSource = new CameraSource.Builder(getContext(), barcodeDetector)
                .setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true)
                .build();

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the scanner and, if the coupon flow is still active, opens a fresh coupon
                // dialog.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyScan.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                        if (dialogOpen) {
                            showCustomCouponDialog();
                        }
                    }
                });
            }
        });

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // CameraSource.start needs the camera permission and checkSelfPermission
                        // exists only from API 23, so the check is version-gated. Without the
                        // permission the preview simply does not start.
                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    // An IOException from the camera is only logged, which leaves the scanner
                    // visible with no preview.
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The surface goes away when the scanner layout is hidden, and that stops the
                // camera.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive off the main thread, and only the first barcode of a frame is
                // used. A value equal to the last accepted one, after trimming, is ignored, so a
                // code held in view sends one request.
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                if (qrCodes.size() > 0) {
                    currentToken = qrCodes.valueAt(0).displayValue;
                    if (!currentToken.trim().equals(lastToken.trim())) {
                        lastToken = currentToken;
                        final String token = currentToken;
                        // The request and the view changes are posted to the UI thread because
                        // this callback runs on the detector's thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setRequest(token);
                                lyScan.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // After a 5-second wait that nothing interrupts early, lastToken is
                        // cleared so that the same code can be scanned again later.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (this) {
                                        wait(5000);
                                        lastToken = "";
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("Error", "Waiting didn't work!!");
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    //endregion

    //region Validaciones

    private void setRequest(String code) {
        // Builds a coupon validation with four fixed field names and values in matching order: the
        // code, the showing id, the user email and "entrada". For example, code "ABC123" on
        // showing 45 gives ["ABC123", "45", email, "entrada"]. couponEntitySelected must already
        // be set by setEntityView.
        Log.e("ValidadCupon", "Calllback");
        ValidacionesRequest validacion = new ValidacionesRequest();
        validacion.getNombresCampos().add("codigo");
        validacion.getNombresCampos().add("funcion_id");
        validacion.getNombresCampos().add("email");
        validacion.getNombresCampos().add("tipo");

        validacion.getDatosCampos().add(code);
        validacion.getDatosCampos().add(String.valueOf(mFuncion.getIdWeb()));
        validacion.getDatosCampos().add(ApplicationData.getUserEmail(getContext()));
        validacion.getDatosCampos().add("entrada");

        validacion.setNombrePartner(couponEntitySelected.getNombre());
        validacion.setIdPartner(couponEntitySelected.getId());
        idPromotion = couponEntitySelected.getIdPromocion();
        Gson gson = new Gson();

        // The complex id is read from the stored JSON. If nothing is stored, the request goes
        // without one.
        String complejoJson = ApplicationData.getComplejoActual(getContext());
        if (!complejoJson.isEmpty()) {
            validacion.setComplejo_id(gson.fromJson(complejoJson, Complejo.class).getIdUltracine());
        }

        sendValidations(validacion);

        // The detector's processor posts setRequest to the UI thread, so this runs there at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void sendValidations(ValidacionesRequest validate) {
        // jsonPromo must hold this request before the response arrives, because
        // onValidateResponseCoupon attaches that JSON and compares against it.
        transformPromoToJson(validate);

        if (InternetUtils.connected(getContext())) {
            SyncUtils syncUtils = new SyncUtils(getContext());
            // The result comes back through onValidateResponseCoupon, since this fragment is
            // passed as the listener.
            syncUtils.sendValidations(this, validate);
        } else {
            // Offline, no request is sent and the indicator started by the dialog is stopped here.
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, activity, getView(), mContext).showFragmentTop();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void transformPromoToJson(ValidacionesRequest validacion) {
        jsonPromo = new Gson().toJson(validacion);
    }

    /**
     * Wraps the message in a span with a font loaded from the app's assets, so field errors use
     * the same typeface. The font is loaded again on every call.
     */
    private SpannableString setFieldError(String error) {
        SpannableString errorSpannable = new SpannableString(error);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
        errorSpannable.setSpan(new FontSpan(font), 0, errorSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return errorSpannable;
    }

    //endregion

    //region Permissions methods

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what turns the system result into onPermissionsGranted
        // or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestPermissions() {
        // The request code is the fixed constant of this class, and the camera_request string is
        // shown as the rationale.
        String[] perms = {Manifest.permission.CAMERA};

        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            initQR();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_request),
                    MY_PERMISSIONS_REQUEST_CAMERA, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only the camera permission is requested here, so the scanner opens without checking
        // requestCode.
        initQR();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The coupon dialog was already dismissed when scanning was chosen, so after a denial no
        // dialog is shown until a row is tapped again.
        Toast.makeText(getContext(), getString(R.string.camera_permissions_denied), Toast.LENGTH_SHORT).show();
    }

    //endregion

    //region PromoCoupon Methods

    private boolean checkIfPromotionIsAlreadyUsed() {
        // Parses jsonPromo back into a request and compares its data fields, position by position,
        // with every request stored on every promotional row. A stored request matches when its
        // fields are all equal and the two lists have the same size. For example, stored
        // ["123","x"] matches ["123","x"], while ["123","y"] reaches count 1 of 2 and does not. A
        // stored request with no fields matches anything, since 0 equals its size.
        boolean used = false;
        int count = 0;

        for (SeleccionTarifa tarifa : mPromoAdapter.getSeleccionTarifas()) {

            if (!tarifa.getValidacionesRequestList().isEmpty()) {

                for (ValidacionesRequest request : tarifa.getValidacionesRequestList()) {
                    Gson gson = new Gson();
                    ValidacionesRequest actualRequest = gson.fromJson(jsonPromo, ValidacionesRequest.class);
                    count = 0;

                    for (int i = 0; i < request.getDatosCampos().size(); i++) {

                        if (request.getDatosCampos().size() == actualRequest.getDatosCampos().size()) {

                            if (request.getDatosCampos().get(i).equals(actualRequest.getDatosCampos().get(i))) {
                                count++;
                            }
                        }
                    }

                    if (count == request.getDatosCampos().size()) {
                        used = true;
                    }
                }
            }
        }

        return used;
    }

    private boolean checkIfCouponPromotionIsAlreadyUsed(Cupon coupon) {
        // Compares coupon ids across the coupons attached to every promotional row. Rows with a
        // null coupon list are skipped.
        boolean used = false;

        for (SeleccionTarifa tarifa : mPromoAdapter.getSeleccionTarifas()) {

            if (tarifa.getCoupons() != null) {
                for (Cupon cupon : tarifa.getCoupons()) {

                    if (cupon.getId() == coupon.getId()) {
                        used = true;
                    }
                }
            }
        }

        return used;
    }

    private boolean isCouponAlreadyInList(Cupon coupon) {

        for (Cupon cupon : mTicketCupones) {

            if (cupon.getId() == coupon.getId()) {
                mTicketCupones.remove(cupon);
                return true;
            }
        }

        return false;
    }

    //endregion

    //region Getters - Setters

    public int getCantidadTotalButacas() {
        return cantidadTotalButacas;
    }

    private void setCantidadTotalButacas(int cantidadTotalButacas) {
        this.cantidadTotalButacas = cantidadTotalButacas;
    }

    /**
     * Returns totales of the first regular row with that seat type. This can be -1 for a row
     * limited only by the showing, and it is 0 when no row matches or before tariffs load.
     */
    public int getTotalTicketsByTipoButacaId(long tipoButacaId) {
        if (mSeleccionTarifas != null && !mSeleccionTarifas.isEmpty()) {

            for (SeleccionTarifa tarifa : mSeleccionTarifas) {

                if (tarifa.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return tarifa.getTarifa().getTotales();
                }
            }
        }

        return 0;
    }

    /**
     * Returns the first regular tariff with that seat type, or null before tariffs load or when
     * none matches.
     */
    public Tarifa getTarifaByTipoButacaId(long tipoButacaId) {
        if (mSeleccionTarifas != null && !mSeleccionTarifas.isEmpty()) {

            for (SeleccionTarifa tarifa : mSeleccionTarifas) {

                if (tarifa.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return tarifa.getTarifa();
                }
            }
        }

        return null;
    }

    /**
     * Set in onResponseTarifas and copied to the Compra in venderEntradas.
     */
    private boolean isGeneralTariff = false;

    /**
     * The expanded promotional rows of one tariff share its seat type, so the first copy in the
     * list decides the result.
     */
    public int getTotalPromoTicketsByTipoButacaId(long tipoButacaId) {
        if (mSeleccionPromoTarifas != null && !mSeleccionPromoTarifas.isEmpty()) {

            for (SeleccionTarifa tarifa : mSeleccionPromoTarifas) {

                if (tarifa.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return tarifa.getTarifa().getTotales();
                }
            }
        }

        return 0;
    }

    /**
     * Returns the first promotional copy with that seat type, or null when there is none.
     */
    public Tarifa getPromoTarifaByTipoButacaId(long tipoButacaId) {
        if (mSeleccionPromoTarifas != null && !mSeleccionPromoTarifas.isEmpty()) {

            for (SeleccionTarifa tarifa : mSeleccionPromoTarifas) {

                if (tarifa.getTarifa().getTipoButacaId() == tipoButacaId) {
                    return tarifa.getTarifa();
                }
            }
        }

        return null;
    }

    //endregion
}
