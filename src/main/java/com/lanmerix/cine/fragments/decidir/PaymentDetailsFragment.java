/*
 * Takes card and payer data handed in as arguments, shows a summary of the purchase, and on
 * confirmation runs a two-stage payment. The first stage turns the card data into a payment token
 * with the Decidir SDK. The second passes that token and the card BIN to SyncUtils.procesarPago,
 * which answers through this fragment's IProcesarPagoResponse methods. On success, a result screen
 * replaces this one. The fields are filled from the arguments in onCreateView, and the fragment
 * relies on that happening before onActivityCreated builds the views from them.
 */
package com.lanmerix.cine.fragments.decidir;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.decidir.sdk.DecidirPaymentToken;
import com.android.decidir.sdk.dto.CardHolderIdentification;
import com.android.decidir.sdk.dto.DecidirResponse;
import com.android.decidir.sdk.dto.IdentificationType;
import com.android.decidir.sdk.dto.PaymentToken;
import com.android.decidir.sdk.dto.PaymentTokenResponse;
import com.android.decidir.sdk.exceptions.DecidirException;
import com.android.decidir.sdk.services.DecidirCallback;
import com.google.android.material.button.MaterialButton;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.utils.enums.EnumUtilsMP;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for payment-processing answers, back presses and installment spinner
 * selection, so each result comes back through the overrides below.
 */
public class PaymentDetailsFragment extends BaseFragment implements OnBackPressedListener, IProcesarPagoResponse, AdapterView.OnItemSelectedListener {

    /**
     * Activity-level toolbar views and fragment-level card summary labels; all are looked up in
     * onActivityCreated and setupInit, not in the constructor.
     */
    private CustomTextViewBold tvChangePaymenthMethod, titleToolbar;
    private CustomTextView tvDescription, tvTypecard, tvCardInfo;
    private Activity mActivity;
    private Toolbar mToolbar;
    private Context mContext;
    private Compra mSell;
    private Reservation mReservation;
    private ComplexConfiguration mComplexConfig;
    private RelativeLayout rlProgressBar, rlButton;
    private LinearLayout rlTitle;
    private ImageView ivCardLogo;
    /**
     * The token id and card BIN returned by the tokenization call; both are set in its success
     * callback and read by createPayment, so they are only valid after a 201 answer.
     */
    private String mToken, mBinResponse;
    private MaterialButton btnConfirmPayment;
    private ProgressBar progressBar;
    private Spinner spinnerInstallments;
    private SwipeRefreshLayout swipeRefreshData;
    private LinearLayout llPayerCostDebitCard, llPayerCostCreditCard;
    private UtilsMP mUtilsMP;
    /**
     * The arguments bundle is kept whole so resultPayment can forward it, with the result added,
     * to the next screen.
     */
    private Bundle dataExtras;


    /**
     * Start as empty strings and are overwritten only when the matching argument key exists, so a
     * missing key sends "" to the token request.
     */
    private String mCardNumber = "", mExpiresMonth = "", mExpiresYear = "", mSecurityCodeNumber = "";
    private String mPayerName = "";
    private String mPayerIdentification = "";
    private String mIdentificationType = "";


    /**
     * Compared with EnumUtilsMP.credit_card.name(); any other value, including the empty default,
     * is shown as a debit card.
     */
    private String mSelectMethod = "";
    /**
     * Grows by INCREMENT_PROGRESS at each finished stage: 100 after the token arrives and 200
     * after processing succeeds.
     */
    private int incrementProgress = 0;
    private final int INCREMENT_PROGRESS = 100;
    /**
     * Also used as the back-stack name when the result screen is pushed.
     */
    private final String TAG = "PaymentDetailsFragment";

    public PaymentDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        // The assignment inside the condition sets mContext before the theme lookup; the wrapped
        // inflater makes the layout resolve its theme attributes from the chosen dark or light
        // style.
        if (ApplicationData.getThemeDark(mContext = getActivity().getApplicationContext())) {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = localInflater.inflate(R.layout.fragment_payment_details, container, false);
        } else {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.LightTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = localInflater.inflate(R.layout.fragment_payment_details, container, false);
        }

        // Arguments are read here, before onActivityCreated calls setupInit, which needs mSell,
        // mReservation and mSelectMethod.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // Replaces the earlier value with the application context of the current activity.
        mContext = getActivity().getApplicationContext();

        // The toolbar, title and progress overlay belong to the hosting activity's layout, so they
        // are found through getActivity() rather than this fragment's view.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.decidir));

        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setText(getString(R.string.toolbar_payment_details));
        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        // Overlay shown while the token and payment requests run.
        rlProgressBar = getActivity().findViewById(R.id.rl_progress);

        setupInit();

    }

    private void setupInit() {

        // If the view is missing or the fragment is detached, nothing is set up: the view fields
        // stay null and the confirm button gets no listener.
        if (getView() != null) {
            if (getActivity() != null) {
                if (isAdded()) {
                    // Built from the purchase so it can produce the description text shown at the
                    // top.
                    mUtilsMP = new UtilsMP(mContext, mSell);

                    tvDescription = getView().findViewById(R.id.tv_description);
                    tvDescription.setText(mUtilsMP.getDescriptionItemView());

                    llPayerCostCreditCard = getView().findViewById(R.id.llPayerCostCreditCard);
                    llPayerCostDebitCard = getView().findViewById(R.id.llPayerCostDebitCard);

                    ivCardLogo = getView().findViewById(R.id.iv_card_logo);
                    ivCardLogo.setVisibility(View.GONE);
                    tvTypecard = getView().findViewById(R.id.tv_type_card);
                    // Only the label depends on the selected method.
                    if (mSelectMethod.equals(EnumUtilsMP.credit_card.name())) {
                        tvTypecard.setText(mContext.getString(R.string.credit_card));
                    } else {
                        tvTypecard.setText(mContext.getString(R.string.debit_card));
                    }


                    tvCardInfo = getView().findViewById(R.id.tv_card_info);
                    tvCardInfo.setVisibility(View.GONE);
                    
                    spinnerInstallments = getView().findViewById(R.id.spinner_installments);
                    ImageView ivDrop = getView().findViewById(R.id.ivDrop);
                    ivDrop.setColorFilter(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));

                    tvChangePaymenthMethod = getView().findViewById(R.id.tv_change_payment_method);
                    // Sends the user back to method selection, passing the current purchase and
                    // reservation along.
                    tvChangePaymenthMethod.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            returnSelectMethod(mSell, mReservation);
                        }
                    });


                    rlButton = getView().findViewById(R.id.rl_button);
                    btnConfirmPayment = getView().findViewById(R.id.btn_confirmPayment);
                    // Starts the chain createToken, then createPayment, then
                    // onResponseProcesarPago.
                    btnConfirmPayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createToken();
                        }
                    });
                    progressBar = getView().findViewById(R.id.progress_bar_payment);

                    swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
                    swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
                    // The pull distance, in pixels, before the refresh indicator triggers.
                    swipeRefreshData.setDistanceToTriggerSync(300);


                    // The debit section is shown and the credit installments section hidden
                    // whichever method was selected.
                    llPayerCostCreditCard.setVisibility(View.GONE);
                    llPayerCostDebitCard.setVisibility(View.VISIBLE);

                    // The amount view lives in the activity layout; it shows the reservation's
                    // transaction amount as "$" plus MathTools.format2f, so mReservation must be
                    // set by now.
                    CustomTextViewBold total_amount = getActivity().findViewById(R.id.tvBuyAmount);
                    total_amount.setText("$" + MathTools.format2f(mReservation.getTransactionAmount()));

                }
            }
        }
    }

    /**
     * Enabling and refreshing are switched together so the pull gesture cannot start while the
     * indicator is hidden.
     */
    private void showSwipeRefresh(boolean isVisible) {
        if (isVisible) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    /**
     * Builds the installment choices by index insertion; add(2, "6") shifts "3" to index 3, so the
     * list ends as "", "1", "6", "3".
     */
    private void setupSpinnerInstallments() {

        final List<String> installments = new ArrayList<>();
        installments.add(0, "");
        installments.add(1, "1");
        installments.add(2, "3");
        installments.add(2, "6");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, installments) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // In the closed spinner, position 0 shows the R.string.text_type prompt in the
                // meta color instead of its empty string; the dropdown uses the stock layout and
                // shows that row blank.
                if (position == 0) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText(getString(R.string.text_type));
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(AttrsUtils.getColorAttr(getContext(), R.attr.metaTextColor));
                } else {
                    String item = installments.get(position);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(item);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));
                }

                return v;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerInstallments.setAdapter(dataAdapter);
        spinnerInstallments.setOnItemSelectedListener(this);

    }

    /**
     * With no connection it only shows the no-connection message; otherwise it hides the confirm
     * button, shows the overlay, and builds the token request from the argument fields.
     */
    private void createToken() {
        if (InternetUtils.connected(mContext)) {

            rlButton.setVisibility(View.INVISIBLE);
            rlProgressBar.setVisibility(View.VISIBLE);

            // The public key comes from the reservation's Decidir gateway, and the second argument
            // is the API base address the SDK calls.
            DecidirPaymentToken pay = new DecidirPaymentToken(mReservation.getDecidirGateway().getPublicKey(), "https://live.decidir.com/api/v2/");
            PaymentToken paymentToken = new PaymentToken();
            paymentToken.setCard_number(mCardNumber);
            paymentToken.setSecurity_code(mSecurityCodeNumber);
            paymentToken.setCard_expiration_month(mExpiresMonth);
            paymentToken.setCard_expiration_year(mExpiresYear);
            paymentToken.setCard_holder_name(mPayerName);

            CardHolderIdentification cardHolderIdentification = new CardHolderIdentification();
            // The identification type string from the arguments is mapped to the SDK's enum
            // through IdentificationType.forValue.
            cardHolderIdentification.setType(IdentificationType.forValue(mIdentificationType));
            cardHolderIdentification.setNumber(mPayerIdentification);

            paymentToken.setCard_holder_identification(cardHolderIdentification);

            // The answer arrives asynchronously in one of the two callbacks below; nothing after
            // this call waits for it.
            pay.createPaymentToken(paymentToken, mContext, false, 2, new DecidirCallback<DecidirResponse<PaymentTokenResponse>>() {
                @Override
                public void onSuccess(DecidirResponse<PaymentTokenResponse> result) {
                    incrementProgress();
                    // Only status 201 counts as success; any other status delivered to onSuccess
                    // is shown as an error.
                    if (result.getStatus() == 201) {
                        // Aquí tienes el token devuelto por Decidir
                        mToken = result.getResult().getId();
                        // The BIN is kept for procesarPago alongside the token id.
                        mBinResponse = result.getResult().getBin();
                        createPayment();
                    } else {
                        showToasError(mContext, mSell, mReservation);
                    }
                }

                @Override
                public void onFailure(DecidirException exception) {
                    // A transport or SDK failure is reported with the same error message as a
                    // non-201 status.
                    showToasError(mContext, mSell, mReservation);
                }
            });


        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    /**
     * Advances the bar by one stage; it is called once after tokenization and once after
     * processing succeeds.
     */
    private void incrementProgress() {
        incrementProgress = incrementProgress + INCREMENT_PROGRESS;
        progressBar.setProgress(incrementProgress);
    }

    /**
     * Adds the result to the same arguments bundle under "payment_result_object", so the result
     * screen receives the original purchase data together with the outcome.
     */
    private void resultPayment(PaymentResult paymentResult) {
        PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
        dataExtras.putSerializable("payment_result_object", paymentResult);
        paymentResultFragment.setArguments(dataExtras);

        // The result screen replaces this one on the back stack under this fragment's TAG. An
        // answer after the screen was closed has nowhere to go; one that comes while the app is in
        // the background is shown when it returns.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerPayment, paymentResultFragment)
                    .addToBackStack(TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Connection is checked again because the token callback can arrive some time after
     * createToken's check.
     */
    private void createPayment() {
        if (InternetUtils.connected(mContext)) {


            SyncUtils syncUtils = new SyncUtils(mContext);

            if (mSelectMethod.equals(EnumUtilsMP.credit_card.name())) {

                // Sends the token, 1, the reservation and its steps, the BIN, the Decidir gateway
                // enum, and the payer email, name and identification; the answer returns to this
                // fragment's IProcesarPagoResponse methods.
                syncUtils.procesarPago(this, mToken, 1, null, null, mReservation, mReservation.getSteps(),
                        mBinResponse, EnumPasarelaPago.decidir, mReservation.getPayerEmail(), mPayerName, mPayerIdentification);

            } else {
                syncUtils.procesarPago(this, mToken, 1, null, null, mReservation, mReservation.getSteps(),
                        mBinResponse, EnumPasarelaPago.decidir, mReservation.getPayerEmail(), mPayerName, mPayerIdentification);
            }

        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are routed through showAlertBack with the current purchase and reservation
        // rather than popping the screen directly.
        showAlertBack(this.getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is treated as a back press, and the method then still returns
        // the superclass's result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A failed or mistyped read of "buy" or "reserve" is caught and leaves that field null.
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
        // The remaining keys are read only when present, so absent ones keep their defaults.
        if (dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }
        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }
        if (dataExtras.containsKey("card_number")) {
            mCardNumber = dataExtras.getString("card_number");
        }
        if (dataExtras.containsKey("expires_month")) {
            mExpiresMonth = dataExtras.getString("expires_month");
        }
        if (dataExtras.containsKey("expires_year")) {
            mExpiresYear = dataExtras.getString("expires_year");
        }
        if (dataExtras.containsKey("payer_name")) {
            mPayerName = dataExtras.getString("payer_name");
        }
        if (dataExtras.containsKey("payer_identification")) {
            mPayerIdentification = dataExtras.getString("payer_identification");
        }
        if (dataExtras.containsKey("identification_type")) {
            mIdentificationType = dataExtras.getString("identification_type");
        }
        // The key is spelled "segurity_code" and must match the name the caller used when filling
        // the bundle.
        if (dataExtras.containsKey("segurity_code")) {
            mSecurityCodeNumber = dataExtras.getString("segurity_code");
        }
    }


    @Override
    public void onResponseProcesarPago(boolean isResponse, PaymentResult paymentResult) {
        if (isResponse) {
            incrementProgress();
            resultPayment(paymentResult);
        } else {
            showToasError(mContext, mSell, mReservation);
        }
    }

    @Override
    public void onResponseFailure(boolean isResponse, InfoResponse infoResponse) {
        showToasError(mContext, mSell, mReservation);
    }

    @Override
    public void onFailure(boolean response, Throwable t) {
        showToasError(mContext, mSell, mReservation);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
