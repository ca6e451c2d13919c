/*
 * Runs a card-entry step of a payment flow: four text fields (card number, expiry as MM/YY,
 * security code, holder name) each copy their input onto a card preview and into CharSequence
 * fields. The continue button runs validateData and, on success, adds those values to the incoming
 * arguments Bundle and replaces this fragment with CardIdentificationFragment. onCreateView
 * inflates the themed layout and reads the arguments, then onActivityCreated styles the host
 * toolbar and calls setupInit. setupInit binds every view before attaching the watchers, because
 * the watchers and hideDetails write to those views. Back navigation either shows a confirmation
 * alert or returns straight to method selection, depending on isErrorCard.
 */
package com.lanmerix.cine.fragments.decidir;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

public class CardDetailsFragment extends BaseFragment implements OnBackPressedListener, View.OnTouchListener {

    private final String TAG = CardDetailsFragment.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private Toolbar mToolbar;
    private CustomTextViewBold rlTitleToolbar;
    private LinearLayout rlTitle;
    private SwipeRefreshLayout swipeRefreshData;

    //Inicio de variables Front Card
    private MaterialCardView cvFrontCard;
    /**
     * Views on the card preview; the watchers write the typed values here, and hideDetails and
     * setTextColorFrondCard restyle them.
     */
    private CustomTextView tvCardName, tvCardNumber, tvCardExpires, tvCardCVV, tvCardEntityName, tvCvvText, tvDateText;
    private ImageView ivCardLogo;

    //Inicio de variables Form Card
    private CustomEditText etCardNumber, etCardExpire, etName, etCVV,etIssuer;
    private CustomTextInputLayout tiCardNumber, tiCardExpire, tiName, tiCVV,tiIssuer;
    private MaterialButton mButtonConinue;

    private LinearLayout layoutIssuer;
    /**
     * Latest raw text of each field, set on every edit. They start empty so that validateData's
     * length checks and the String.valueOf calls in goToIdentificationPayer work before a field is
     * ever edited.
     */
    private CharSequence numberCard = "";
    /**
     * month holds the first two characters of the expiry text and year holds what follows the
     * slash at index 2, e.g. "08/27" gives month "08" and year "27".
     */
    private CharSequence dateExpires = "", month = "", year = "";
    private CharSequence binCard = "";
    private CharSequence codeSecurity = "";
    private CharSequence namePayer = "";
    private CharSequence issuerEntity = "";

    private Bundle dataExtras;
    private Compra mSell;
    private String mSelectMethod;
    private Reservation mReservation;

    /**
     * Mask length for the preview number, reset on every edit by setupLengthCardNumber: 16, 18 or
     * 19 when the input has exactly that length, otherwise 15.
     */
    private int MAX_LENTGH_CARD_NUMBER = 15;
    /**
     * Last security code length seen as 3 or 4; it decides which placeholder the preview shows
     * when the field is emptied.
     */
    private int MAX_LENTGH_SECURITY_CODE = 3;

    /**
     * Picks the back path in onBackPressed: false shows the confirmation alert, true returns to
     * method selection directly.
     */
    private boolean isErrorCard = false;

    /**
     * Both branches inflate the same layout; only the ContextThemeWrapper differs, so theme
     * attributes in the layout resolve against DarkTheme or LightTheme as chosen by
     * ApplicationData.getThemeDark.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = null;
        mContext = getActivity().getApplicationContext();
        if(ApplicationData.getThemeDark(mContext)){
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            view = localInflater.inflate(R.layout.fragment_payment_card_details, container, false);
        }else{
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.LightTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            view = localInflater.inflate(R.layout.fragment_payment_card_details, container, false);
        }

        // Without arguments dataExtras stays null and mSell, mReservation and mSelectMethod stay
        // unset.
        if(getArguments() != null){
            dataExtras = getArguments();
            getExtrasData();
        }

        return view;
    }

    /**
     * The toolbar, its title and rl_title are in the host activity's layout, so they are found
     * through getActivity() rather than this fragment's view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity().getApplicationContext();

        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.decidir));
        rlTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setVisibility(View.VISIBLE);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_details));

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        // Pull distance in pixels that the swipe gesture needs before it triggers a refresh.
        swipeRefreshData.setDistanceToTriggerSync(300);

        setupInit();
    }

    /**
     * The guard skips all binding when the view or activity is gone. The final hideDetails call
     * puts the preview in its neutral grey state before any input.
     */
    private void setupInit(){
        if (getView() != null && getActivity() != null && isAdded()) {

            //INICIO Front Card de la tarjeta
            cvFrontCard = getView().findViewById(R.id.front_card);
            ivCardLogo = getView().findViewById(R.id.card_logo);
            tvCardEntityName = getView().findViewById(R.id.card_entity_name);
            tvCardNumber = getView().findViewById(R.id.card_number);
            tvCardExpires = getView().findViewById(R.id.card_expire);
            tvCvvText = getView().findViewById(R.id.cvv);
            tvDateText = getView().findViewById(R.id.tvDateText);
            tvCardCVV = getView().findViewById(R.id.card_cvv);
            tvCardName = getView().findViewById(R.id.card_name);
            //Termino Front Card de la tarjeta

            layoutIssuer = getView().findViewById(R.id.ll_issuer);

            //Número de la tarjeta
            tiCardNumber = getView().findViewById(R.id.ti_card_number);
            etCardNumber = getView().findViewById(R.id.et_card_number);
            etCardNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiCardNumber.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    numberCard = charSequence;
                    // Run before the mask is built so the preview uses the mask length for the
                    // current input, e.g. the 16th digit switches the mask from 15 to 16.
                    setupLengthCardNumber(charSequence);
                    // The BIN is the first six characters, taken again on every edit that leaves
                    // at least six, so a pasted or corrected number gives its own BIN.
                    if ((charSequence.length() >= 6)) {
                        binCard = charSequence.subSequence(0, 6);
                    }
                    // Under six characters the preview goes back to neutral: issuer row, logo and
                    // entity name hidden, grey background, white text.
                    if (charSequence.length() < 6) {
                        hideDetails();
                    }

                    tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, String.valueOf(numberCard)));
                    tiCardNumber.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // afterTextChanged runs after onTextChanged, which has just cleared the error,
                    // so the empty-field error set here stays visible.
                    if (editable == null || editable.length()==0){
                        numberCard = "";
                        tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, ""));
                        tiCardNumber.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_number)));
                    }
                }
            });

            //Fecha de Expiración

            tiCardExpire = getView().findViewById(R.id.ti_expire);
            etCardExpire = getView().findViewById(R.id.et_expire);
            etCardExpire.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiCardExpire.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    dateExpires = charSequence;
                    // Typing the second month digit inserts the slash: "1" then "2" gives "12/".
                    // The append fires this watcher again, nested, with a length of 3.
                    if ((charSequence.length() == 2 && before == 0)) {
                        etCardExpire.append("/");
                    }

                    // A length of 2 after a one-character deletion means the slash was just
                    // erased, so the second month digit is removed too: backspace on "12/" leaves
                    // "1".
                    if ((charSequence.length() == 2 && before == 1)) {
                        etCardExpire.getText().delete(charSequence.length() - 1, charSequence.length());
                    }

                    // An edit at index 2 or lower counts as a month edit, and month is cut to two
                    // characters once the slash exists. A later edit sets year from index 3 on,
                    // e.g. "12/2" then "5" gives year "25".
                    if (start <= 2) {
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
                    // Length 5 ("MM/YY") is complete and closes the keyboard. Length 3 ("MM/")
                    // clears year and shows the date error, so the error appears right after the
                    // slash is added and clears when the next year digit is typed. Length 0 clears
                    // month.
                    if (editable.length() == 5) {
                        closeKeyboard();
                    } else if (editable.length() == 3) {
                        year = "";
                        tvCardExpires.setText(getString(R.string.date_dafault));
                        tiCardExpire.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_expires_date)));
                    } else if (editable.length() == 0) {
                        month = "";
                        tvCardExpires.setText(getString(R.string.date_dafault));
                        tiCardExpire.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_expires_date)));
                    }
                }
            });

            //Código de Seguridad
            tiCVV = getView().findViewById(R.id.ti_cvv);
            etCVV = getView().findViewById(R.id.et_cvv);
            etCVV.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiCVV.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    codeSecurity = charSequence;
                    // The length is recorded only when it reaches 3 or 4. Typing four digits and
                    // then clearing the field keeps the value 4, so the second placeholder is
                    // shown.
                    setupLengthSecurityCode(charSequence);
                    tvCardCVV.setText(String.valueOf(codeSecurity));
                    tiCVV.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable == null || editable.length()==0) {
                        codeSecurity = "";
                        if(MAX_LENTGH_SECURITY_CODE == 3){
                            tvCardCVV.setText(getString(R.string.security_code_default_pather));
                        }else{
                            tvCardCVV.setText(getString(R.string.security_code_default_pather_2));
                        }
                        tiCVV.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_security_code)));
                    }
                }
            });

            //Nombre del tarjetahabiente
            tiName = getView().findViewById(R.id.ti_name);
            etName = getView().findViewById(R.id.et_name);
            // Mirrors the holder name as typed; it is upper-cased only when passed on in
            // goToIdentificationPayer.
            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tiName.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    namePayer = charSequence;
                    tvCardName.setText(String.valueOf(namePayer));
                    tiName.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable == null || editable.length() == 0) {
                        namePayer = "";
                        tvCardName.setText(getString(R.string.name_and_surname));
                        tiName.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_name)));
                    }
                }
            });

            // closeKeyboard runs before validation, so the keyboard is hidden even when
            // validateData fails and moves focus to a field.
            mButtonConinue =  getView().findViewById(R.id.btn_confirmPayment);
            mButtonConinue.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    closeKeyboard();
                    if(validateData()){
                        goToIdentificationPayer();
                    }
                }
            });

            // Attaches the move_right animation to the card preview view.
            final Animation myAnimation = AnimationUtils.loadAnimation(mContext, R.anim.move_right);
            cvFrontCard.setAnimation(myAnimation);
            hideDetails();
        }
    }

    /**
     * For the four input fields, stops the parent from intercepting touches from the first event
     * until ACTION_UP, so scrolling inside a field is not taken by an enclosing container.
     * ACTION_MASK strips the pointer-index bits from the action. Returning false leaves the event
     * to the field's own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.et_card_number:
            case R.id.et_name:
            case R.id.et_expire:
            case R.id.et_cvv:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Lengths other than 3 or 4 keep the previous value. Each call sets a fresh filter array with
     * a single 4-character cap on the field.
     */
    private void setupLengthSecurityCode(CharSequence charSequence){
        if(charSequence.length() == 3){
            MAX_LENTGH_SECURITY_CODE = 3;
        }else if(charSequence.length() == 4){
            MAX_LENTGH_SECURITY_CODE = 4;
        }
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(4);
        etCVV.setFilters(filters);
    }

    /**
     * Any length other than 16, 18 or 19 maps to 15, e.g. 17 digits or a partial 8 gives a
     * 15-digit mask. The field is capped at 19 characters on every edit.
     */
    private void setupLengthCardNumber(CharSequence charSequence){
        if(charSequence.length() == 16){
            MAX_LENTGH_CARD_NUMBER  = 16;
        }else if(charSequence.length() == 18){
            MAX_LENTGH_CARD_NUMBER = 18;
        }else if(charSequence.length() == 19){
            MAX_LENTGH_CARD_NUMBER = 19;
        }else{
            MAX_LENTGH_CARD_NUMBER = 15;
        }
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(19);
        etCardNumber.setFilters(filters);
    }

    /**
     * Writes into the same Bundle received as arguments, so its "buy", "reserve" and "select"
     * entries go on to the next fragment with the card data. The key strings must match what the
     * receiver reads. Adding to the back stack lets back return to this form.
     */
    private void goToIdentificationPayer(){
        Fragment fragment = new CardIdentificationFragment();
        dataExtras.putString("card_number", String.valueOf(numberCard));
        dataExtras.putString("expires_date", String.valueOf(dateExpires));
        dataExtras.putString("segurity_code", String.valueOf(codeSecurity));
        dataExtras.putString("expires_month", String.valueOf(month));
        dataExtras.putString("expires_year", String.valueOf(year));
        dataExtras.putString("bin_card", String.valueOf(binCard));
        dataExtras.putString("payer_name", String.valueOf(namePayer).toUpperCase());

        fragment.setArguments(dataExtras);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment,fragment).addToBackStack(CardDetailsFragment.class.getSimpleName()).commit();
    }

    /**
     * Checks fields in a fixed order: number, month, year, name, security code. At the first
     * failure it focuses that field, sets its error and returns false. The number must have 15 to
     * 19 characters, the month 1 to 12, the two-digit year 1 to 98, and the code 3 or 4
     * characters. If the month or year does not parse as a number, it returns false with no error
     * message. Example: "13/25" fails at the month and "05/00" fails at the year.
     */
    private boolean validateData(){
        if(numberCard == null || numberCard.length() == 0){
            etCardNumber.requestFocus();
            tiCardNumber.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_number)));
            return false;
        }else{
            if(numberCard.length() < 15 || numberCard.length() > 19){
                etCardNumber.requestFocus();
                tiCardNumber.setError(setFieldError(mContext, mContext.getString(R.string.card_number_length)));
                return false;
            }
        }

        if(month == null || month.length() == 0){
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_expires_date)));
            return false;
        }else{
            int valueMonth = 0;
            try{
                valueMonth = Integer.valueOf(String.valueOf(month));
            }catch(NumberFormatException nfe){
                return false;
            }

            if(valueMonth < 1 || valueMonth > 12){
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(mContext, mContext.getString(R.string.empty_month_expires_date)));
                return false;
            }
        }

        if(year == null || year.length() == 0){
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_expires_date)));
            return false;
        }else{
            int valueYear = 0;
            try{
                valueYear = Integer.valueOf(String.valueOf(year));
            }catch(NumberFormatException nfe){
                return false;
            }

            if(valueYear <= 0 || valueYear >= 99){
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(mContext, mContext.getString(R.string.empty_year_expires_date)));
                return false;
            }
        }

        if(namePayer == null || namePayer.length() == 0){
            etName.requestFocus();
            tiName.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_name)));
            return false;
        }

        if(codeSecurity == null || codeSecurity.length() == 0){
            etCVV.requestFocus();
            tiCVV.setError(setFieldError(mContext, mContext.getString(R.string.empty_card_security_code)));
            return false;
        }else{
            if(codeSecurity.length() < 3 || codeSecurity.length() > 4){
                etCVV.requestFocus();
                tiCVV.setError(setFieldError(mContext, mContext.getString(R.string.security_code_length)));
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a rounded shape whose corner radius comes from R.dimen.spacing_middle, uses colorCard
     * for both tint and shadow, and sets it as the card's background. invalidate then makes the
     * card redraw with it.
     */
    private void setupStyleFronCard(int colorCard){
        float corner = getContext().getResources().getDimension(R.dimen.spacing_middle);
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(new ShapeAppearanceModel.Builder().setAllCornerSizes(corner).build());
        materialShapeDrawable.setElevation(3f);
        materialShapeDrawable.setShadowColor(colorCard);
        materialShapeDrawable.setTint(colorCard);
        cvFrontCard.setBackground(materialShapeDrawable);
        cvFrontCard.invalidate();
    }

    /**
     * Resets the preview to its neutral look; used at start-up and whenever the card number has
     * fewer than six characters.
     */
    private void hideDetails() {
        layoutIssuer.setVisibility(View.GONE);
        ivCardLogo.setVisibility(View.GONE);
        tvCardEntityName.setVisibility(View.GONE);
        setupStyleFronCard(ContextCompat.getColor(mContext, R.color.dark_ligth_grey_MP));
        setTextColorFrondCard(Color.WHITE);
        tvCvvText.setText(R.string.security_code_default);
    }

    /**
     * The view is enabled only while it is refreshing, so the pull gesture cannot start a refresh
     * the rest of the time.
     */
    private void showSwipeRefresh(boolean active){
        if (active) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed before either path leaves this form.
        closeKeyboard();
        if(!isErrorCard){
            showAlertBack(getActivity(), mSell, mReservation);
        }else{
            returnSelectMethod(mSell, mReservation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home arrow takes the same path as the back button. The super result is still
        // returned, so the event is not reported as consumed here.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Value texts take textColor. The CVV and date labels take a lighter grey only when textColor
     * is exactly white, and a near-black grey for any other color.
     */
    private void setTextColorFrondCard(int textColor){
        tvCardEntityName.setTextColor(textColor);
        tvCardNumber.setTextColor(textColor);
        tvCardCVV.setTextColor(textColor);
        tvCardExpires.setTextColor(textColor);
        tvCardName.setTextColor(textColor);
        if(textColor == Color.WHITE){
            int colorLight = ContextCompat.getColor(mContext, R.color.md_grey_100);
            tvCvvText.setTextColor(colorLight);
            tvDateText.setTextColor(colorLight);
        }else{
            int colorDark = ContextCompat.getColor(mContext, R.color.md_grey_900);
            tvCvvText.setTextColor(colorDark);
            tvDateText.setTextColor(colorDark);

        }
    }

    /**
     * Computes darkness from the standard luma weights. For example, white gives 0 and returns
     * BLACK; pure red gives 1 - 0.299 = 0.701 and returns WHITE; yellow gives about 0.114 and
     * returns BLACK.
     */
    public static int getContrastColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.3 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Each cast is wrapped in its own try, so a missing or wrong-typed entry leaves just that
     * field null without stopping the others. mSelectMethod is read only when the "select" key
     * exists.
     */
    private void getExtrasData(){
        try{
            mSell = (Compra) dataExtras.getSerializable("buy");
        }catch(Exception e){}

        try{
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        }catch (Exception e){}

        if(dataExtras.containsKey("select")){
            mSelectMethod = dataExtras.getString("select");
        }
    }
}
