/*
 * Shows one combo or candy item so the user can pick how many units to buy and choose preferences
 * for each product unit inside it, then hands the item back. The caller must call setData before
 * the view is built, and setBuyOnlyCandy when the result should go to an ICandyOnlySell listener
 * instead of the hosting VentaActivity. onActivityCreated builds the screen through setupUI, which
 * fills the header, adds a unit and lays out the preference buttons; tapping a button records the
 * choice on its Product and adds a removable chip. Accept checks the preferences of every product
 * before returning the item, while cancel and back clear the item's selection and return it.
 */
package com.lanmerix.cine.fragments.candy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CandyPreferenceFragment extends Fragment implements OnBackPressedListener {
    private View view;
    private View viewParent;
    private LinearLayout llTitlePreference;
    private TextView tvError;

    private TextView tvName; // Nombre del Combo o Candy
    private TextView tvPrice; // Precio del Combo o Candy
    private TextView tvTotal; // Precio total

    private View backgroundProduct;
    private ImageView ivProduct; // Imagen del Product
    private CustomEditText etQuantity; // Cantidad Total
    private ImageButton btnIncrease;
    private ImageButton btnDecrease;
    private CustomMaterialButton btnAccept; // Boton Aceptar
    private CustomMaterialButton btnCancel; // Boton Cancelar

    private FlexboxLayout flPreferenceSelect;

    /**
     * Purchase and item supplied by setData; the item is changed in place (selected quantity,
     * selected products) and then passed back to the caller.
     */
    private Compra sell;
    private Item item;

    private CinexoCorpActivity mCinexoCorpActivity;
    private MemoryBoss mMemoryBoss;
    /**
     * Products read from item.getProducts() when setData runs; if null or empty, no preference
     * rows are built.
     */
    private ArrayList<Product> listProduct;
    /**
     * Created in setupUI with the pattern #0.00, so it stays null until then; onQuantityChange
     * only runs after that point.
     */
    private NumberFormat formatDouble = null;
    private Context mContext;
    private Activity activity;

    private final String TAG = "VentaPreferenciaCombo";
    private final String TAG_TRANSITIONS = "VentaPreferenciaCombo a VentaCandy";

    LayoutInflater inflater;

    /**
     * Must run before the view is created, because setupUI reads item without a null check.
     */
    public void setData(Compra sell, Item item) {
        this.sell = sell;
        this.item = item;
        this.listProduct = item.getProducts();
    }

    private ICandyOnlySell mListenerCandy;
    /**
     * Chooses where accept and cancel send the result: true goes to mListenerCandy, false casts
     * the host activity to VentaActivity.
     */
    private boolean onlyCandy = false;

    public void setBuyOnlyCandy(ICandyOnlySell listenerCandy) {
        this.mListenerCandy = listenerCandy;
        onlyCandy = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();

        // The theme comes from the stored dark-mode flag; the inflater is cloned with a themed
        // wrapper so only this layout gets that theme.
        if (ApplicationData.getThemeDark(mContext))
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.venta_pref_combo, container, false);
        else
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.venta_pref_combo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        activity = getActivity();

        mMemoryBoss = new MemoryBoss();
        // The callbacks object is registered on the application context and must be unregistered
        // in onDestroyView to keep the pair balanced.
        mMemoryBoss.setContext(mContext);
        // Registered on the application context until the view is destroyed.
        mContext.registerComponentCallbacks(mMemoryBoss);
        // The Application object is cast to CinexoCorpActivity to report combo events: init here,
        // then select on accept or close on cancel.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitCombo();

        // Kept in a field because setupViewPreferences and addPreference inflate product rows and
        // chips from it.
        inflater = LayoutInflater.from(getActivity());

        setupUI();
    }

    private void setupUI() {
        // Stops when the fragment has no view or is detached, since every lookup below goes
        // through getView().
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        llTitlePreference = getView().findViewById(R.id.llTitlePreference);
        viewParent = getView().findViewById(R.id.pref_parent_layout);

        view = getView().findViewById(R.id.view_contenido);
        // Content stays hidden while views are bound and is shown again at the end of this method.
        view.setVisibility(View.GONE);

        tvError = getView().findViewById(R.id.tv_error_carga_datos);

        formatDouble = new DecimalFormat("#0.00");

        backgroundProduct = getView().findViewById(R.id.layout_color);

        ivProduct = getView().findViewById(R.id.img_combo);

        tvName = getView().findViewById(R.id.tv_nombre);
        tvPrice = getView().findViewById(R.id.tv_precio);
        etQuantity = getView().findViewById(R.id.et_cantidad);
        tvTotal = getView().findViewById(R.id.tv_total);

        btnIncrease = getView().findViewById(R.id.fabAdd);
        btnDecrease = getView().findViewById(R.id.fabRemove);

        btnAccept = getView().findViewById(R.id.btn_aceptar);
        btnCancel = getView().findViewById(R.id.btn_cancelar);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAccept();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel();
            }
        });

        if (item.getName() != null && !item.getName().isEmpty())
            tvName.setText(item.getName());
        else
            tvName.setVisibility(View.GONE);

        // If reading or formatting the price throws, the label falls back to $0.00 rather than
        // failing the screen.
        try {
            double price = item.getPrice();
            String value = "$" + formatDouble.format(price);
            tvPrice.setText(value);
        } catch (Exception e) {
            String v = "$" + formatDouble.format(0.00);
            tvPrice.setText(v);
            e.printStackTrace();
        }
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)
                    .into(ivProduct);
        } else {
            Picasso.get().load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)
                    .into(ivProduct);
        }

        backgroundProduct.setBackground(item.getBackground(mContext));

        // Quantity selected
        item.incrementQuantitySelect();
        // Reflects the unit just added, so an item that arrives with 0 selected opens showing 1.
        onQuantityChange();

        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIncreaseClick();
            }
        });

        btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDecreaseClick();
            }
        });


        // Preference buttons are built after the quantity is set, and flPreferenceSelect is only
        // looked up inside that method.
        setupViewPreferences();

        view.setVisibility(View.VISIBLE);
        // Fin del metodo setupUI
    }

    private void setupViewPreferences() {
        if (listProduct == null || listProduct.isEmpty())
            return;

        LinearLayout mLayoutProductos = getView().findViewById(R.id.layout_productos);

        // Preferencias
        int index = -1;
        // Six chip backgrounds, picked by index through getColourPreference, so index 6 wraps back
        // to green.
        int[] listBackground = {
                R.drawable.background_candy_green,
                R.drawable.background_candy_yellow,
                R.drawable.background_candy_purple,
                R.drawable.background_candy_blue,
                R.drawable.background_candy_red,
                R.drawable.background_candy_black};

        for (Product productCandy : this.listProduct) {
            // Products with no preferences get no row at all.
            if (productCandy.getPreferences() != null && !productCandy.getPreferences().isEmpty()) {
                // Recorrer el producto la cantidad de veces
                for (int i = 0; i < productCandy.getQuantity(); i++) {
                    // One row per unit of the product, so a product with quantity 2 gets two rows,
                    // and each row moves to the next colour index.
                    index++;
                    // Creo el contenedor por cada producto
                    LinearLayout llProduct = (LinearLayout) inflater.inflate(R.layout.item_producto, null, false);

                    TextView tvNombreProducto = llProduct.findViewById(R.id.tv_nombre_producto);
                    tvNombreProducto.setText(productCandy.getName());

                    FlexboxLayout fbPreferencia = llProduct.findViewById(R.id.layout_preferencias);

                    mLayoutProductos.addView(llProduct);

                    // Separar los productos que descargan del almacen de los que no
                    boolean withStock = false;
                    // Preferences are reordered so the stock-discounting ones come first, and each
                    // group keeps its original order.
                    boolean withoutStock = false;
                    ArrayList<Preference> list = new ArrayList<>();
                    for (Preference pref : productCandy.getPreferences()) {
                        if (pref.discountStock()) {
                            list.add(pref);
                            withStock = true;
                        }
                    }
                    for (Preference pref : productCandy.getPreferences()) {
                        if (!pref.discountStock()) {
                            list.add(pref);
                            withoutStock = true;
                        }
                    }
                    // When a row mixes both kinds, each stock-discounting preference moves to the
                    // next colour and the others reuse the last one; with index 0 on entry, stock
                    // A gets 1 (yellow), stock B gets 2 (purple) and non-stock C stays on 2
                    // (purple). Without a mix, every button in the row shares the row's colour.
                    boolean both = withStock && withoutStock;

                    for (final Preference pref : list) {
                        if (both && pref.discountStock())
                            index++;
                        LinearLayout llPreference = (LinearLayout) inflater.inflate(R.layout.item_preferencia, null, false);

                        CustomButton button = llPreference.findViewById(R.id.btn_pref);
                        button.setText(pref.getName());

                        // Final so the click listener gives the selected chip the same drawable as
                        // its button.
                        final int drawable = getColourPreference(listBackground, index);

                        // Definir color de la etiqueta
                        button.setBackgroundResource(drawable);

                        fbPreferencia.addView(llPreference);

                        // Seleccion de una preferencia
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addPreference(productCandy, pref, drawable);
                            }
                        });
                    }
                }

            }
        }

        // Looked up only when there are products, which is also the only case in which a
        // preference button, and so addPreference, can be reached.
        flPreferenceSelect = getView().findViewById(R.id.layout_pref_seleciconadas);
        // Fin del metodo setupViewPreferences
    }

    /**
     * Wraps the index by the array length; for example, 8 with six colours gives 2 (purple). An
     * empty array gives R.color.colorPrimary.
     */
    private int getColourPreference(int[] listBackground, int index) {
        int length = listBackground.length;
        if (length > 0) {
            if (index >= length)
                index = index % length;
            if (index < length) {
                try {
                    return listBackground[index];
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    return listBackground[0];
                }
            }
        } else {
            return R.color.colorPrimary;
        }
        return R.color.colorPrimary;
    }

    /**
     * Product.addPreference decides whether the choice is accepted; only then is a chip in the
     * same colour animated into the panel of selected preferences.
     */
    private void addPreference(final Product product, final Preference preference, final int back) {
        if (product.addPreference(preference)) {

            // Preferencia seleccionas
            final LinearLayout itemPref = (LinearLayout) inflater.inflate(R.layout.item_preferencia, null, false);
            CustomButton buttonPref = itemPref.findViewById(R.id.btn_pref);
            // Definir color de la etiqueta
            buttonPref.setText(preference.getName());

            buttonPref.setBackgroundResource(back);

            final Animation flip = AnimationUtils.loadAnimation(getContext(), R.anim.move_left_candy);
            itemPref.startAnimation(flip);

            flPreferenceSelect.addView(itemPref);

            // if: Por primera vez mostramos la informacion seleccionadas
            // else: Nada
            llTitlePreference.setVisibility(View.VISIBLE);
            flPreferenceSelect.setVisibility(View.VISIBLE);
            // Se puede quitar la preferencia seleccionada tocando el boton
            buttonPref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a chip also removes its preference from the product, and the panel
                    // and its title hide again once the last chip is gone.
                    product.removePreference(preference);
                    flPreferenceSelect.removeView(itemPref);
                    if (flPreferenceSelect.getChildCount() < 1) {
                        llTitlePreference.setVisibility(View.GONE);
                        flPreferenceSelect.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    private void onIncreaseClick() {
        item.incrementQuantitySelect();
        onQuantityChange();
    }

    private void onDecreaseClick() {
        // Decrease never goes below 1, and only cancel sets the quantity to 0; increase has no
        // upper bound in this code.
        if (item.getQuantitySelect() > 1) {
            item.decrementQuantitySelect();
            onQuantityChange();
        }
    }

    @SuppressLint("SetTextI18n")
    private void onQuantityChange() {
        String text_total = getResources().getString(R.string.text_combo_total);
        // With 3 units at 12.5 the total is 37.5, shown as the upper-cased total label followed by
        // $37.50.
        double total = item.getQuantitySelect() * item.getPrice();
        String value = formatDouble.format(total);
        tvTotal.setText(text_total.toUpperCase() + " $" + value);
        etQuantity.setText(String.valueOf(item.getQuantitySelect()));
        if (listProduct != null) {
            for (Product product : listProduct) {
                // Each product's total is the selected units times its quantity per item, so 2
                // combos holding 3 of a product give 6.
                product.setQuantityTotal(item.getQuantitySelect() * product.getQuantity());
            }
        }
    }

    private void onClickAccept() {
        boolean validProduct = true;
        ArrayList<Product> notValid = new ArrayList<>();
        // Verificar si personalizo todas las selecciones
        for (Product product : listProduct) {
            // Every product is checked and each failure is collected, so the message can name all
            // of them at once.
            if (!product.validPreference()) {
                validProduct = false;
                notValid.add(product);
            }
        }
        if (validProduct) {
            // Selections are committed to the item only when every product passes.
            item.setProductsSelect(listProduct);
            // Listener
            mCinexoCorpActivity.eventSelectCombo();
            mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS);
            if (onlyCandy) {
                mListenerCandy.onBackCandy(sell, item);
            } else {
                ((VentaActivity) getActivity()).onBackCandy(sell, item);
            }
        } else {
            String text = "";
            if (!notValid.isEmpty()) {
                text = getResources().getString(R.string.text_error_preferencias_completo);
                int index = 0;
                // Appends each failing name after the error text, with commas only between names,
                // giving text followed by " A, B".
                for (Product product : notValid) {
                    text += " " + product.getName();
                    if (index < notValid.size() - 1) {
                        text += ",";
                    }
                    index++;

                }
            } else {
                text = getResources().getString(R.string.text_error_preferencias_incompleto);
            }
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildFragment(text, activity, getView(), mContext)
                    .showFragmentTop();
        }
    }

    /**
     * Enviar el objeto vacio por que cancelo la venta
     */
    private void onClickCancel() {
        if (getActivity() != null) {
            // Clears the quantity and the selected products and calls resetData, so the item goes
            // back through the same route as accept but marked as not chosen.
            item.setQuantitySelect(0);
            item.setProductsSelect(null);
            item.resetData();

            mCinexoCorpActivity.eventCloseCombo();
            if (onlyCandy) {
                mListenerCandy.onBackCandy(sell, item);
            } else {
                ((VentaActivity) getActivity()).onBackCandy(sell, item);
            }
        }
        // Fin del metodo onClickCancel
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like cancel, so leaving this screen always discards the selection.
        onClickCancel();
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterComponentCallbacks(mMemoryBoss);
        super.onDestroyView();
    }

    /**
     * Receives the purchase and item when accept or cancel finishes, in place of
     * VentaActivity.onBackCandy.
     */
    public interface ICandyOnlySell {
        void onBackCandy(Compra compraPage, Item item);
    }
}
