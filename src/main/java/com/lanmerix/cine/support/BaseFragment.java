/*
 * Base class for the payment-flow fragments that supplies shared UI helpers: themed confirmation
 * and error dialogs, styled toasts, keyboard hiding, text spans, and navigation out of the current
 * payment step. The single myDialog field holds the most recently shown alert so dismissAlert can
 * close it, and each showAlert call overwrites it. The error helpers pair a toast with navigation.
 * showToasError goes back to PaymentSelectMethodFragment inside containerPayment.
 * showToasWithoutConnection rebuilds the BuyDetailActivity extras from the Compra, or restarts
 * MainActivity on a cleared task when the purchase or configuration is missing.
 */
package com.lanmerix.cine.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.PaymentSelectMethodFragment;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.FontSpan;

public abstract class BaseFragment extends Fragment {

    /**
     * Assigned only in returnSelectMethod, from the application object, to log the e-commerce
     * event.
     */
    private CinexoCorpActivity mCinexoCorpActivity;
    /**
     * Fixed label sent with the e-commerce event each time the flow returns to method selection.
     */
    private final String TAG_TRANSITIONS = "Payment a SeletMethod";
    /**
     * Latest alert created by any showAlert method; dismissAlert closes it and sets it back to
     * null.
     */
    private Dialog myDialog;

    /**
     * Shows a non-cancelable confirmation dialog and returns it already visible. Cancel only
     * dismisses it. OK dismisses it and then navigates back to payment method selection, carrying
     * the given purchase and reservation.
     */
    public Dialog showAlertBack(Activity context, final Compra mSell, final Reservation reservation) {
        myDialog = new Dialog(context, R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_back_pressed_payment);
        myDialog.setCancelable(false);
        CustomButton btOk = myDialog.findViewById(R.id.btOk);
        CustomButton btCancel = myDialog.findViewById(R.id.btCancel);

        // Both button colors are picked by contrast against the background of the current light or
        // dark theme.
        btCancel.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));
        btOk.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));

        // A transparent window background leaves only the layout's own drawing visible instead of
        // the default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        // The buttons close their own dialog, even after a later alert has replaced myDialog.
        final Dialog dialog = myDialog;
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnSelectMethod(mSell, reservation);
            }
        });

        return myDialog;
    }

    /**
     * Same dialog, but the caller supplies the OK behaviour; nothing here dismisses the dialog on
     * OK, so the listener must do it, for example through dismissAlert.
     */
    public Dialog showAlertBack(Activity context, View.OnClickListener onClickListener) {
        myDialog = new Dialog(context, R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_back_pressed_payment);
        myDialog.setCancelable(false);
        CustomButton btOk = myDialog.findViewById(R.id.btOk);
        CustomButton btCancel = myDialog.findViewById(R.id.btCancel);

        btCancel.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));
        btOk.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        final Dialog dialog = myDialog;
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btOk.setOnClickListener(onClickListener);

        return myDialog;
    }

    /**
     * Both buttons take caller-supplied listeners, so neither button closes the dialog unless its
     * listener does; the back key and outside taps cannot close it either, because it is
     * non-cancelable.
     */
    public Dialog showAlertBack(Activity context, View.OnClickListener onClickListenerOk, View.OnClickListener onClickListenerCancel) {
        myDialog = new Dialog(context, R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_back_pressed_payment);
        myDialog.setCancelable(false);
        CustomButton btOk = myDialog.findViewById(R.id.btOk);
        CustomButton btCancel = myDialog.findViewById(R.id.btCancel);

        btCancel.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));
        btOk.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        btCancel.setOnClickListener(onClickListenerCancel);
        btOk.setOnClickListener(onClickListenerOk);

        return myDialog;
    }

    /**
     * Single-button error dialog built from the card-error layout; it stays open until the
     * supplied OK listener dismisses it.
     */
    public Dialog showAlertCard(Activity context, View.OnClickListener onClickListener) {
        myDialog = new Dialog(context, R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_error_card);
        myDialog.setCancelable(false);
        CustomButton btOk = myDialog.findViewById(R.id.btOk);

        btOk.setTextColor(AttrsUtils.getContrastColor(context.getBaseContext(), ApplicationData.getThemeDark(context.getBaseContext())));

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

        btOk.setOnClickListener(onClickListener);

        return myDialog;
    }

    /**
     * The toast is shown and the fragment is replaced at once; the navigation does not wait for
     * the toast to finish.
     */
    public void showToasError(Context context, final Compra mSell, final Reservation reservation) {
        showToas(context, R.string.error_response_service_MP);
        returnSelectMethod(mSell, reservation);
    }

    public void showToasWithoutConnection(Context context, final Compra mSell, final ComplexConfiguration mComplexConfiguration) {
        showToas(context, R.string.msg_sin_conexion_largo);
        returnBuyDetails(context, mSell, mComplexConfiguration);
    }

    /**
     * Needs both a purchase and a complex configuration to rebuild the buy-detail screen; if
     * either is null, it falls back to the main screen instead.
     */
    public void returnBuyDetails(Context context, Compra mSell, ComplexConfiguration mComplexConfiguration) {
        if ((mComplexConfiguration != null) && (mSell != null)) {
            Intent mainIntent = new Intent(context, BuyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("buy", mSell);
            bundle.putInt("cant_entradas", mSell.cantidadTotalEntradas());
            bundle.putStringArrayList("cant_entradas_array", mSell.getArrayCantidadTarifas());
            bundle.putStringArrayList("tarifas", mSell.getArrayTarifas());
            bundle.putString("butacas_elegidas", mSell.getArrayButacas());
            // Totals and ids are sent as strings built with String.valueOf, while the ticket
            // count, the film code and the discount keep their numeric types.
            bundle.putString("total_monto_entradas", String.valueOf(mSell.getTotal()));
            bundle.putString("id_funcion", String.valueOf(mSell.getCodigoFuncion()));
            bundle.putString("email_comprador", mSell.getEmail());
            bundle.putString("titulo_pagar", mSell.getTituloPelicula());
            bundle.putString("fecha_pagar", mSell.getFechaHora());
            bundle.putInt("cod_pelicula", mSell.getCodigoPelicula());
            bundle.putString("complejo_id", String.valueOf(mSell.getIdComplejo()));
            bundle.putString("array_combos_id", mSell.getArrayCombos());
            bundle.putString("array_combos_cantidades", mSell.getArrayCantidadCombos());
            bundle.putString("array_combos_preferencias",mSell.getJsonArrayPreferenciasCombos());
            bundle.putString("total_candy", String.valueOf(mSell.getTotalCandy()));
            bundle.putStringArrayList("promociones_ARRAY", mSell.getArrayPromociones());
            bundle.putStringArrayList("promociones", mSell.getJsonPromociones());
            bundle.putStringArrayList("cupones", mSell.getJsonCoupones());
            bundle.putDouble("descuento", mSell.getDescuentoTotal());
            // The configuration goes as a direct intent extra, and putExtras then merges the
            // bundle in beside it.
            mainIntent.putExtra("complex_configuration", mComplexConfiguration);
            mainIntent.putExtras(bundle);
            startActivity(mainIntent);
        } else {
            returnToMain(context);
        }
    }

    private void returnToMain(Context context) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing activity stack, so Back cannot
        // return to the payment screens.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /**
     * The message is resolved and the toast is created through the fragment's own context, while
     * the context argument supplies the font asset and the text colour.
     */
    public void showToas(Context context, int string) {
        Toast toast = Toast.makeText(getContext(), getString(string), Toast.LENGTH_LONG);
        // Customizes the toast's default view; getView returns null for text toasts on newer
        // Android versions, which then show the plain message.
        View view = toast.getView();
        if (view == null) {
            toast.show();
            return;
        }
        view.setBackgroundResource(R.drawable.background_toast);

        float opacity = Float.parseFloat("0.7");
        // Alpha 0.7 fades the whole toast view, text included, to 70% opacity.
        view.setAlpha(opacity);

        // android.R.id.message is the TextView inside the platform's default toast layout.
        TextView text = view.findViewById(android.R.id.message);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf");
        text.setTypeface(font);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(14f);
        text.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        toast.show();
    }

    /**
     * Does nothing when no view has focus; the fragment must be attached, because getActivity is
     * dereferenced directly.
     */
    public void closeKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public void dismissAlert(){
        if (myDialog!=null)myDialog.dismiss();
        myDialog = null;
    }

    /**
     * Logs the e-commerce event, then replaces whatever is in containerPayment with a new
     * PaymentSelectMethodFragment. The new fragment receives the purchase, the reservation and the
     * complex configuration copied from this fragment's own arguments, so this fragment must have
     * arguments. The transaction is added to the back stack, so Back returns here.
     */
    public void returnSelectMethod(Compra mSell, Reservation reservation){
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS);

        Fragment fragment = new PaymentSelectMethodFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("buy", mSell);
        bundle.putSerializable("reserve", reservation);
        bundle.putParcelable("complex_configuration", getArguments().getParcelable("complex_configuration"));
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, fragment).addToBackStack(null).commit();
    }

    public SpannableString getSpannedItalicAndBold(int stringResource) {
        SpannableString spannedString = new SpannableString(
                this.getString(stringResource));
        // Bold and italic spans both cover the full string, from 0 to its length, so the whole
        // text is bold italic.
        spannedString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                this.getString(stringResource)
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0,
                this.getString(stringResource)
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannedString;
    }

    /**
     * Wraps the error text in a FontSpan over its whole length so it uses the app's asset font; an
     * empty text gets a zero-length span.
     */
    public SpannableString setFieldError(Context context, String textError) {
        SpannableString spaniable = new SpannableString(textError);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf");
        spaniable.setSpan(new FontSpan(font), 0, spaniable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spaniable;
    }
}
