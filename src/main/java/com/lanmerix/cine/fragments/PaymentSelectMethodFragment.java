/*
 * First step of a payment: shows the amount of the Reservation passed under the argument key
 * "reserve" and lets the user choose a debit or credit card. onCreateView reads the arguments, and
 * onActivityCreated colours the host activity's toolbar and title according to the reservation's
 * payment gateway and wires up the two card frames. A tap writes "select" into the same argument
 * Bundle. It then replaces containerPayment with the CardDetailsFragment from the decidir package
 * for the decidir gateway, or from the mp package for any other value, and adds that step to the
 * back stack.
 */
package com.lanmerix.cine.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.decidir.CardDetailsFragment;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PaymentSelectMethodFragment extends Fragment implements OnBackPressedListener {

    private Context mContext;
    private final String TAG = PaymentSelectMethodFragment.class.getSimpleName();
    private Toolbar mToolbar;
    private CustomTextViewBold titleToolbar;
    private CustomTextViewBold tvBuyAmount;
    private FrameLayout mFrameDebitCard;
    private FrameLayout mframeCreditCard;
    /**
     * Pattern "#0.00" gives two decimals and at least one integer digit. For example, 250 becomes
     * "250.00" and 0.5 becomes "0.50", with the decimal separator of the default locale. The
     * format is created only in onActivityCreated.
     */
    private NumberFormat formatDouble = null;
    /**
     * This is the fragment's own arguments Bundle. The click handlers write into it, and the same
     * object becomes the next fragment's arguments.
     */
    private Bundle dataExtras;
    private LinearLayout rlTitle;
    private Reservation mReservation;


    public PaymentSelectMethodFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        View rootView;

        if (ApplicationData.getThemeDark(mContext)) {
            rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.fragment_select_method_payment, container, false);
        } else {
            rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.fragment_select_method_payment, container, false);
        }

        // Without arguments, dataExtras and mReservation both stay null.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        formatDouble = new DecimalFormat("#0.00");

        // The toolbar, title, title row and amount views are looked up in the activity, not in
        // this fragment's layout, so the host layout must contain them.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setVisibility(View.INVISIBLE);

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.VISIBLE);

        // The position of default in a Java switch does not matter. The decidir value gets its own
        // colours, and every other gateway value gets the blue_MP styling.
        switch (EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago())) {
            default:
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_MP));
                rlTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_title_mp));
                break;
            case decidir:
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.decidir));
                rlTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_title_decidir));
                break;
        }
        mFrameDebitCard = getView().findViewById(R.id.frame_debitCard);
        mframeCreditCard = getView().findViewById(R.id.frame_creditCard);

        tvBuyAmount = getActivity().findViewById(R.id.tv_buy_amount);
        // For example, a transaction amount of 1234.5 is shown as "$ 1234.50".
        tvBuyAmount.setText("$ "+formatDouble.format(mReservation.getTransactionAmount()));

        mFrameDebitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap overwrites "select", so only the last choice reaches the card details
                // screen.
                dataExtras.putString("select", "debit_card");
                goToCardDetails();
            }
        });

        mframeCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataExtras.putString("select", "credit_card");
                goToCardDetails();
            }
        });
    }

    /**
     * Debe armar los datos para ir a la pantalla de los detalles de la tarjeta
     * @Fragmento CardDetailsFragment
     */
    private void goToCardDetails(){
        switch (EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago())){
            default:
                com.lanmerix.cine.fragments.mp.CardDetailsFragment cardDetailsFragmentMP = new com.lanmerix.cine.fragments.mp.CardDetailsFragment();
                //Instancia el fragment y envia los datos
                dataExtras.putSerializable("reserve", mReservation);
                cardDetailsFragmentMP.setArguments(dataExtras);

                // addToBackStack(null) lets the back button return from the card details to this
                // selection.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, cardDetailsFragmentMP).addToBackStack(null).commit();

                break;
            case decidir:
                CardDetailsFragment cardDetailsFragment = new CardDetailsFragment();
                //Instancia el fragment y envia los datos
                dataExtras.putSerializable("reserve", mReservation);
                cardDetailsFragment.setArguments(dataExtras);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, cardDetailsFragment).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button is consumed without any action, so the superclass never handles it.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getExtrasData() {
        // Any exception from reading or casting the value is swallowed, which leaves mReservation
        // null.
        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception ignored){}
    }

    @Override
    public void onBackPressed() {
        // Back presses routed to this fragment are passed straight to the host activity's own back
        // handling.
        getActivity().onBackPressed();
    }
}
