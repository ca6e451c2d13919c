/*
 * Collects and checks the card details for a card payment (number, expiry, security code, holder
 * name and issuer), while a card preview mirrors each field as it is typed. onCreateView reads the
 * arguments that supply the reservation and the selected payment type. onActivityCreated then asks
 * the sync layer for payment methods, and the callback filters them and sets
 * responsePaymentMethod. Once six digits are typed, setupTypeCard matches the BIN against those
 * methods, restyles the preview, sets the length limits and required-field flags, and requests
 * issuers. The continue button runs validateData and, on success, writes everything into the
 * argument Bundle and replaces this fragment with the next step.
 */
package com.lanmerix.cine.fragments.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.mercadopago.android.px.internal.util.MPCardMaskUtil;
import com.mercadopago.android.px.internal.util.MercadoPagoUtil;
import com.mercadopago.android.px.internal.util.ResourceUtil;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.lite.exceptions.CardTokenException;
import com.mercadopago.model.CardToken;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.SecurityCode;
import com.mercadopago.model.Setting;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.decidir.CardIdentificationFragment;
import com.lanmerix.cine.interfaces.ISyncServiceCardDetails;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncMercadoPago;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumCardTokenException;
import com.lanmerix.cine.utils.enums.EnumUtilsMP;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ISyncServiceCardDetails so SyncMercadoPago can return payment methods, issuers and
 * failures to this instance, and OnBackPressedListener so the host can route the back key here.
 */
public class CardDetailsFragment extends BaseFragment implements ISyncServiceCardDetails, OnBackPressedListener, View.OnTouchListener {

    private final String TAG = "CardDetailsFragment";
    private Context mContext;
    private Activity mActivity;

    private Compra mSell;
    private ComplexConfiguration mComplexConfig;
    private Reservation mReservation;
    private String mSelectMethod;
    /**
     * The fragment's own argument Bundle. It is read in getExtrasData and later filled with the
     * card data and passed unchanged to the next fragment, so the next step also gets every key
     * this fragment received.
     */
    private Bundle dataExtras;
    /**
     * The method matched to the current BIN. It is null while fewer than six digits are typed or
     * when no method accepted the BIN.
     */
    private PaymentMethod mPaymentMethod;
    /**
     * Payment methods whose payment type id equals mSelectMethod; it stays null until
     * onResponsePaymentMethodMP succeeds with a selected type.
     */
    private List<PaymentMethod> mPaymentMethods;
    private Issuer mIssuer;
    private CardToken mCardToken;
    private SecurityCode mSecurityCode;

    private Toolbar mToolbar;
    private CustomTextViewBold rlTitleToolbar;
    private LinearLayout rlTitle;
    private CustomEditText etCardNumber;
    private CustomEditText etCardExpire;
    private CustomEditText etCVV;
    private CustomEditText etIssuer;
    private CustomEditText etName;

    private MaterialCardView cvFrontCard;
    private ImageView ivCardLogo;
    private CustomTextView tvCardEntityName;
    private CustomTextView tvCardNumber;
    private CustomTextView tvCardCVV;
    private CustomTextView tvCardExpires;
    private CustomTextView tvCardName;
    private LinearLayout layoutIssuer;
    private MaterialButton mButtonConinue;
    private SwipeRefreshLayout swipeRefreshData;

    /**
     * Copies of the field texts, updated by the text watchers. validateData and both navigation
     * methods read these rather than the EditTexts.
     */
    private CharSequence numberCard = "";
    private CharSequence dateExpires = "";
    private CharSequence month = "";
    private CharSequence year = "";
    /**
     * First six digits of the card number, used to pick the payment method and to look up issuers.
     */
    private CharSequence binCard = "";
    private CharSequence codeSecurity = "";
    private CharSequence namePayer = "";
    private CharSequence issuerEntity = "";
    /**
     * Requirement flags set by setupTypeCard from the matched method. In the shown code they are
     * only ever set to true, and hideDetails leaves them as they were.
     */
    private boolean isValidationCardNumberRequired = false;
    private boolean isSecurityCodeRequired = false;
    private boolean isIssuerRequired = false;
    private boolean isIdentificationRequired = false;
    /**
     * Becomes true once the payment method request succeeds; setupTypeCard does nothing before
     * that.
     */
    private boolean responsePaymentMethod = false;
    /**
     * True after a BIN matched a method. It keeps the number watcher from repeating the lookup on
     * each digit after the sixth.
     */
    private boolean setupViewCard = false;
    /**
     * Maximum lengths for the number and security code. They start at 16 and 3 and are replaced by
     * the matched method's settings, which also replace the input filters.
     */
    private int MAX_LENTGH_CARD_NUMBER = 16;
    private int MAX_LENTGH_SECURITY_CODE = 3;

    /**
     * Amount limits of the matched method. Both stay 0.0 until a method supplies them, so with no
     * limits set any positive amount fails the range checks.
     */
    private double minAmount;
    private double maxAmount;

    private CustomTextInputLayout tiCardNumber;
    private CustomTextInputLayout tiCardExpire;
    private CustomTextInputLayout tiCVV;
    private CustomTextInputLayout tiName;
    private CustomTextInputLayout tiIssuer;

    private CustomTextView tvCvvText;
    private CustomTextView tvDateText;

    /**
     * Set when no method accepted the typed BIN. onBackPressed then returns straight to method
     * selection instead of showing the back alert.
     */
    private boolean isErrorCard = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        mContext = getActivity().getApplicationContext();
        // The inflater is cloned with DarkTheme or LightTheme according to the stored preference,
        // so the layout's theme attributes resolve against that theme rather than the activity's.
        if(ApplicationData.getThemeDark(mContext)) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
            LayoutInflater inflaterContext = inflater.cloneInContext(ctw);
            rootView = inflaterContext.inflate(R.layout.fragment_payment_card_details, container, false);
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.LightTheme);
            LayoutInflater inflaterContext = inflater.cloneInContext(ctw);
            rootView = inflaterContext.inflate(R.layout.fragment_payment_card_details, container, false);
        }
        // Arguments must be read here, before onActivityCreated, because getDataMercadoPago and
        // validateData both need mReservation.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity().getApplicationContext();
        // The toolbar and title views belong to the host activity, not this fragment's layout.
        // They are recoloured and retitled for this step, and the rl_title block is hidden.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_MP));
        rlTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setVisibility(View.VISIBLE);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_details));
        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);
        // swipeRefreshData is assigned before getDataMercadoPago, because that call shows its
        // spinner while the request runs.
        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshData.setDistanceToTriggerSync(300);
        getDataMercadoPago();
        setupInit();
    }

    /**
     * Binds the preview and input views and attaches one watcher per field. Each watcher copies
     * its text into the matching CharSequence field, updates the preview, and clears or sets the
     * field error. The guard skips everything when the view is gone or the fragment is detached,
     * which leaves all these view fields null.
     */
    private void setupInit(){
        if (getView() != null && getActivity() != null && isAdded()) {
            cvFrontCard = getView().findViewById(R.id.front_card);
            ivCardLogo = getView().findViewById(R.id.card_logo);
            tvCardEntityName = getView().findViewById(R.id.card_entity_name);
            tvCardNumber = getView().findViewById(R.id.card_number);
            tvCardExpires = getView().findViewById(R.id.card_expire);
            tvCvvText = getView().findViewById(R.id.cvv);
            tvDateText = getView().findViewById(R.id.tvDateText);
            tvCardCVV = getView().findViewById(R.id.card_cvv);
            tvCardName = getView().findViewById(R.id.card_name);
            layoutIssuer = getView().findViewById(R.id.ll_issuer);

            tiCardNumber = getView().findViewById(R.id.ti_card_number);
            etCardNumber = getView().findViewById(R.id.et_card_number);
            etCardNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any pending error is cleared before each edit; afterTextChanged sets it
                    // again if the field ends up empty.
                    tiCardNumber.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    numberCard = charSequence;

                    // Exactly six characters form the BIN. Typing the sixth digit of 123456 calls
                    // setupTypeCard with "123456".
                    if (charSequence.length() == 6) {
                        binCard = charSequence;
                        setupTypeCard(binCard);
                    }
                    // Below six digits there is no BIN, so the card face goes back to its neutral
                    // look and mPaymentMethod is cleared. Validation then cannot use a method
                    // detected for an earlier BIN, and the next BIN is looked up again.
                    if (charSequence.length() < 6) {
                        hideDetails();
                    }
                    // More than six digits with no matched method, as after pasting a full number,
                    // takes the first six as the BIN. Once setupViewCard is true, further digits
                    // skip the lookup.
                    if (charSequence.length() > 6 && !setupViewCard) {
                        binCard = charSequence.subSequence(0, 6);
                        setupTypeCard(binCard);
                    }
                    // The preview shows the digits through the card mask sized by
                    // MAX_LENTGH_CARD_NUMBER, so a length change from the matched method also
                    // changes the mask.
                    tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, String.valueOf(numberCard)));
                    tiCardNumber.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An emptied field resets the stored number and the preview mask and shows the
                    // empty-number error.
                    if (editable == null || editable.length() == 0) {
                        numberCard = "";
                        tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER,""));
                        tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_number)));
                    }
                    // Reaching the maximum length hides the keyboard; the LengthFilter set in
                    // setupTypeCard keeps the field from growing past it.
                    if (editable.length() == MAX_LENTGH_CARD_NUMBER) {
                        closeKeyboard();
                    }
                }
            });

            tiCardExpire = getView().findViewById(R.id.ti_expire);
            etCardExpire = getView().findViewById(R.id.et_expire);
            etCardExpire.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiCardExpire.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Builds MM/YY. The slash is added when the second digit is typed (i1 == 0
                    // means nothing was removed). Appending re-enters this method with the
                    // three-character text, which sets month to its first two characters. For
                    // example, typing 1 then 2 gives "12/" and month "12".
                    dateExpires = charSequence;
                    if (charSequence.length() == 2 && i1 == 0) {
                        etCardExpire.append("/");
                    }

                    // Deleting the slash leaves two characters with one removed, and the last
                    // digit is then deleted as well. Backspace from "12/" therefore ends at "1".
                    if (charSequence.length() == 2 && i1 == 1) {
                        etCardExpire.getText().delete(charSequence.length() - 1, charSequence.length());

                    }
                    // Edits starting at index 2 or before update month. Edits further right take
                    // everything after the slash as year, e.g. "12/27" gives year "27".
                    if (i <= 2) {
                        month = charSequence;
                        if (charSequence.length() >= 3) {
                            month = charSequence.subSequence(0, 2);
                        }
                    } else {
                        year = charSequence.subSequence(3, charSequence.length());
                    }
                    tvCardExpires.setText(String.valueOf(dateExpires));
                    tiCardExpire.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Five characters is a complete MM/YY. Three means only "MM/" remains, so year
                    // is cleared; zero clears month. Both cases show the default date on the
                    // preview and an error.
                    if (editable.length() == 5) {
                        closeKeyboard();
                    }else if(editable.length()== 3){
                        year = "";
                        tvCardExpires.setText(getString(R.string.date_dafault));
                        tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_expires_date)));
                    }else if(editable.length()== 0){
                        month = "";
                        tvCardExpires.setText(getString(R.string.date_dafault));
                        tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_expires_date)));
                    }
                }
            });
            tiCVV = getView().findViewById(R.id.ti_cvv);
            etCVV = getView().findViewById(R.id.et_cvv);
            etCVV.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiCVV.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    codeSecurity = charSequence;
                    tvCardCVV.setText(String.valueOf(codeSecurity));
                    tiCVV.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // When the field is emptied, the preview falls back to one placeholder for a
                    // three-digit code and another for any other length.
                    if (editable == null || editable.length() == 0) {
                        codeSecurity = "";
                            if(MAX_LENTGH_SECURITY_CODE == 3) {
                                tvCardCVV.setText(getString(R.string.security_code_default_pather));
                            }else {
                                tvCardCVV.setText(getString(R.string.security_code_default_pather_2));
                            }
                        tiCVV.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_security_code)));
                    }
                    // The keyboard closes once the length set by the matched method, or the
                    // default 3, is reached.
                    if (editable.length() == MAX_LENTGH_SECURITY_CODE) {
                        closeKeyboard();
                    }
                }
            });

            tiName = getView().findViewById(R.id.ti_name);
            etName = getView().findViewById(R.id.et_name);
            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiName.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    namePayer = charSequence;
                    tvCardName.setText(String.valueOf(namePayer));
                    tiName.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty name restores the preview placeholder. The name is only uppercased
                    // later, when it is put into the Bundle.
                    if (editable == null || editable.length() == 0) {
                        namePayer = "";
                        tvCardName.setText(getString(R.string.name_and_surname));
                        tiName.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_name)));
                    }
                }
            });

            tiIssuer = getView().findViewById(R.id.ti_issuer);
            etIssuer = getView().findViewById(R.id.et_issuer);
            // The issuer field has no preview on the card. Its text is checked by validateData
            // only when isIssuerRequired is set.
            etIssuer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiIssuer.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    issuerEntity = charSequence;
                    tiIssuer.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable == null || editable.length() == 0) {
                        issuerEntity = "";
                        tiIssuer.setError(setFieldError(mContext,mContext.getString(R.string.empty_issuer_entity)));
                    }
                }
            });
            mButtonConinue = getView().findViewById(R.id.btn_confirmPayment);
            mButtonConinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a country parameter named exactly "Mexico" goes straight to payment
                    // details. Any other name, or no country parameters, goes to payer
                    // identification first.
                    closeKeyboard();
                    if(validateData()) {
                        if(mReservation.getMercadoPagoGateway().getParametrosPais() != null && mReservation.getMercadoPagoGateway().getParametrosPais().getNombre().equals("Mexico")) {
                            goToPaymenyDetails();
                        } else {
                            goToIdentificationPayer();
                        }
                    }
                }
            });

            Animation animLeftRight = AnimationUtils.loadAnimation(mContext, R.anim.move_right);
            cvFrontCard.setAnimation(animLeftRight);

            // Starts the preview in its neutral state: grey card, white text, no logo and no
            // issuer row.
            hideDetails();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the touched field still handles the event itself.
        switch (v.getId()) {
            case R.id.et_card_number:
            case R.id.et_expire:
            case R.id.et_cvv:
            case R.id.et_name:
                // Keep the parent from stealing the gesture until the finger is lifted
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Writes the payment objects and every field text into dataExtras, the Bundle this fragment
     * was created with, and hands that same Bundle to CardIdentificationFragment. The transaction
     * is added to the back stack under TAG, so back returns here. Security code and issuer text
     * are added only when the matched method requires them, under the keys spelled here.
     */
    private void goToIdentificationPayer() {
        Fragment fragmentreplace = new CardIdentificationFragment();
        dataExtras.putSerializable("payment_method_object", mPaymentMethod);
        dataExtras.putSerializable("issuer_object", mIssuer);
        dataExtras.putSerializable("security_code_object", mSecurityCode);
        dataExtras.putSerializable("reserve", mReservation);
        dataExtras.putString("card_number", String.valueOf(numberCard));
        dataExtras.putString("expires_date", String.valueOf(dateExpires));
        dataExtras.putString("expires_month", String.valueOf(month));
        dataExtras.putString("expires_year", String.valueOf(year));
        dataExtras.putString("bin_card", String.valueOf(binCard));
        // The holder name is stored in upper case; the preview shows it as typed.
        dataExtras.putString("payer_name", String.valueOf(namePayer).toUpperCase());
        dataExtras.putBoolean("is_identification_request", isIdentificationRequired);
        if (isSecurityCodeRequired) {
            dataExtras.putString("segurity_code", String.valueOf(codeSecurity));
        }
        if (isIssuerRequired) {
            dataExtras.putString("issuer_entity", String.valueOf(issuerEntity));
        }
        fragmentreplace.setArguments(dataExtras);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerPayment, fragmentreplace)
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * Puts the same Bundle contents as goToIdentificationPayer but replaces this fragment with
     * PaymentDetailsFragment. The two key lists are identical and are written separately, so a key
     * change must be made in both.
     */
    private void goToPaymenyDetails() {
        Fragment fragmentreplace = new PaymentDetailsFragment();
        dataExtras.putSerializable("payment_method_object", mPaymentMethod);
        dataExtras.putSerializable("issuer_object", mIssuer);
        dataExtras.putSerializable("security_code_object", mSecurityCode);
        dataExtras.putSerializable("reserve", mReservation);
        dataExtras.putString("card_number", String.valueOf(numberCard));
        dataExtras.putString("expires_date", String.valueOf(dateExpires));
        dataExtras.putString("expires_month", String.valueOf(month));
        dataExtras.putString("expires_year", String.valueOf(year));
        dataExtras.putString("bin_card", String.valueOf(binCard));
        dataExtras.putString("payer_name", String.valueOf(namePayer).toUpperCase());
        dataExtras.putBoolean("is_identification_request", isIdentificationRequired);
        if (isSecurityCodeRequired) {
            dataExtras.putString("segurity_code", String.valueOf(codeSecurity));
        }
        if (isIssuerRequired) {
            dataExtras.putString("issuer_entity", String.valueOf(issuerEntity));
        }
        fragmentreplace.setArguments(dataExtras);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerPayment, fragmentreplace)
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * setting its error. It returns true only when every step passes. Local checks come first:
     * presence, length, month 1 to 12, year 1 to 98, name, and the security code and issuer when
     * required. Then come the amount limits, then the CardToken checks on a token built from the
     * fields.
     */
    private boolean validateData() {
        double amount = mReservation.getTransactionAmount();
        if (numberCard == null || numberCard.length() == 0) {
            etCardNumber.requestFocus();
            tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_number)));
            return false;
        } else if (numberCard.length() < MAX_LENTGH_CARD_NUMBER) {
            etCardNumber.requestFocus();
            tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.card_number_length)));
            return false;
        } else if (month == null || month.length() == 0) {
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_expires_date)));
            return false;
        } else {
            int monthInt;
            try {
                // A month that does not parse returns false without setting any field error.
                monthInt = Integer.valueOf(String.valueOf(month));
            } catch (NumberFormatException ex) {
                return false;
            }
            if (monthInt < 1 || monthInt > 12) {
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.empty_month_expires_date)));
                return false;
            }
            if (year == null || year.length() == 0) {
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.empty_year_expires_date)));
                return false;
            } else {
                int yearInt;
                try {
                    yearInt = Integer.valueOf(String.valueOf(year));
                } catch (NumberFormatException ex) {
                    return false;
                }
                // The two-digit year must lie between 1 and 98; "00" parses to 0 and fails.
                if (yearInt <= 0 || yearInt >= 99) {
                    etCardExpire.requestFocus();
                    tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_expires_date)));
                    return false;
                }
                if (namePayer == null || namePayer.length() == 0) {
                    etName.requestFocus();
                    tiName.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_name)));
                    return false;
                } else {
                    if (isSecurityCodeRequired) {
                        if (codeSecurity == null || codeSecurity.length() == 0) {
                            etCVV.requestFocus();
                            tiCVV.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_security_code)));
                            return false;
                        } else if (codeSecurity.length() < MAX_LENTGH_SECURITY_CODE) {
                            etCVV.requestFocus();
                            tiCVV.setError(setFieldError(mContext,mContext.getString(R.string.security_code_length)));
                            return false;
                        }
                    }

                    if (isIssuerRequired) {
                        if (issuerEntity == null || issuerEntity.length() == 0) {
                            etIssuer.requestFocus();
                            tiIssuer.setError(setFieldError(mContext,mContext.getString(R.string.empty_issuer_entity)));
                            return false;
                        }
                    }

                    // Uses the same range as validateAmount but reports it with a toast. With min
                    // 100 and max 5000, an amount of 50 stops here.
                    if (amount < minAmount || amount > maxAmount) {
                        Toast.makeText(mContext,
                                getString(R.string.alert_amount_card),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // Month and year already parsed above, so these parseInt calls cannot throw at
                    // this point.
                    mCardToken = new CardToken(
                            String.valueOf(numberCard),
                            Integer.parseInt(String.valueOf(month)),
                            Integer.parseInt(String.valueOf(year)),
                            String.valueOf(codeSecurity),
                            String.valueOf(namePayer),
                            "",
                            "");

                    try {
                        // The card checks run against mPaymentMethod, the method matched to the
                        // BIN. Error codes without a case below still return false, but no field
                        // error is shown.
                        mCardToken.validateCardNumber(mPaymentMethod);
                    } catch (CardTokenException exception) {
                        EnumCardTokenException errorCode = EnumCardTokenException.getEnumCardTokenException(exception.getErrorCode());
                        switch (errorCode){
                            case INVALID_EMPTY_CARD:
                                etCardNumber.requestFocus();
                                tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.error_card_number)));
                                break;
                            case INVALID_CARD_BIN:
                                etCardNumber.requestFocus();
                                tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.wrong_card_number)));
                                break;
                            case INVALID_CARD_LENGTH:
                                etCardNumber.requestFocus();
                                tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.card_number_length)));
                                break;
                            case INVALID_CARD_LUHN:
                                etCardNumber.requestFocus();
                                tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.wrong_card_number)));
                                break;
                        }
                        return false;
                    }

                    try {
                        // The security code is checked against the method and BIN even when
                        // isSecurityCodeRequired is false.
                        CardToken.validateSecurityCode(String.valueOf(codeSecurity),mPaymentMethod, String.valueOf(binCard));
                    } catch (CardTokenException exception) {
                        EnumCardTokenException errorCode = EnumCardTokenException.getEnumCardTokenException(exception.getErrorCode());
                        switch (errorCode){
                            case INVALID_CVV_LENGTH:
                                etCVV.requestFocus();
                                tiCVV.setError(setFieldError(mContext,mContext.getString(R.string.security_code_length)));
                                break;
                            case INVALID_FIELD:
                                etCVV.requestFocus();
                                tiCVV.setError(setFieldError(mContext,mContext.getString(R.string.wrong_security_code)));
                                break;
                        }
                        return false;
                    }

                    // A false result from CardToken's expiry check shows the past-date error on
                    // the expiry field.
                    if(!CardToken.validateExpiryDate(Integer.parseInt(String.valueOf(month)), Integer.parseInt(String.valueOf(year)))) {
                        etCardExpire.requestFocus();
                        tiCardExpire.setError(setFieldError(mContext,mContext.getString(R.string.previus_date_expires_date)));
                        return false;
                    }

                    // The Luhn check runs only when a setting of the matched method asked for
                    // standard validation.
                    if(isValidationCardNumberRequired) {
                        if(!CardToken.checkLuhn(String.valueOf(numberCard))) {
                            etCardNumber.requestFocus();
                            tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.wrong_card_number)));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Matches the BIN against mPaymentMethods and configures the form from each matching method.
     * The loop does not stop at the first match: if several methods accept the BIN, each is
     * applied in turn and the last one remains in mPaymentMethod, with validateAmount and
     * getIssuer run for each. Before the method list arrives the call does nothing.
     */
    private void setupTypeCard(CharSequence bin) {
        if(responsePaymentMethod) {
            int contrastColor;
            for (PaymentMethod payment : mPaymentMethods) {
                if (payment.isValidForBin(String.valueOf(bin))) {
                    // The card face takes the method's colour, and the text colour is picked from
                    // it by getContrastColor.
                    setupStyleFronCard(ContextCompat.getColor(mContext, ResourceUtil.getCardColor(payment.getId(), mContext)));
                    contrastColor = getContrastColor(ContextCompat.getColor(mContext, ResourceUtil.getCardColor(payment.getId(), mContext)));
                    setTextColorFrondCard(contrastColor);
                    // The logo is a local icon looked up by method id, shown only when the method
                    // has a non-empty secure thumbnail.
                    if (payment.getSecureThumbnail() != null && !payment.getSecureThumbnail().isEmpty()) {
                        int logoId;
                        ivCardLogo.setVisibility(View.VISIBLE);
                        try {
                            logoId = MercadoPagoUtil.getPaymentMethodIcon(mContext, payment.getId());
                            ivCardLogo.setImageDrawable(ContextCompat.getDrawable(mContext, logoId));
                        } catch (Exception ex) {
                            ivCardLogo.setVisibility(View.VISIBLE);
                        }
                    }

                    if (payment.getName() != null && !payment.getName().isEmpty()) {
                        tvCardEntityName.setVisibility(View.VISIBLE);
                        tvCardEntityName.setText(payment.getName());
                    }

                    // Identification is required when either the number or the type is required.
                    if (payment.isIdentificationNumberRequired() || payment.isIdentificationTypeRequired()) {
                        isIdentificationRequired = true;
                    }

                    // The security code requirement is decided for this BIN, not for the method
                    // alone.
                    if (payment.isSecurityCodeRequired(String.valueOf(bin))) {
                        isSecurityCodeRequired = true;
                    }

                    // Each setting may override the limits. A non-zero length replaces the maximum
                    // and installs a new LengthFilter, which replaces any filters already on that
                    // field.
                    for (Setting setting : payment.getSettings()) {

                        if (setting.getCardNumber().getLength() != 0) {
                            MAX_LENTGH_CARD_NUMBER = setting.getCardNumber().getLength();
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(MAX_LENTGH_CARD_NUMBER);
                            etCardNumber.setFilters(filterArray);
                        }

                        if (setting.getSecurityCode().getLength() != 0) {
                            MAX_LENTGH_SECURITY_CODE = setting.getSecurityCode().getLength();
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(MAX_LENTGH_SECURITY_CODE);
                            etCVV.setFilters(filterArray);
                        }

                        // The card location of the security code picks the label on the preview.
                        // mSecurityCode is stored only when the location is back or front.
                        if (setting.getSecurityCode().getCardLocation() != null && !setting.getSecurityCode().getCardLocation().isEmpty()) {
                            if (setting.getSecurityCode().getCardLocation().equals(EnumUtilsMP.back.name())) {
                                tvCvvText.setText(R.string.security_code_back);
                                mSecurityCode =  setting.getSecurityCode();
                            } else if (setting.getSecurityCode().getCardLocation().equals(EnumUtilsMP.front.name())) {
                                tvCvvText.setText(R.string.security_code_front);
                                mSecurityCode =  setting.getSecurityCode();
                            }
                        }

                        if(setting.getCardNumber().getValidation().equals(EnumUtilsMP.standard.name())) {
                            isValidationCardNumberRequired = true;
                        }
                    }

                    // Limits are only overwritten when the method provides them; otherwise values
                    // from an earlier match, or the 0.0 default, remain.
                    if (payment.getMinAllowedAmount() != null) {
                        minAmount = payment.getMinAllowedAmount().doubleValue();
                    }

                    if (payment.getMaxAllowedAmount() != null) {
                        maxAmount = payment.getMaxAllowedAmount().doubleValue();
                    }
                    // mPaymentMethod must be set before getIssuer, which reads its id for the
                    // issuer request together with binCard.
                    mPaymentMethod = payment;
                    validateAmount();
                    getIssuer();
                    setupViewCard = true;
                }
            }
            // No method accepted the BIN, so an alert is shown. Its button clears the stored
            // number and the preview mask, sets the empty-number error and marks isErrorCard.
            if (mPaymentMethod == null) {
                showAlertCard(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlert();
                        numberCard = "";
                        tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER,""));
                        tiCardNumber.setError(setFieldError(mContext,mContext.getString(R.string.empty_card_number)));
                        isErrorCard = true;
                    }
                });
            }
        }
    }

    /**
     * Replaces the card background with a rounded shape tinted in the given colour, with a shadow
     * in the same colour. The corner radius comes from the spacing_middle dimension.
     */
    private void setupStyleFronCard(int color) {
        float cornerSize = getContext().getResources().getDimension(R.dimen.spacing_middle);
        ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder();
        builder.setAllCornerSizes(cornerSize);
        ShapeAppearanceModel appearanceModel = builder.build();
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(appearanceModel);
        shapeDrawable.setElevation(3);
        shapeDrawable.setShadowColor(color);
        shapeDrawable.setTint(color);
        cvFrontCard.setBackground(shapeDrawable);
        cvFrontCard.invalidate();
    }

    /**
     * Requests payment methods with the gateway public key from the reservation; the result comes
     * back through onResponsePaymentMethodMP. Without a connection only a toast is shown, so
     * responsePaymentMethod stays false and BIN lookups do nothing.
     */
    private void getDataMercadoPago() {
        if (InternetUtils.connected(mContext)) {
            showSwipeRefresh(true);
            SyncMercadoPago syncMercadoPago = new SyncMercadoPago(mContext, mReservation.getMercadoPagoGateway().getPublicKey());
            syncMercadoPago.getPaymentMethodMercadoPagoSync(this);
        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    /**
     * Returns the preview to its neutral look and forgets the matched method. Clearing
     * setupViewCard lets the next six digits be matched again. It uses the view fields, so
     * setupInit must have bound them first.
     */
    private void hideDetails() {
        layoutIssuer.setVisibility(View.GONE);
        ivCardLogo.setVisibility(View.GONE);
        tvCardEntityName.setVisibility(View.GONE);
        setupStyleFronCard(ContextCompat.getColor(mContext, R.color.dark_ligth_grey_MP));
        setTextColorFrondCard(Color.WHITE);
        tvCvvText.setText(R.string.security_code_default);
        mPaymentMethod = null;
        setupViewCard = false;
    }

    /**
     * When the amount falls outside the method's limits, shows a dialog that cannot be cancelled.
     * It lists the amount in red and the limits, each formatted by MathTools.format2f after a
     * dollar sign. Only the OK button closes it. With min 100 and max 5000, an amount of 50 opens
     * the dialog.
     */
    private void validateAmount() {
        if (minAmount > mReservation.getTransactionAmount() || mReservation.getTransactionAmount() > maxAmount) {
            final Dialog myDialog = new Dialog(getContext(), R.style.AlertDialogCustom);
            myDialog.setContentView(R.layout.dialog_buy_amount_card_details);
            myDialog.setCancelable(false);
            CustomTextView tvAmount = myDialog.findViewById(R.id.tv_buy_amount);
            CustomTextView tvMinAmount = myDialog.findViewById(R.id.tv_min_amount);
            CustomTextView tvMaxAmount = myDialog.findViewById(R.id.tv_max_amount);
            CustomButton buttonOk = myDialog.findViewById(R.id.btOk);
            buttonOk.setTextColor(AttrsUtils.getContrastColor(mContext, ApplicationData.getThemeDark(mContext)));
            String strbuyAmount = "$"+ MathTools.format2f(mReservation.getTransactionAmount());
            String strMinAmount = "$"+ MathTools.format2f(minAmount);
            String strMaxAmount = "$"+ MathTools.format2f(maxAmount);
            tvAmount.setText(strbuyAmount);
            tvAmount.setTextColor(Color.RED);
            tvMinAmount.setText(strMinAmount);
            tvMaxAmount.setText(strMaxAmount);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            myDialog.show();
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
    }

    /**
     * Requests issuers for the matched method id and the current BIN; onResponseIssuerMP receives
     * them.
     */
    private void getIssuer() {
        if (InternetUtils.connected(mContext)) {
            showSwipeRefresh(true);
            SyncMercadoPago syncMercadoPago = new SyncMercadoPago(mContext, mReservation.getMercadoPagoGateway().getPublicKey());
            syncMercadoPago.getIssuersMercadoPagoSync(this,mPaymentMethod.getId(),String.valueOf(binCard));
        } else {
            showToasWithoutConnection(mContext, mSell, mComplexConfig);
        }
    }

    /**
     * The refresh layout is enabled only while a request runs, so it cannot be pulled at other
     * times.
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
    public void onResponsePaymentMethodMP(boolean success, List<PaymentMethod> paymentMethods) {
        if (success) {
            if(mSelectMethod != null && !mSelectMethod.isEmpty()) {
                mPaymentMethods = new ArrayList<>();
                showSwipeRefresh(false);
                for (PaymentMethod paymentMethod : paymentMethods) {
                    if (paymentMethod.getPaymentTypeId() != null && !paymentMethod.getPaymentTypeId().isEmpty() && paymentMethod.getPaymentTypeId().equals(mSelectMethod))
                        mPaymentMethods.add(paymentMethod);
                }
            } else {
                showToasError(mContext, mSell, mReservation);
            }
            responsePaymentMethod = true;
        } else {
            showToasError(mContext, mSell, mReservation);
        }
    }

    @Override
    public void onResponseIssuerMP(boolean success, List<Issuer> issuers) {
        if (success) {
            // When there are several issuers, the last one is kept.
            showSwipeRefresh(false);
            for (Issuer issuer : issuers) {
                mIssuer = issuer;
            }
        } else {
            showToasError(mContext, mSell, mReservation);
        }
    }

    @Override
    public void onResponseFailureMP(boolean success, ApiException apiException) {
        // Shows the error toast only when the flag passed in is true.
        if (success) {
            showToasError(mContext, mSell, mReservation);
        }
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        if (!isErrorCard)
            showAlertBack(getActivity(), mSell, mReservation);
        else
            returnSelectMethod(mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back key before the default handling runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets every preview text to the given colour. The labels get light grey when the text is
     * exactly Color.WHITE and dark grey for any other colour.
     */
    private void setTextColorFrondCard(int color) {
        tvCardEntityName.setTextColor(color);
        tvCardNumber.setTextColor(color);
        tvCardCVV.setTextColor(color);
        tvCardExpires.setTextColor(color);
        tvCardName.setTextColor(color);
        if(color == Color.WHITE) {
            int textColor = ContextCompat.getColor(mContext, R.color.md_grey_100);
            tvCvvText.setTextColor(textColor);
            tvDateText.setTextColor(textColor);

        } else {
            int textColor = ContextCompat.getColor(mContext, R.color.md_grey_900);
            tvCvvText.setTextColor(textColor);
            tvDateText.setTextColor(textColor);
        }
    }

    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 to get brightness, and ignores alpha.
     * Yellow (255, 255, 0) gives brightness 0.886 and darkness 0.114, below 0.3, so black. Mid
     * grey (128, 128, 128) gives darkness about 0.498, so white.
     */
    public static int getContrastColor(int colorIntValue) {
        int red = Color.red(colorIntValue);
        int green = Color.green(colorIntValue);
        int blue = Color.blue(colorIntValue);
        // Darkness of the color: 0 for white, 1 for black
        double darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
        double darknessThreshold = 0.3;
        if (darkness < darknessThreshold) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Each cast is wrapped, so a missing or wrongly typed value leaves the field null instead of
     * throwing. The complex configuration and the selected type are read only when their keys are
     * present.
     */
    private void getExtrasData() {
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception ex) {

        }

        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch(Exception ex) {

        }

        if(dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }

        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }
    }
}
