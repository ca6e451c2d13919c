/*
 * Shows the confirmation step of a card payment. onCreateView reads the card, payer, reservation,
 * issuer and payment method from the arguments. onActivityCreated then shows the card type, its
 * last four digits and, for credit cards, a spinner of installment plans loaded from the
 * MercadoPago SDK. Pressing confirm runs a chain of callbacks: a card token is requested, its
 * success callback starts payment processing, and that callback's success replaces this screen
 * with the result fragment. Each of the two successful steps moves the progress bar forward by 50.
 */
package com.lanmerix.cine.fragments.mp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.mercadopago.android.px.internal.util.MercadoPagoUtil;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Installment;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PayerCost;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.Token;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.decidir.PaymentResultFragment;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.ISyncCreateTokenCard;
import com.lanmerix.cine.interfaces.ISyncPaymentDetails;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncMercadoPago;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.utils.enums.EnumUtilsMP;
import com.lanmerix.cine.views.adapters.InstallmentAdapter;

import java.math.BigDecimal;
import java.util.List;

/**
 * The listener interfaces are all answered on this instance, which is passed as `this` to the sync
 * helpers, so every network result comes back through the callback methods below.
 */
public class PaymentDetailsFragment extends BaseFragment implements OnBackPressedListener,
        ISyncPaymentDetails, AdapterView.OnItemSelectedListener, IProcesarPagoResponse,
        ISyncCreateTokenCard {

    //MercadoPago
    private Context mContext;
    /**
     * Set in onActivityCreated and used to find the toolbar, title, amount and progress views,
     * which live in the host activity's layout rather than in this fragment's view.
     */
    private Activity mActivity;
    private SyncMercadoPago mSyncMercadoPago;
    /**
     * Holds the last non-null installment from the response, and its payer costs back the spinner.
     */
    private Installment mInstallment;
    private LinearLayout llPayerCostCreditCard, llPayerCostDebitCard;
    private RelativeLayout rlButton, rlProgressBar;
    private MaterialButton btnComfirmPayment;

    /**
     * Filled only when token creation succeeds; createPayment reads its id, and createPayment is
     * reached only from that success callback.
     */
    private Token mtoken;
    private PaymentMethod mPaymentMethod;
    private Issuer mIssuer;
    /**
     * The empty-string defaults stay when a key is absent from the arguments, so the later equals,
     * substring and toUpperCase calls have a string to work on.
     */
    private String mCardNumber = "", mExpiresMonth = "", mExpiresYear = "", mSecurityCodeNumber = "",
            mPayerName = "", mPayerIdentification = "", mIdentificationType = "", mSelectMethod = "";
    private ProgressBar progressBar;
    private SyncUtils syncUtils;
    private Reservation mReservation;
    private ComplexConfiguration mComplexConfig;
    private Compra mSell;
    private UtilsMP mUtilsMP;
    private CustomTextView tvDescription, tvTypecard, tvCardInfo;
    private Toolbar mToolbar;
    private CustomTextViewBold titleToolbar, tvChangePaymenthMethod;
    private LinearLayout rlTitle;
    private Spinner spinnerInstallments;
    private ImageView ivCardLogo;
    private Bundle dataExtras;
    /**
     * Stays null until a real spinner row (position > 0) is picked; createToken refuses a
     * credit-card payment while it is null.
     */
    private PayerCost mPayerCost;
    private SwipeRefreshLayout swipeRefreshData;
    /**
     * Running progress value: 0, then 50 after the token, then 100 after the payment.
     */
    private int incrementProgress = 0;
    private final int INCREMENT_PROGRESS = 50;
    private final String TAG = "PaymentDetailsFragment";

    public PaymentDetailsFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed here only for the theme check; onActivityCreated replaces it with the application
        // context.
        mContext = getActivity().getBaseContext();
        View mViewContent;
        // The inflater is cloned with a themed wrapper so the layout's theme attributes, such as
        // the normalTextColor read later, resolve against the dark or light style.
        if (ApplicationData.getThemeDark(mContext)) {
            mViewContent = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme))
                    .inflate(R.layout.fragment_payment_details, container, false);
        } else {
            mViewContent = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme))
                    .inflate(R.layout.fragment_payment_details, container, false);
        }
        // The arguments are read here, before onActivityCreated, because setupInit builds the
        // screen from the fields this fills.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return mViewContent;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
        // Toolbar and title belong to the host activity; this step recolors and retitles them and
        // hides the title block.
        mToolbar = mActivity.findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_MP));
        titleToolbar = mActivity.findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setText(getString(R.string.toolbar_payment_details));
        rlTitle = mActivity.findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);
        rlProgressBar = mActivity.findViewById(R.id.rl_progress);
        // Runs last because it needs mActivity, mContext and the argument fields set above.
        setupInit();
    }


    /**
     * Binds the views and fills the card summary, then branches on the "select" argument. Credit
     * card shows the installment section and starts loading plans; any other value shows the debit
     * section with the reservation amount. Nothing happens if the view is gone or the fragment is
     * detached.
     */
    private void setupInit() {
        if (getView() != null) {
            if (getActivity() != null && isAdded()) {
                mUtilsMP = new UtilsMP(mContext, mSell, mReservation);
                CustomTextViewBold tvBuyAmount = mActivity.findViewById(R.id.tvBuyAmount);

                tvDescription = getView().findViewById(R.id.tv_description);
                tvDescription.setText(mUtilsMP.getDescriptionItemView());
                llPayerCostCreditCard = getView().findViewById(R.id.llPayerCostCreditCard);
                llPayerCostDebitCard = getView().findViewById(R.id.llPayerCostDebitCard);

                ivCardLogo = getView().findViewById(R.id.iv_card_logo);
                // The icon is looked up by payment method id, not by the thumbnail value; the
                // thumbnail only decides whether to try. If the lookup throws, the logo is hidden.
                if (mPaymentMethod.getSecureThumbnail() != null &&
                        !mPaymentMethod.getSecureThumbnail().isEmpty()) {
                    try {
                        final Drawable drawableSecure = ContextCompat.getDrawable(mContext,
                                MercadoPagoUtil.getPaymentMethodIcon(mContext, mPaymentMethod.getId()));
                        ivCardLogo.setImageDrawable(drawableSecure);
                    } catch (Exception ex) {
                        ivCardLogo.setVisibility(View.GONE);
                    }
                }

                tvTypecard = getView().findViewById(R.id.tv_type_card);
                // Any payment type id other than the credit_card constant name shows the debit
                // text.
                if (mPaymentMethod.getPaymentTypeId().equals(EnumUtilsMP.credit_card.name())) {
                    tvTypecard.setText(mContext.getString(R.string.credit_card));
                } else {
                    tvTypecard.setText(mContext.getString(R.string.debit_card));
                }

                tvCardInfo = getView().findViewById(R.id.tv_card_info);
                // The substring keeps the last four characters, e.g. "1234567890123456" shows as
                // the method name, the italic-bold label and "3456".
                tvCardInfo.setText(mPaymentMethod.getName() + " " +
                        getSpannedItalicAndBold(R.string.text_terminada_en) + " " +
                        mCardNumber.substring(mCardNumber.length() - 4, mCardNumber.length()));

                spinnerInstallments = getView().findViewById(R.id.spinner_installments);

                ImageView ivDrop = getView().findViewById(R.id.ivDrop);
                ivDrop.setColorFilter(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));

                tvChangePaymenthMethod = getView().findViewById(R.id.tv_change_payment_method);
                tvChangePaymenthMethod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnSelectMethod(mSell, mReservation);
                    }
                });
                rlButton = getView().findViewById(R.id.rl_button);
                btnComfirmPayment = getView().findViewById(R.id.btn_confirmPayment);
                btnComfirmPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the token-then-payment chain; the button and progress views
                        // switch only after the checks in createToken pass.
                        createToken();
                    }
                });


                progressBar = getView().findViewById(R.id.progress_bar_payment);
                swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
                swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
                // The swipe layout serves as the loading indicator for installments, and no
                // refresh listener is set. showSwipeRefresh(false) disables it once plans arrive,
                // so pulling does not reload.
                swipeRefreshData.setDistanceToTriggerSync(300);
                // The sections follow the "select" argument, while the card type text above
                // follows the payment method's own type id.
                if (mSelectMethod.equals(EnumUtilsMP.credit_card.name())) {
                    llPayerCostCreditCard.setVisibility(View.VISIBLE);
                    llPayerCostDebitCard.setVisibility(View.GONE);
                    getInstallments();
                } else {
                    llPayerCostCreditCard.setVisibility(View.GONE);
                    llPayerCostDebitCard.setVisibility(View.VISIBLE);
                    // The amount view is found through the activity, and only the debit branch
                    // fills it here.
                    tvBuyAmount.setText(MathTools.format2f(mReservation.getTransactionAmount()));
                }
            }
        }
    }


    /**
     * Requires a connection; it passes the full card number, the amount as a BigDecimal and the
     * issuer and method ids. The answer arrives in onResponseInstallmentMP or onResponseFailureMP.
     * Offline, a toast is shown and the spinner stays empty, so a credit-card confirm stays
     * blocked by the null plan check.
     */
    private void getInstallments() {
        if (InternetUtils.connected(mContext)) {
            showSwipeRefresh(true);
            // A local instance is used here; the field of the same name is assigned only in
            // createToken.
            SyncMercadoPago mSyncMercadoPago = new SyncMercadoPago(mContext,
                    mReservation.getMercadoPagoGateway().getPublicKey());
            mSyncMercadoPago.getInstallmentsMercadoPagoSync(this, mCardNumber,
                    BigDecimal.valueOf(mReservation.getTransactionAmount()), mIssuer.getId(),
                    mPaymentMethod.getId());
        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    /**
     * Enabled and refreshing are toggled together, so the indicator cannot be pulled while it is
     * hidden.
     */
    private void showSwipeRefresh(boolean show) {
        if (show) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    @Override
    public void onResponseInstallmentMP(boolean success, List<Installment> installments) {
        // Only a successful response turns the loading indicator off.
        if (success) {
            showSwipeRefresh(false);
            // Each non-null installment gets its own adapter, so with several in the list the last
            // one ends up in the spinner.
            for (Installment installment : installments) {
                mInstallment = installment;
                if (mInstallment != null) {
                    // A blank PayerCost is inserted at index 0 of the response's own list, making
                    // the first spinner row a placeholder that onItemSelected skips.
                    installment.getPayerCosts().add(0, new PayerCost());
                    InstallmentAdapter adapter = new InstallmentAdapter(getContext(), R.layout.item_spinner_installment,
                            mInstallment.getPayerCosts());
                    adapter.setDropDownViewResource(R.layout.item_checked_spinner);
                    spinnerInstallments.setAdapter(adapter);
                    spinnerInstallments.setOnItemSelectedListener(this);
                }
            }
        }
    }

    @Override
    public void onResponseFailureMP(boolean success, ApiException exception) {
        if (success) {
            showToasError(mContext, mSell, mReservation);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder. Choosing it again does not clear mPayerCost, so an
        // earlier choice stays in effect.
        if (position > 0) {
            mPayerCost = (PayerCost) parent.getItemAtPosition(position);
        }
    }

    /**
     * Called once after the token and once after the payment, so the bar goes 0 → 50 → 100.
     */
    private void incrementProgress() {
        incrementProgress += INCREMENT_PROGRESS;
        progressBar.setProgress(incrementProgress);
    }

    private void createToken() {
        // Debit payments skip the plan check, since they are always sent with a single
        // installment.
        if (mSelectMethod.equals(EnumUtilsMP.credit_card.name()) && mPayerCost == null) {
            Toast.makeText(getContext(), getString(R.string.empty_number_installment), Toast.LENGTH_SHORT).show();
        } else {
            // The button is hidden only once the request goes out, so with no connection it stays
            // for another try.
            if (InternetUtils.connected(mContext)) {
                rlButton.setVisibility(View.INVISIBLE);
                rlProgressBar.setVisibility(View.VISIBLE);
                // The token is built by UtilsMP from the stored card fields, with the payer name
                // uppercased, e.g. "john doe" becomes "JOHN DOE". The answer comes to
                // onResponseTokenMercadoPago or onFailureTokenMercadoPago.
                mSyncMercadoPago = new SyncMercadoPago(mContext, mReservation.getMercadoPagoGateway().getPublicKey());
                mSyncMercadoPago.createTokenMercadoPagoSync(this,
                        mUtilsMP.getCardToken(mCardNumber,
                                mExpiresMonth,
                                mExpiresYear,
                                mSecurityCodeNumber,
                                mPayerName.toUpperCase(),
                                mIdentificationType,
                                mPayerIdentification));
            } else {
                showToasWithoutConnection(mContext, mSell, mComplexConfig);
            }
        }
    }

    /**
     * The two branches differ only in the installment count: the chosen plan's count for credit
     * cards, a fixed 1 otherwise. The first six card digits are sent, e.g. "1234567890123456"
     * gives "123456". The issuer id is sent as a string, or null without an issuer. The answer
     * comes to onResponseProcesarPago, onResponseFailure or onFailure.
     */
    private void createPayment() {
        if (InternetUtils.connected(mContext)) {
            syncUtils = new SyncUtils(mContext);
            if (mSelectMethod.equals(EnumUtilsMP.credit_card.name())) {
                syncUtils.procesarPago(this,
                        mtoken.getId(),
                        mPayerCost.getInstallments(),
                        mIssuer != null ? String.valueOf(mIssuer.getId()) : null,
                        mPaymentMethod.getId(),
                        mReservation,
                        mReservation.getSteps(),
                        mCardNumber.substring(0, 6),
                        EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago()),
                        mReservation.getPayerEmail(),
                        mPayerName,
                        mPayerIdentification);
            } else {
                syncUtils.procesarPago(this,
                        mtoken.getId(),
                        1,
                        mIssuer != null ? String.valueOf(mIssuer.getId()) : null,
                        mPaymentMethod.getId(),
                        mReservation,
                        mReservation.getSteps(),
                        mCardNumber.substring(0, 6),
                        EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago()),
                        mReservation.getPayerEmail(),
                        mPayerName,
                        mPayerIdentification);
            }
        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    /**
     * The result is put into dataExtras, which is this fragment's own arguments Bundle, so the
     * result fragment receives every original extra plus "payment_result_object".
     */
    private void resultPayment(PaymentResult paymentResult) {
        PaymentResultFragment resultFragment = new PaymentResultFragment();
        dataExtras.putSerializable("payment_result_object", paymentResult);
        resultFragment.setArguments(dataExtras);
        // The transaction is added to the back stack under this fragment's tag, so back navigation
        // from the result returns here. An answer after the screen was closed has nowhere to go; one
        // that comes while the app is in the background is shown when it returns.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment,
                    resultFragment).addToBackStack("PaymentDetailsFragment").commitAllowingStateLoss();
        }
    }


    @Override
    public void onResponseTokenMercadoPago(boolean success, Token token) {
        // On success the token is stored, the bar moves to 50 and payment processing starts at
        // once; on failure an error toast is shown.
        if (success) {
            mtoken = token;
            incrementProgress();
            createPayment();
        } else {
            showToasError(mContext, mSell, mReservation);
        }
    }

    @Override
    public void onFailureTokenMercadoPago(boolean success, ApiException apiException) {
        // As with installments, the toast depends on the flag being true.
        if (success) {
            showToasError(mContext, mSell, mReservation);
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes to showAlertBack with the current activity, purchase and reservation.
        showAlertBack(getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow takes the same path as back, and the superclass result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResponseProcesarPago(boolean response, PaymentResult paymentResult) {
        // On success the bar reaches 100 and the result screen replaces this one; a false flag
        // shows the error toast.
        if (response) {
            incrementProgress();
            resultPayment(paymentResult);
        } else {
            showToasError(mContext, mSell, mReservation);
        }
    }

    /**
     * A server-side failure shows the same generic toast; the InfoResponse content is not shown.
     */
    @Override
    public void onResponseFailure(boolean response, InfoResponse infoResponse) {
        showToasError(mContext, mSell, mReservation);
    }

    @Override
    public void onFailure(boolean response, Throwable throwable) {
        showToasError(mContext, mSell, mReservation);
    }


    /**
     * Each Serializable read has its own try, so a failed cast leaves only that field null while
     * the rest still load. The string extras are read only when their key is present, which keeps
     * the empty defaults otherwise. The keys must match the sender exactly as written, including
     * "segurity_code".
     */
    private void getExtrasData() {
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception ignored) {
        }
        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception ignored) {
        }
        try {
            mPaymentMethod = (PaymentMethod) dataExtras.getSerializable("payment_method_object");
        } catch (Exception ignored) {
        }
        try {
            mIssuer = (Issuer) dataExtras.getSerializable("issuer_object");
        } catch (Exception ignored) {
        }
        if (dataExtras.containsKey("complex_configuration")) {
            // The complex configuration arrives as a Parcelable and is later passed to the
            // no-connection toast.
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
        if (dataExtras.containsKey("segurity_code")) {
            mSecurityCodeNumber = dataExtras.getString("segurity_code");
        }
    }
}
