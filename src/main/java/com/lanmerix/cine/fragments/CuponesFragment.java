/*
 * Shows the user's coupons for the selected cinema complex in a cycling pager and lets the user
 * add coupons by typing a code or by scanning a barcode. setData supplies the complex, movies and
 * showtimes. onActivityCreated then binds views in init and either fetches coupons through
 * SyncUtils or, when offline, builds the empty UI at once. The fetched list comes back through
 * onResponseCupones, which fills the pager. A floating button menu opens the code dialog or, once
 * camera permission is granted, the scanner. Both paths build an AddCouponRequest and send it
 * through addCouponToUser, whose reply arrives in onResponseCoupon; the shared mCupones list and
 * the isRequested and lastToken flags tie these callbacks together.
 */
package com.lanmerix.cine.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ICouponResponse;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.FontSpan;
import com.lanmerix.cine.views.adapters.CuponesAdapter;
import com.lanmerix.cine.views.adapters.HorizontalPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Besides being a Fragment, it acts as the callback target for the coupon list fetch
 * (ISyncCupones), the add-coupon call (ICouponResponse), lookups by id (IDataFinder) and
 * EasyPermissions results.
 */
public class CuponesFragment extends Fragment implements ISyncCupones, IDataFinder, EasyPermissions.PermissionCallbacks, ICouponResponse {

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvCupones;
    private TextView mTvEmpty;
    private CuponesAdapter mAdapter;
    private Complejo mComplejo;
    private ArrayList<Pelicula> mPeliculas;
    private ArrayList<Funcion> mFunciones;
    private Context mContext;
    /**
     * Only read in onStop, where it is cancelled if still running.
     */
    private AsyncTask mCurrentTask;
    /**
     * Starts empty so setupUI can test isEmpty even before any response. Replaced wholesale by
     * each fetch and appended to by each accepted coupon.
     */
    private ArrayList<Cupon> mCupones = new ArrayList<>();
    private LinearLayout mParentLayout;
    /**
     * Set by refreshCupones just before a fetch, so that onResponseCupones swaps the adapter's
     * data instead of rebuilding the whole UI; it is cleared again when that response arrives.
     */
    private boolean mIsRefresh = false;
    private String mEmail = "";
    private Dialog myDialog;
    private FloatingActionButton fabAdd, fabCode, fabScan;
    private LinearLayout lyScan;
    private SurfaceView cameraView;
    private CameraSource cameraSource;
    private MaterialButton btExit;
    private CustomTextView tvCode, tvScan;
    private Animation fabCloseAnim;
    private Animation fabOpenAnim;
    private Animation fabClockAnim;
    private Animation fabAnticlockAnim;
    /**
     * Tracks whether the secondary FAB buttons and labels are shown; both the fabAdd toggle and
     * dismissFab keep it in step with the animations.
     */
    private Boolean isOpen = false;
    /**
     * Request code handed to EasyPermissions when asking for the camera.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 51;
    /**
     * Last barcode value seen by the detector, paired with lastToken so that the same code read on
     * consecutive frames is handled only once.
     */
    private String currentToken = "";
    private String lastToken = "";
    private HorizontalInfiniteCycleViewPager horizontalInfiniteCycleViewPager;

    /**
     * True while an add-coupon call is pending or within about five seconds of its reply;
     * setRequest skips sending while it is set, so a scanned code cannot fire duplicate requests.
     */
    private boolean isRequested;

    private ViewPager mViewPager;

    public CuponesFragment() {
    }

    /**
     * Must be called before the fragment's views are created: syncCupones sends nothing without a
     * complex, and findPelicula and findFuncion iterate these lists directly.
     */
    public void setData(Complejo complejo, ArrayList<Pelicula> peliculas, ArrayList<Funcion> funciones) {
        this.mComplejo = complejo;
        this.mPeliculas = peliculas;
        this.mFunciones = funciones;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        boolean isTema = ApplicationData.getThemeDark(mContext);

        // Both branches inflate the same layout; only the theme wrapped around the activity
        // differs, so theme attributes in the layout resolve to the dark or light style chosen in
        // ApplicationData.
        View rootView = isTema ? inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.cupones, container, false) :
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.cupones, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        mEmail = ApplicationData.getRegistrationEmail(getActivity());

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_cupones);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // With the layout disabled, the pull gesture does not start a refresh; the spinner is
        // still driven by code through setRefreshing.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshCupones();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        // init must run before setupUI or any callback, because those use the views and animations
        // it looks up.
        init();

        if (InternetUtils.connected(getActivity())) {
            // The result arrives asynchronously in onResponseCupones, which then calls setupUI.
            syncCupones();
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), mContext)
                    .showFragmentMultipleBarTop(2);
            // Offline, setupUI runs with the still-empty list, so the empty message shows and the
            // FAB listeners are attached anyway.
            setupUI();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseCupones(boolean ok, CuponesResponse response) {
        // The ok check comes first, so on failure the response's coupon list is never read.
        if (ok && response.getCupones() != null) {
            mCupones = response.getCupones();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            mCupones = new ArrayList<>();
        }

        if (mIsRefresh) {
            mIsRefresh = false;
            mAdapter.swap(mCupones);
        } else {
            setupUI();
        }
    }

    /**
     * Looks up every view and loads the four FAB animations once; later methods use these fields
     * without null checks, so this must precede them.
     */
    private void init() {
        horizontalInfiniteCycleViewPager = getView().findViewById(R.id.rv_cupones);
        mTvEmpty = getView().findViewById(R.id.tv_empty_cupones);

        lyScan = getView().findViewById(R.id.lyScan);
        cameraView = getView().findViewById(R.id.camera_view);
        btExit = getView().findViewById(R.id.btExit);

        mParentLayout = getView().findViewById(R.id.mParentLayout);

        fabAdd = getView().findViewById(R.id.fabAdd);
        fabCode = getView().findViewById(R.id.fabCode);
        fabScan = getView().findViewById(R.id.fabScan);

        tvCode = getView().findViewById(R.id.tvCodeLabel);
        tvScan = getView().findViewById(R.id.tvScanLabel);

        fabCloseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
        fabOpenAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
        fabClockAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_rotate_clock);
        fabAnticlockAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_rotate_anticlock);

        fabAdd.setScaleType(ImageView.ScaleType.CENTER);
        fabCode.setScaleType(ImageView.ScaleType.CENTER);
        fabScan.setScaleType(ImageView.ScaleType.CENTER);
    }

    /**
     * Returns early if the fragment is detached, since callbacks may arrive after the view is
     * gone. Otherwise it picks the empty message or the pager, then installs the FAB click
     * listeners.
     */
    private void setupUI() {

        if (getView() == null || getActivity() == null || !isAdded()) {
            return;
        }

        if (mCupones.isEmpty()) {
            showEmpty(true);
        } else {
            setViewPager();
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: when open, the labels and secondary buttons animate out, the main button
                // rotates back and the secondary buttons stop taking clicks; when closed, the
                // reverse.
                if (isOpen) {
                    tvCode.startAnimation(fabCloseAnim);
                    tvScan.startAnimation(fabCloseAnim);
                    fabCode.startAnimation(fabCloseAnim);
                    fabScan.startAnimation(fabCloseAnim);
                    fabAdd.startAnimation(fabAnticlockAnim);

                    fabCode.setClickable(false);
                    fabScan.setClickable(false);
                    isOpen = false;
                } else {
                    tvCode.startAnimation(fabOpenAnim);
                    tvScan.startAnimation(fabOpenAnim);
                    fabCode.startAnimation(fabOpenAnim);
                    fabScan.startAnimation(fabOpenAnim);
                    fabAdd.startAnimation(fabClockAnim);

                    fabCode.setClickable(true);
                    fabScan.setClickable(true);
                    isOpen = true;
                }
            }
        });

        fabCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCouponDialog();
            }
        });

        fabScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scanner directly if the camera is already allowed, otherwise asks
                // first.
                requestPermissions();
            }
        });

    }

    /**
     * Builds a new HorizontalPagerAdapter over the current mCupones each time, so the pager is
     * rebuilt both after the first fetch and after each added coupon.
     */
    private void setViewPager() {
        if (getView() == null || getActivity() == null || !isAdded()) {
            return;
        }

        // The pager may have been hidden while the list was empty
        showEmpty(false);

        HorizontalPagerAdapter horizontalPagerAdapter = new HorizontalPagerAdapter(getContext(), mCupones);
        horizontalInfiniteCycleViewPager.setAdapter(horizontalPagerAdapter);

        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Used by the pull-to-refresh listener; when offline it shows the snackbar and stops the
     * spinner without touching the list.
     */
    private void refreshCupones() {
        if (InternetUtils.connected(getActivity())) {
            mIsRefresh = true;
            syncCupones();
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), mContext)
                    .showFragmentMultipleBarTop(2);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Toggles between the pager and the empty-list text, and always stops the refresh spinner.
     */
    private void showEmpty(boolean empty) {
        if (empty) {
            horizontalInfiniteCycleViewPager.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            horizontalInfiniteCycleViewPager.setVisibility(View.VISIBLE);
            mTvEmpty.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showLoggedOut() {
        mTvEmpty.setText(getResources().getString(R.string.cupones_logged_out));
    }

    /**
     * Linear search over the movies from setData; returns the first one whose code equals id, or
     * null when none match.
     */
    @Override
    public Pelicula findPelicula(int id) {
        for (Pelicula pelicula : mPeliculas) {
            if (pelicula.getCodigo() == id) {
                return pelicula;
            }
        }
        return null;
    }

    /**
     * Same search as findPelicula, matched on the showtime's web id; null when absent.
     */
    @Override
    public Funcion findFuncion(int id) {
        for (Funcion funcion : mFunciones) {
            if (funcion.getIdWeb() == id) {
                return funcion;
            }
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCurrentTask != null
                && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    /**
     * Sends nothing when no complex was set, and in that case onResponseCupones is not reached
     * from here.
     */
    private void syncCupones() {
        SyncUtils utils = new SyncUtils(getActivity());

        if (mComplejo != null) {
            // Uses the stored registration email and the complex's own id; the list comes back
            // through this fragment's onResponseCupones.
            utils.getCupones(ApplicationData.getRegistrationEmail(mContext), mComplejo.getIdUltracine(), this);
        }
    }

    /**
     * Builds the request's complex id up front from the stored current complex, which is kept as
     * JSON and parsed back with Gson; when the stored string is empty, the id stays unset. The
     * dialog cannot be cancelled by tapping outside, so it closes only through its OK or Cancel
     * buttons.
     */
    private void showCouponDialog() {
        final AddCouponRequest request = new AddCouponRequest();
        Gson gson = new Gson();
        String c = ApplicationData.getComplejoActual(mContext);
        if (!c.isEmpty())
            request.setComplejo_id(gson.fromJson(c, Complejo.class).getIdUltracine());

        myDialog = new Dialog(getActivity());
        myDialog.setContentView(R.layout.dialog_add_coupon);
        myDialog.setCancelable(false);

        final CustomTextInputLayout tiCode = myDialog.findViewById(R.id.tiCode);
        final CustomEditText etCode = myDialog.findViewById(R.id.etCode);
        final TextView tvCancel = myDialog.findViewById(R.id.tvCancel);
        final TextView tvOk = myDialog.findViewById(R.id.tvOk);

        /* Color Contraste */

        tvCancel.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
        tvOk.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));

        // Typing clears any error left by an earlier empty submit.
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

        // Transparent window background so the layout's own shape shows instead of the default
        // dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        /* Color Contraste */

        boolean isTema = ApplicationData.getThemeDark(mContext);

        tvOk.setTextColor(AttrsUtils.getContrastColor(mContext, isTema));
        tvCancel.setTextColor(AttrsUtils.getContrastColor(mContext, isTema));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Surrounding whitespace is trimmed, so a code of only spaces counts as empty and
                // shows the error instead of being sent.
                String hash = etCode.getText().toString().trim();
                if (!hash.isEmpty()) {
                    request.setCodigo(hash);
                    request.setEmail(ApplicationData.getRegistrationEmail(mContext));
                    // This path calls addCouponToUser directly and is not gated by isRequested,
                    // unlike the scanner path through setRequest.
                    addCouponToUser(request);
                    myDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(true);
                } else
                    tiCode.setError(setFieldError(getResources().getString(R.string.empty_field)));

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * Wraps the whole message in a FontSpan using the bundled Product Sans font so the field error
     * matches the app's typeface; the font is loaded from assets on every call.
     */
    private SpannableString setFieldError(String error) {

        SpannableString errorSpannable = new SpannableString(error);
        Typeface productsansFont = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
        errorSpannable.setSpan(new FontSpan(productsansFont), 0, errorSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return errorSpannable;
    }

    /**
     * Swaps the coupon list for the scanner layout and wires a barcode detector that reads every
     * barcode format to a camera source with autofocus and a requested 1600x1024 preview. The
     * camera is started and stopped by the SurfaceView's surface callbacks, so the preview runs
     * only while that surface exists.
     */
    private void initQR() {
        lyScan.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);

        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(mContext, barcodeDetector).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).build();

        // Exit only swaps the layouts back; camera shutdown is left to surfaceDestroyed.
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        lyScan.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // On Android 6.0 and later the camera start is skipped without a runtime
                    // grant, since CameraSource.start needs the permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // The processor is called off the UI thread, which is why the view and request
                // work below is posted with runOnUiThread.
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();

                // Only the first detected barcode is used; frames with no barcode are ignored.
                if (qrCodes.size() > 0) {
                    currentToken = qrCodes.valueAt(0).displayValue;

                    // Debounce: a value equal to the previous one is ignored until lastToken is
                    // reset. For example, code A seen on ten frames in a row triggers one request,
                    // and A scanned again after about five seconds is handled anew.
                    if (!currentToken.equals(lastToken)) {
                        lastToken = currentToken;
                        Log.i("currentToken", currentToken);
                        // Copied into a final local so the posted Runnable sends the value
                        // detected now, even if currentToken changes before it runs.
                        final String token = currentToken;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                setRequest(token);

                                dismissFab();
                                lyScan.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // The thread waits on its own Runnable, which nothing in this class
                        // notifies, so the wait ends after about 5000 ms and then lastToken is
                        // cleared, letting the same code be read again.
                        Thread newThread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    synchronized (this) {
                                        this.wait(5000);
                                        lastToken = "";
                                    }

                                } catch (InterruptedException e) {
                                    Log.e("Error", "Waiting didn't work!!");
                                    e.printStackTrace();
                                }
                            }
                        });
                        newThread.start();
                    }

                }
            }

        });
    }

    /**
     * Same closing sequence as the fabAdd toggle's open branch, used after a scan so the menu is
     * not left open.
     */
    private void dismissFab() {
        tvCode.startAnimation(fabCloseAnim);
        tvScan.startAnimation(fabCloseAnim);
        fabCode.startAnimation(fabCloseAnim);
        fabScan.startAnimation(fabCloseAnim);
        fabAdd.startAnimation(fabAnticlockAnim);

        fabCode.setClickable(false);
        fabScan.setClickable(false);
        isOpen = false;
    }

    /**
     * Builds the same request as the code dialog, with complex id, scanned code and email, but
     * sends it only when no other request is pending or cooling down.
     */
    private void setRequest(String hash){
        final AddCouponRequest request = new AddCouponRequest();
        Gson gson = new Gson();
        String c = ApplicationData.getComplejoActual(mContext);
        if (!c.isEmpty())
            request.setComplejo_id(gson.fromJson(c, Complejo.class).getIdUltracine());

        request.setCodigo(hash);
        request.setEmail(ApplicationData.getRegistrationEmail(mContext));

        if (!isRequested)
            addCouponToUser(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing the result on lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CuponesFragment.this);
    }

    private void requestPermissions() {
        String camera = Manifest.permission.CAMERA;

        if (EasyPermissions.hasPermissions(getContext(), camera)) {
            initQR();
        } else {
            // Shows the camera_request rationale when needed and asks for CAMERA under request
            // code 51; the answer comes back through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(R.string.camera_request), MY_PERMISSIONS_REQUEST_CAMERA, camera);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The request code is not checked, so any granted permission opens the scanner.
        initQR();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(getContext(), getString(R.string.camera_permissions_denied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks a request as pending before sending, so scans arriving meanwhile are dropped by
     * setRequest; offline, it clears the flag at once and shows the no-connection snackbar.
     */
    private void addCouponToUser(AddCouponRequest request) {
        if (InternetUtils.connected(getContext())) {
            isRequested = true;
            SyncUtils syncUtils = new SyncUtils(getContext());
            syncUtils.addCoupon(this, request);

            // The detector's processor posts setRequest to the UI thread, so this runs there at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            isRequested = false;
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), mContext)
                    .showFragmentMultipleBarTop(2);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseCoupon(boolean ok, String message, Cupon cupon) {
        if (ok) {
            if (Utils.checkContainsCoupons(mCupones, cupon)) {
                CustomSnackBarUtils.Builder.getInstance()
                        .buildFragment(R.string.coupon_already_be, getActivity(), getView(), mContext)
                        .showFragmentMultipleBarTop(R.color.md_orange_500, 2);
            } else {
                mCupones.add(cupon);
                CustomSnackBarUtils.Builder.getInstance()
                        .buildFragment(R.string.valid_coupon, getActivity(), getView(), mContext)
                        .showFragmentMultipleBarTop(R.color.md_green_500, 2);
            }
            setViewPager();
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(message, getActivity(), getView(), mContext)
                    .showFragmentMultipleBarTop(R.color.md_red_500, 2);
        }

        // isRequested stays true for about five seconds after any reply, as with lastToken, so a
        // code still in front of the camera is not sent again at once.
        Thread newThread = new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (this) {
                        this.wait(5000);
                        isRequested = false;
                    }

                } catch (InterruptedException e) {
                    Log.e("Error", "Waiting didn't work!!");
                    e.printStackTrace();
                }
            }
        });
        newThread.start();
        // Runs right away after the thread starts, so the spinner stops without waiting for the
        // cooldown.
        mSwipeRefreshLayout.setRefreshing(false);
    }

}
