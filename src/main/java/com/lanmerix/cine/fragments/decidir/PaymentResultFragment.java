/*
 * Shows the outcome of a card payment and then confirms the purchase with the server. onCreateView
 * reads the purchase, reservation, payment result and settings from the fragment arguments and
 * marks the pre-sale in Firebase as being at the pay step. onActivityCreated then calls setupInit,
 * which paints an approved or rejected screen and starts confirmCompra. The confirmation answer
 * arrives through the IConfirmResponse methods, which hide the progress bar, pick a final message
 * from both the confirm result and whether the payment was approved, and reveal the continue
 * button. While the progress bar is visible, back and both buttons do nothing; after that they
 * lead to MainActivity or back to the buy details.
 */
package com.lanmerix.cine.fragments.decidir;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IConfirmResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.utils.enums.EnumPaymentStatusDetails;

/**
 * Acts as its own back handler and as the listener passed to SyncUtils.confirmBuy, so the
 * confirmation request and the back key both steer the same progress-bar state.
 */
public class PaymentResultFragment extends BaseFragment implements OnBackPressedListener, IConfirmResponse {

    private LinearLayout llPaymentStatus;
    private ImageView ivResultIcon;
    private CustomTextViewBold tvStatusPayment;
    private CustomTextView tvIdPago;
    private CustomTextView tvDate;
    private LinearLayout llApproved;
    private ImageView ivCardLogo;
    private CustomTextView tvTotalBuy;
    private CustomTextView tvCardInfo;
    private CustomTextView tvDescriptionSummary;
    private LinearLayout llRejected;
    private CustomTextView tvError;
    private CustomTextViewBold tvChangePaymentMethod;
    private LinearLayout llContinue;
    private LinearLayout llConfirmResult;
    private CustomTextView textConfirm;
    private ProgressBar progressConfirm;
    private ImageView ivIconConfirm;

    private Toolbar mToolbar;
    private Context mContext;
    private LinearLayout rlTitle;
    private CustomTextViewBold titleToolbar;
    private UtilsMP mUtilsMP;
    private Compra mSell;
    private PaymentResult mPayment;
    private Reservation mReservation;
    private ComplexConfiguration mComplexConfig;
    private DBFirebaseUtil mFirebaseUtil;
    private Bundle dataExtras;
    private MemoryBoss mMemoryBoss;
    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * Both strings start empty so later reads see a non-null value when the matching argument key
     * is absent.
     */
    private String mCardNumber = "";
    private String mSelectMethod = "";
    private final String TAG_TRANSITIONS = "PaymentResult a Main";

    public PaymentResultFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the same layout under either the dark or the light style, chosen by the saved theme
     * flag. A cloned inflater wrapped in a ContextThemeWrapper applies the style to this view tree
     * only.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot;
        mContext = getActivity().getApplicationContext();
        if (ApplicationData.getThemeDark(mContext)) {
            LayoutInflater contextThemeInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme));
            viewRoot = contextThemeInflater.inflate(R.layout.fragment_payment_result, container, false);
        } else {
            LayoutInflater contextThemeInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme));
            viewRoot = contextThemeInflater.inflate(R.layout.fragment_payment_result, container, false);
        }

        // From here on mContext holds the application context, not the activity, and later
        // resource lookups and the component-callback registration go through it.
        mContext = getActivity().getApplicationContext();
        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(mContext);
        // Registers memory callbacks on the application context; onDestroyView takes them off.
        mContext.registerComponentCallbacks(mMemoryBoss);
        // Requires the app's Application object to be a CinexoCorpActivity; the cast fails
        // otherwise. A payment-start event is reported each time the view is created.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventStartPayment();

        mFirebaseUtil = new DBFirebaseUtil(mContext);

        // Arguments must be read here, before onActivityCreated, because UtilsMP and setupInit
        // there depend on mSell, mReservation and mPayment.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }

        // Records that the pre-sale has reached the PAGAR wizard state. onResponseConfirm deletes
        // this record when confirmation succeeds.
        if (mSell != null) {
            mFirebaseUtil.updatePreventa(EnumEstadoWizar.PAGAR.getValor(), mSell);
        }
        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // UtilsMP is built from the purchase and reservation read in onCreateView and later
        // supplies the summary text for the approved layout.
        mUtilsMP = new UtilsMP(mContext, mSell, mReservation);
        // The toolbar, its title and rl_title belong to the host activity's layout, so they are
        // found through getActivity() rather than this fragment's view.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setText(getString(R.string.toolbar_payment_result));

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        setupInit();
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterComponentCallbacks(mMemoryBoss);
        super.onDestroyView();
    }

    /**
     * Runs only while the fragment is attached and has a view. This guards the many findViewById
     * calls below. It binds the views, fills in the approved or rejected layout,
     * wires the buttons and then starts the confirmation.
     */
    private void setupInit() {
        if (getView() != null && getActivity() != null && isAdded()) {
            llPaymentStatus =
                    getView().findViewById(R.id.llPaymentStatus);
            ivResultIcon = getView().findViewById(R.id.ivResultIcon);
            tvStatusPayment = getView().findViewById(R.id.tvStatusPayment);
            tvDate = getView().findViewById(R.id.tvDate);
            tvIdPago = getView().findViewById(R.id.tvIdPago);
            llApproved = getView().findViewById(R.id.llApproved);
            ivCardLogo = getView().findViewById(R.id.ivCardLogo);
            tvTotalBuy = getView().findViewById(R.id.tvTotalBuy);
            tvCardInfo = getView().findViewById(R.id.tvCardInfo);
            tvDescriptionSummary = getView().findViewById(R.id.tvDescriptionSummary);
            llRejected = getView().findViewById(R.id.llRejected);
            tvError = getView().findViewById(R.id.tvError);
            llContinue = getView().findViewById(R.id.llContinue);
            // This button is looked up in the activity's layout, not in this fragment's view.
            tvChangePaymentMethod = getActivity().findViewById(R.id.tvChangePaymentMethod);
            llConfirmResult = getView().findViewById(R.id.llConfirmResult);
            llConfirmResult.setVisibility(View.GONE);
            textConfirm = getView().findViewById(R.id.textConfirm);
            ivIconConfirm = getView().findViewById(R.id.ivIconConfirm);
            progressConfirm = getView().findViewById(R.id.progressConfirm);

            // mPayment must be non-null by now; it comes only from the "payment_result_object"
            // argument.
            if (mPayment.isApproved()) {
                llApproved.setVisibility(View.VISIBLE);
                llRejected.setVisibility(View.GONE);
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
                llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
                ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_check));
                tvStatusPayment.setText(mContext.getString(R.string.payment_status_aproved));
                // The total shown is the reservation's transaction amount formatted with two
                // decimals by MathTools.format2f.
                tvTotalBuy.setText(getString(R.string.text_buy_total) + MathTools.format2f(mReservation.getTransactionAmount()));
                ivCardLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_credit_card_color));
                tvCardInfo.setVisibility(View.GONE);
                // TextUtils.concat keeps the italic and bold spans of the label, which joining
                // with + would lose.
                tvDescriptionSummary.setText(TextUtils.concat(getSpannedItalicAndBold(R.string.text_resumen_tarjeta), " ",
                        mUtilsMP.getDescriptionItemView()));
                llRejected.setVisibility(View.GONE);
                // Concatenating with an empty string turns the id into text, so setText takes it
                // as a string.
                tvIdPago.setText(mPayment.getId() + "");

            } else {
                llApproved.setVisibility(View.GONE);
                llRejected.setVisibility(View.VISIBLE);
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
                llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
                ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_error));
                tvStatusPayment.setText(mContext.getString(R.string.payment_status_rejected));
                llApproved.setVisibility(View.GONE);
                // The rejected layout always shows the detail text for the fixed key
                // "cc_rejected_other_reason", whatever the payment carries.
                tvError.setText(EnumPaymentStatusDetails.getPaymentStatusDetails("cc_rejected_other_reason"));
                llRejected.setVisibility(View.VISIBLE);
                tvIdPago.setText(" - ");
            }

            tvDate.setText(DateUtils.getDateStringDescriptionPayment());
            // Both listeners check the progress bar first, so taps are ignored while the confirm
            // request is pending; every confirm callback hides the bar, which re-enables them.
            tvChangePaymentMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(progressConfirm.getVisibility() == View.VISIBLE)) {
                        returnBuyDetails(mContext, mSell, mComplexConfig);
                    }
                }
            });

            llContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(progressConfirm.getVisibility() == View.VISIBLE)) {
                        goToMain();
                    }
                }
            });

            // Confirmation runs for approved and rejected payments alike; the callbacks branch on
            // isApproved later.
            confirmCompra();
        }
    }

    /**
     * With a connection it shows the confirming row and spinner and sends the complex id,
     * reference id, payment gateway and steps of the reservation, passing this fragment as the
     * IConfirmResponse. Without one it only calls showToasWithoutConnection, and the spinner is
     * never shown.
     */
    private void confirmCompra() {
        if (InternetUtils.connected(mContext)) {
            llConfirmResult.setVisibility(View.VISIBLE);
            progressConfirm.setVisibility(View.VISIBLE);
            textConfirm.setText(mContext.getString(R.string.text_confirmando_compra));

            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.confirmBuy(this, mReservation.getComplejoId(),
                    mReservation.getReferenceId(), mReservation.getPasarelaPago(), mReservation.getSteps());
        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while confirming; otherwise it goes to MainActivity instead of the
        // previous screen.
        if (!(progressConfirm.getVisibility() == View.VISIBLE)) {
            goToMain();
        }
    }

    /**
     * Each serializable read sits in its own try, so a failed cast leaves only that field null and
     * the others still load.
     */
    private void getExtrasData() {
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {
        }

        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {
        }

        try {
            mPayment = (PaymentResult) dataExtras.getSerializable("payment_result_object");
        } catch (Exception e) {
        }

        // containsKey guards keep the field defaults when a key is missing.
        if (dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }

        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }

        if (dataExtras.containsKey("card_number")) {
            mCardNumber = dataExtras.getString("card_number");
        }
    }

    /**
     * The outcome is taken from infoResponse.isExito(), not from the response flag. On success the
     * Firebase pre-sale is removed and a success event is logged; the message then depends on the
     * payment, e.g. approved gives the success text with a check icon, rejected gives the
     * failure-confirmation text with a warning icon.
     */
    @Override
    public void onResponseConfirm(boolean response, InfoResponse infoResponse) {
        progressConfirm.setVisibility(View.GONE);
        if (infoResponse.isExito()) {
            mFirebaseUtil.deletePreventa();
            mCinexoCorpActivity.eventFinishSuccessPayment();
            progressConfirm.setVisibility(View.GONE);
            if (mPayment.isApproved()) {
                textConfirm.setText(mContext.getText(R.string.text_confirmacion_exitosa));
                ivIconConfirm.setImageResource(R.mipmap.px_badge_check);
            } else {
                textConfirm.setText(mContext.getText(R.string.text_confirmation_payment_failure));
                ivIconConfirm.setImageResource(R.mipmap.px_badge_warning);
            }
            ivIconConfirm.setVisibility(View.VISIBLE);
            llContinue.setVisibility(View.VISIBLE);
        } else {
            // An unsuccessful confirm answer logs a failure event and shows the same screen as a
            // transport failure.
            mCinexoCorpActivity.eventFinishFailurePayment();
            confirmFailure();
        }
    }

    /**
     * A failed response and a thrown error both end in confirmFailure; neither logs a payment
     * event here.
     */
    @Override
    public void onResponseFailure(boolean response, InfoResponse infoResponse) {
        progressConfirm.setVisibility(View.GONE);
        confirmFailure();
    }

    @Override
    public void onFailure(boolean response, Throwable t) {
        progressConfirm.setVisibility(View.GONE);
        confirmFailure();
    }

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, removing the
     * payment screens from the back stack so back cannot return to them.
     */
    private void goToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Also hides the progress bar itself, so callers need not. An approved payment shows
     * text_devolviendo_dinero, a rejected one text_fail_confimar, both with the error icon, and
     * the continue button appears so the user can leave.
     */
    private void confirmFailure(){
        progressConfirm.setVisibility(View.GONE);
        ivIconConfirm.setImageResource(R.mipmap.px_badge_error);
        if (mPayment.isApproved()) {
            textConfirm.setText(mContext.getText(R.string.text_devolviendo_dinero));
        } else {
            textConfirm.setText(mContext.getText(R.string.text_fail_confimar));
        }
        ivIconConfirm.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the approved layout with fixed values instead of mPayment and mReservation, then
     * starts confirmCompra as setupInit does.
     */
    private void harcodeResultSuccess() {
        tvIdPago.setText("12312312321321323");
        llApproved.setVisibility(View.VISIBLE);
        llRejected.setVisibility(View.GONE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
        llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
        ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_check));
        tvStatusPayment.setText(mContext.getString(R.string.payment_status_aproved));
        tvTotalBuy.setText("$" + MathTools.format2f(12312.0));
        // Takes the last four characters of mCardNumber, e.g. "4509953566233704" gives "3704";
        // mCardNumber must hold at least four characters or substring throws.
        tvCardInfo.setText(getSpannedItalicAndBold(R.string.text_terminada_en) + " " + mCardNumber.substring(mCardNumber.length() - 4, mCardNumber.length()), TextView.BufferType.SPANNABLE);
        tvDescriptionSummary.setText(getSpannedItalicAndBold(R.string.text_resumen_tarjeta) + " "
                + mUtilsMP.getDescriptionItemView(), TextView.BufferType.SPANNABLE);
        llRejected.setVisibility(View.GONE);
        confirmCompra();
    }

    /**
     * Fills the rejected layout the same way the else branch of setupInit does, plus a fixed
     * payment id, and does not start confirmation.
     */
    private void harcodeResultFailure() {
        tvIdPago.setText("12312312321321323");
        llApproved.setVisibility(View.GONE);
        llRejected.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
        llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
        ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_error));
        tvStatusPayment.setText(mContext.getString(R.string.payment_status_rejected));
        llApproved.setVisibility(View.GONE);
        tvError.setText(EnumPaymentStatusDetails.getPaymentStatusDetails("cc_rejected_other_reason"));
        llRejected.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same end state as an approved payment in onResponseConfirm, without the Firebase
     * delete or the analytics event.
     */
    private void harcodeSuccessResponseConfirmar() {
        progressConfirm.setVisibility(View.GONE);
        ivIconConfirm.setImageResource(R.mipmap.px_badge_check);
        textConfirm.setText(mContext.getText(R.string.text_confirmacion_exitosa));
        ivIconConfirm.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same end state as confirmFailure for an approved payment.
     */
    private void harcodeFailureResponseConfirmar() {
        progressConfirm.setVisibility(View.GONE);
        ivIconConfirm.setImageResource(R.mipmap.px_badge_error);
        textConfirm.setText(mContext.getText(R.string.text_devolviendo_dinero));
        ivIconConfirm.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);
    }
}
