/*
 * Collects the payer's identification document number and type as one step of a card payment,
 * carrying forward the card data that earlier steps put in the arguments bundle. onCreateView
 * inflates the layout under a dark or light style and reads the arguments. onActivityCreated then
 * styles the host activity's toolbar and calls setupInit to bind the input, spinner and continue
 * button. Typing updates identificationPayer and the card preview, and the spinner sets
 * identificationType. Continue checks both, adds them to the same bundle and replaces the payment
 * container with a details fragment chosen by payment gateway.
 */
package com.lanmerix.cine.fragments.decidir;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.decidir.sdk.dto.IdentificationType;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.util.ArrayList;
import java.util.List;


/**
 * The fragment is its own spinner listener, so onItemSelected keeps identificationType in step
 * with the chosen document type. Back presses go to showAlertBack with the purchase objects read
 * from the arguments.
 */
public class CardIdentificationFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, OnBackPressedListener, View.OnTouchListener {
    /**
     * Last text typed in the identification field. It stays null until the first edit, and
     * validateData treats null like empty.
     */
    private CharSequence identificationPayer;
    private MaterialCardView cvFrontCard;
    private Toolbar mToolbar;
    private CustomTextViewBold rlTitleToolbar;
    private LinearLayout rlTitle;
    private SwipeRefreshLayout swipeRefreshData;
    /**
     * An empty string means no type is chosen. Spinner position 0 maps back to empty, and both the
     * text watcher and validateData check for it.
     */
    private String identificationType = "";
    private boolean isIdentificationRequired = false;
    private MaterialButton mButtonConinue;
    private Context mContext;
    private Activity mActivity;
    private CustomTextInputLayout tiIdentification;
    private CustomEditText etIdentification;
    private Spinner spIdentificationType;
    private final String TAG = "CardIdentificationFragment";
    private CustomTextViewBold tvName;
    private CustomTextViewBold tvNumerIdentification;

    /**
     * Card fields copied from the arguments by getExtrasData. Each keeps its empty default when
     * its key is absent.
     */
    private String mCardNumber = "";
    private String mExpiresMonth = "";
    private String mExpiresYear = "";
    private String mSecurityCodeNumber = "";
    private String mPayerName = "";
    private String mSelectMethod = "";
    private Reservation mReservation;
    private Compra mSell;

    /**
     * Holds the bundle returned by getArguments. goToPaymenyDetails adds two keys to it and hands
     * it on, so the earlier card data travels forward.
     */
    private Bundle dataExtras;

    public CardIdentificationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // The application context is only used to read the theme flag. The inflater is wrapped
        // with the activity instead, so the chosen style applies to the inflated views.
        mContext = getActivity().getApplicationContext();
        boolean isActive = ApplicationData.getThemeDark(mContext);
        // Both branches inflate the same layout; only the wrapping style differs, so theme
        // attributes resolve per theme.
        if (isActive) {
            Context darkContext = new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
            LayoutInflater darkInflater = inflater.cloneInContext(darkContext);
            rootView = darkInflater.inflate(R.layout.fragment_card_identification, container, false);
        } else {
            Context lightContext = new ContextThemeWrapper(getActivity(), R.style.LightTheme);
            LayoutInflater lightInflater = inflater.cloneInContext(lightContext);
            rootView = lightInflater.inflate(R.layout.fragment_card_identification, container, false);
        }

        // With no arguments, dataExtras stays null and every extra keeps its default.
        if (getArguments() != null) {
            dataExtras = getArguments();
            // Runs before setupInit, which is called later from onActivityCreated, so mPayerName
            // is already known when the card preview is filled.
            getExtrasData();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity().getApplicationContext();
        // The toolbar and title views belong to the host activity, so they are looked up there
        // rather than in this fragment's view. The activity layout must contain these ids.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.decidir));

        rlTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_identification));

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        // SwipeRefresh
        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshData.setDistanceToTriggerSync(300);

        setupInit();
    }

    private void setupInit() {
        // Every lookup below goes through getView and getActivity, so setup is skipped when the
        // view is gone or the fragment is not attached.
        if (getView() != null && getActivity() != null && isAdded()) {
            cvFrontCard = getView().findViewById(R.id.front_card);

            tvName = getView().findViewById(R.id.tvName);
            tvNumerIdentification = getView().findViewById(R.id.tvNumberIdentification);

            if (mPayerName != null && !mPayerName.isEmpty()) {
                tvName.setText(mPayerName);
            }

            tiIdentification = getView().findViewById(R.id.ti_identification);
            etIdentification = getView().findViewById(R.id.et_identification);
            // Each edit clears the error first and then stores the text. If no type is chosen yet,
            // the field asks for one and the preview is not updated. So digits typed before
            // choosing a type only reach tvNumerIdentification on the next edit after a type is
            // set.
            etIdentification.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiIdentification.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    identificationPayer = s;
                    if(identificationType == null || identificationType.isEmpty()){
                        tiIdentification.setError(getString(R.string.text_select_identification_type));
                    }else{
                        tvNumerIdentification.setText(s);
                        tiIdentification.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field resets the stored value to empty and shows the
                    // empty-field error, replacing any error onTextChanged set just before.
                    if (s == null || s.length() == 0) {
                        identificationPayer = "";
                        tvNumerIdentification.setText("");
                        tiIdentification.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_identification_payer)));
                    }
                }
            });

            spIdentificationType = getView().findViewById(R.id.sp_identificationType);
            ImageView ivDrop = getView().findViewById(R.id.ivDrop);
            // Tints the drop arrow with the normalTextColor attribute, the same colour the spinner
            // uses for real entries.
            int colorArrow = AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor);
            ivDrop.setColorFilter(colorArrow);
            spIdentificationType.setOnItemSelectedListener(this);

            mButtonConinue = getView().findViewById(R.id.btn_confirmPayment);
            mButtonConinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is closed only when validation passes, so on failure focus
                    // stays on the field that needs input.
                    if (validateData()) {
                        closeKeyboard();
                        goToPaymenyDetails();
                    }
                }
            });

            // The card preview slides in once when the view is set up.
            Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.move_right);
            cvFrontCard.setAnimation(myAnim);

            setupSpinnerIdentification();
        }
    }

    /**
     * Stops the parent from intercepting the gesture while a finger is on the identification
     * field, and releases it on ACTION_UP. Masking with ACTION_MASK strips pointer-index bits so
     * the comparison still matches. Returning false lets the field handle the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.et_identification) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    /**
     * Enabled state follows the spinner: when hidden, the layout is also disabled, so a pull
     * gesture cannot start a refresh.
     */
    private void showSwipeRefresh(boolean isShow) {
        if (isShow) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    /**
     * The number is checked before the type, so with both missing only the empty-number error
     * shows. Both errors are placed on tiIdentification; for a missing type, focus moves to the
     * spinner.
     */
    private boolean validateData() {
        if (identificationPayer == null || identificationPayer.length() == 0) {
            etIdentification.requestFocus();
            tiIdentification.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_identification_payer)));
            return false;
        } else if (identificationType == null || identificationType.length() == 0 || identificationType.isEmpty()) {
            spIdentificationType.requestFocus();
            tiIdentification.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_type_identification)));
            return false;
        }
        return true;
    }

    private void setupSpinnerIdentification() {
        // Position 0 holds an empty placeholder, which onItemSelected maps back to an empty type,
        // so the form starts with no type chosen.
        List<String> spIdentification = new ArrayList<>();
        spIdentification.add(0, "");
        // Entries are enum constant names, and those names are what end up under
        // identification_type.
        spIdentification.add(1, IdentificationType.DNI.name());
        spIdentification.add(2, IdentificationType.CI.name());
        spIdentification.add(3, IdentificationType.LC.name());
        spIdentification.add(4, IdentificationType.LE.name());
        ArrayAdapter<String> dataAdapterIdentification = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, spIdentification) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // In the closed spinner, the placeholder shows the text_type hint in the meta
                // colour, while real types use the normal colour. Only the collapsed view is
                // restyled; drop-down rows use item_checked_spinner unchanged.
                if (position == 0) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText(getString(R.string.text_type));
                    int colorMeta = AttrsUtils.getColorAttr(getContext(), R.attr.metaTextColor);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(colorMeta);
                } else {
                    String item = spIdentification.get(position);

                    ((TextView) v.findViewById(android.R.id.text1)).setText(item);
                    int colorNormal = AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(colorNormal);
                }
                return v;
            }
        };
        dataAdapterIdentification.setDropDownViewResource(R.layout.item_checked_spinner);
        spIdentificationType.setAdapter(dataAdapterIdentification);
        spIdentificationType.setOnItemSelectedListener(this);
    }

    private void goToPaymenyDetails() {
        // The MercadoPago card form comes here for the payer's identification too.
        final Fragment destinationPaymentDetails =
                EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago()) == EnumPasarelaPago.mercado_pago
                        ? new com.lanmerix.cine.fragments.mp.PaymentDetailsFragment() : new PaymentDetailsFragment();
        // validateData has already made sure neither value is empty; String.valueOf turns the
        // CharSequence into the string the bundle expects.
        dataExtras.putString("payer_identification", String.valueOf(identificationPayer));
        dataExtras.putString("identification_type", String.valueOf(identificationType));

        // The destination gets the same bundle, now holding the earlier card data plus these two
        // keys.
        destinationPaymentDetails.setArguments(dataExtras);
        // Replacing and adding to the back stack lets the back button return to this form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerPayment, destinationPaymentDetails)
                .addToBackStack("CardIdentificationFragment").commit();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            identificationType = "";
        } else {
            // The stored text is the adapter item, which is the enum name listed in
            // setupSpinnerIdentification.
            identificationType = parent.getItemAtPosition(position).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onBackPressed() {
        // The keyboard is closed before the confirmation dialog. mSell and mReservation are null
        // if their keys were absent or held another type.
        closeKeyboard();
        showAlertBack(getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow runs the same back flow. The superclass result is still returned, so
            // it decides whether the event counts as handled.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getExtrasData() {
        // Each cast is wrapped, so a missing key or wrong type for buy or reserve leaves the field
        // null instead of throwing.
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {
        }

        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {
        }

        // String keys are read only when present, so absent ones keep their empty-string defaults.
        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }

        if (dataExtras.containsKey("card_number")) {
            mCardNumber = dataExtras.getString("card_number");
        }

        if (dataExtras.containsKey("segurity_code")) {
            mSecurityCodeNumber = dataExtras.getString("segurity_code");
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
    }


}
