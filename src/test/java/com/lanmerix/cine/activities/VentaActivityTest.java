/*
 * Robolectric tests that drive the ticket and candy purchase screens against a local stub server,
 * from choosing tariffs and seats through the candy store to the intent for the purchase detail,
 * plus login and registration. Each test starts from `setUp`, which starts and resets the server,
 * stores a current complex and user emails, and waits for a full sync. Helpers such as `abrir`,
 * `hastaButacas` and `hastaCandy` build on one another to reach a given screen. Asynchronous work
 * is awaited by polling with `esperar`, which keeps running the main looper until a condition
 * holds or ten seconds pass.
 */
package com.lanmerix.cine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.VentaPrefComboFragment;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.fragments.candy.CandyFragment;
import com.lanmerix.cine.fragments.candy.CategoryFragment;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.server.CineServer;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.views.adapters.SeleciconCombosAdapter;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Runs under Robolectric, so the activities, fragments, dialogs and main looper are simulated in
 * the JVM, and each test starts from state that `setUp` rebuilds.
 */
@RunWith(RobolectricTestRunner.class)
public class VentaActivityTest {

    /**
     * The simulated application context, shared by the stored settings, the sync and the intents
     * that open each activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls a condition with a 10000 ms deadline and fails with "timed out" once it passes; each
     * round runs pending main-looper tasks and yields so that background threads can deliver
     * results.
     */
    static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Waits until the view with this id exists and shows exactly this text, so a screen that is
     * not built yet counts as not matching rather than failing.
     */
    static void esperarTexto(Activity activity, int id, String texto) {
        esperar(() -> activity.findViewById(id) != null && ((TextView) activity.findViewById(id)).getText().toString().equals(texto));
    }

    /**
     * Every test needs a reset server and a synced local copy of its data, so the sync callback
     * must run before the test body starts.
     */
    @Before
    public void setUp() throws Exception {
        CineServer.start();
        CineServer.reset();
        // Registers Picasso's content provider so image loading has a context in the simulated
        // app.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApplicationData.setComplejoActual(context, "{\"id_ultracine\":7,\"nombre\":\"Cine Centro\"}");
        ApplicationData.setRegistrationEmail(context, "ana@example.com");
        ApplicationData.setUserEmail(context, "ana@example.com");
        // A one-element array lets the lambda record that the callback ran, since a local variable
        // it captures must be effectively final.
        boolean[] listo = {false};
        new SyncUtils(context).syncTodo((ok, mensaje) -> listo[0] = true);
        esperar(() -> listo[0]);
    }

    /**
     * Clearing the data property sends later tests back to the default stub data that `datos` may
     * have replaced.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty("cine.server.data");
        CineServer.reset();
    }

    /**
     * Opens the sale for a film and show given by the two extras, and returns only once the tariff
     * list has at least one row, because tariffs load asynchronously.
     */
    private VentaActivity abrir() {
        Intent intent = new Intent(context, VentaActivity.class).putExtra("cod_pelicula", 1).putExtra("cod_funcion", 101);
        VentaActivity activity = Robolectric.buildActivity(VentaActivity.class, intent).setup().get();
        esperar(() -> activity.findViewById(R.id.rv_tarifas) != null && ((RecyclerView) activity.findViewById(R.id.rv_tarifas)).getChildCount() > 0);
        return activity;
    }

    /**
     * Clicks a button inside a row of a list, then runs the main looper so that the click's
     * effects are visible when this returns. The row must already be laid out, or `getChildAt`
     * gives null.
     */
    private static void tocar(Activity activity, int lista, int fila, int boton) {
        ((RecyclerView) activity.findViewById(lista)).getChildAt(fila).findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that pending fragment transactions are committed, then returns the first
     * visible fragment, or null if none is visible.
     */
    private static Fragment visible(VentaActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** The row of a candy list whose name is the given one. */
    private static View fila(View lista, String nombre) {
        // Only rows that are currently laid out are searched, so a name further down than the
        // screen shows is not found and fails with an AssertionError that carries the name.
        esperar(() -> ((RecyclerView) lista).getChildCount() > 0);
        for (int i = 0; i < ((ViewGroup) lista).getChildCount(); i++) {
            View fila = ((ViewGroup) lista).getChildAt(i);
            if (((TextView) fila.findViewById(R.id.tvName)).getText().toString().equals(nombre)) {
                return fila;
            }
        }
        throw new AssertionError(nombre);
    }

    /** One General ticket, then seats B1 and B2 (the second is one too many). */
    private VentaActivity hastaButacas() {
        VentaActivity activity = abrir();
        tocar(activity, R.id.rv_tarifas, 0, R.id.btn_mas);
        activity.findViewById(R.id.btn_comprar).performClick();
        esperarTexto(activity, R.id.tv_butacas_elegidas, "Butacas: 0 de 1");
        GridView grid = activity.findViewById(R.id.gv_butacas);
        // Seats are tapped by their grid position, passed as both position and id.
        grid.performItemClick(null, 19, 19);
        grid.performItemClick(null, 20, 20);
        return activity;
    }

    /**
     * One General ticket costs 1500, so the candy store total starts at $1500.00 when no candy is
     * chosen.
     */
    private VentaActivity hastaCandy() {
        VentaActivity activity = hastaButacas();
        activity.findViewById(R.id.btn_continuar).performClick();
        esperarTexto(activity, R.id.tvBuyTotal, "$1500.00");
        return activity;
    }

    /**
     * Continues from whatever fragment is visible and returns the intent that this started, or
     * null if no activity was started.
     */
    private Intent continuarCandy(VentaActivity activity) {
        visible(activity).getView().findViewById(R.id.rlContinue).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The server answers from a copy of its data with one text replaced. */
    private static void datos(String texto, String reemplazo) throws Exception {
        File datos = File.createTempFile("cine", ".json");
        Files.write(datos.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/cine-data.json")), "UTF-8")
                .replace(texto, reemplazo).getBytes("UTF-8"));
        // The property points the server at the edited copy, and the reset that follows makes it
        // answer from that copy.
        System.setProperty("cine.server.data", datos.getPath());
        CineServer.reset();
    }

    /** What a pull on the candy store does. */
    private static void refrescar(View candy) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(candy.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    /**
     * Two tickets of the first tariff plus one of the second give 2 × 1500 + 1000 = 4000, and the
     * seat counter then asks for all 3 seats.
     */
    @Test
    public void tariffsGiveTheTotal() {
        VentaActivity activity = abrir();
        tocar(activity, R.id.rv_tarifas, 0, R.id.btn_mas);
        tocar(activity, R.id.rv_tarifas, 0, R.id.btn_mas);
        tocar(activity, R.id.rv_tarifas, 1, R.id.btn_mas);
        assertEquals("Total: $4000.00", ((TextView) activity.findViewById(R.id.tv_total_compra)).getText().toString());
        activity.findViewById(R.id.btn_comprar).performClick();
        esperarTexto(activity, R.id.tv_butacas_elegidas, "Butacas: 0 de 3");
    }

    /**
     * Adding a promotion opens a dialog rather than changing the count at once, so the latest
     * dialog is returned for the caller to fill in or confirm.
     */
    private static Dialog promocion(Activity activity, int fila) {
        tocar(activity, R.id.rv_promo_tarifas, fila, R.id.btn_mas);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the dialog's first two inputs with a DNI and a card number and confirms; the result
     * arrives asynchronously.
     */
    private static void validarSocio(Activity activity, String dni, String tarjeta) {
        Dialog dialog = promocion(activity, 0);
        ViewGroup inputs = dialog.findViewById(R.id.lyInputs);
        ((TextInputLayout) inputs.getChildAt(0)).getEditText().setText(dni);
        ((TextInputLayout) inputs.getChildAt(1)).getEditText().setText(tarjeta);
        dialog.findViewById(R.id.tvOk).performClick();
    }

    /**
     * A DNI containing a letter is rejected, so the total is still $0.00 once the refresh ends. A
     * numeric DNI is accepted, adds one ticket for $750.00 and lets the sale go on with 1 seat.
     */
    @Test
    public void partnerPromotionIsCheckedByItsRules() {
        VentaActivity activity = abrir();
        validarSocio(activity, "1234567a", "123456");
        esperar(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_tarifas)).isRefreshing());
        assertEquals("Total: $0.00", ((TextView) activity.findViewById(R.id.tv_total_compra)).getText().toString());
        validarSocio(activity, "30111222", "123456");
        esperarTexto(activity, R.id.tv_total_compra, "Total: $750.00");
        activity.findViewById(R.id.btn_comprar).performClick();
        esperarTexto(activity, R.id.tv_butacas_elegidas, "Butacas: 0 de 1");
    }

    /**
     * The second promotion is tried three ways: confirmed straight from the list, read from a QR
     * image and typed as a code. Each accepted coupon brings the total to $750.00, and the minus
     * button takes it back to $0.00 at once before the next try.
     */
    @Test
    public void ticketCouponFromTheListByCodeAndByQr() throws Exception {
        VentaActivity activity = abrir();
        promocion(activity, 1).findViewById(R.id.tvOk).performClick();
        esperarTexto(activity, R.id.tv_total_compra, "Total: $750.00");
        tocar(activity, R.id.rv_promo_tarifas, 1, R.id.btn_menos);
        assertEquals("Total: $0.00", ((TextView) activity.findViewById(R.id.tv_total_compra)).getText().toString());

        // The scan button needs the camera permission, which is granted here so that the fragment
        // creates its camera source.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        promocion(activity, 1).findViewById(R.id.btScan).performClick();
        // The camera source is a private field of the tariffs fragment, so it is read by
        // reflection and its detector is given a frame directly.
        Field camara = VentaTarifasFragment.class.getDeclaredField("cameraSource");
        camara.setAccessible(true);
        // Builds a 200 × 200 bitmap with a black pixel for each set module of the encoded QR
        // matrix and a white pixel otherwise, which the barcode detector can read as a camera
        // frame.
        BitMatrix qr = new QRCodeWriter().encode("111111", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                bitmap.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
        ((CameraSource) camara.get(visible(activity))).getDetector().receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
        esperarTexto(activity, R.id.tv_total_compra, "Total: $750.00");
        tocar(activity, R.id.rv_promo_tarifas, 1, R.id.btn_menos);

        // The same code is typed by hand after the code button switches the dialog to text entry.
        Dialog dialog = promocion(activity, 1);
        dialog.findViewById(R.id.btCode).performClick();
        ((TextView) dialog.findViewById(R.id.etCode)).setText("111111");
        dialog.findViewById(R.id.tvOk).performClick();
        esperarTexto(activity, R.id.tv_total_compra, "Total: $750.00");
        tocar(activity, R.id.rv_promo_tarifas, 1, R.id.btn_menos);
        promocion(activity, 1).findViewById(R.id.tvOk).performClick();
        esperarTexto(activity, R.id.tv_total_compra, "Total: $750.00");
    }

    /**
     * The coupon's $750.00 carries through seats and candy to the summary screen and to the amount
     * of the reservation, which is compared with a tolerance of 0.001.
     */
    @Test
    public void ticketCouponIsReservedAtTheSummaryTotal() throws InterruptedException {
        VentaActivity activity = abrir();
        promocion(activity, 1).findViewById(R.id.tvOk).performClick();
        esperarTexto(activity, R.id.tv_total_compra, "Total: $750.00");
        activity.findViewById(R.id.btn_comprar).performClick();
        esperarTexto(activity, R.id.tv_butacas_elegidas, "Butacas: 0 de 1");
        ((GridView) activity.findViewById(R.id.gv_butacas)).performItemClick(null, 19, 19);
        activity.findViewById(R.id.btn_continuar).performClick();
        esperarTexto(activity, R.id.tvBuyTotal, "$750.00");
        // The summary activity is built from the intent that the candy store started, so it
        // receives the extras as the app sends them.
        BuyDetailActivity resumen = Robolectric.buildActivity(BuyDetailActivity.class, continuarCandy(activity)).setup().get();
        esperarTexto(resumen, R.id.tv_total, "Total: $ 750.00");
        Reservation reserva = (Reservation) PagoTest.reservar(resumen).getSerializableExtra("reserve");
        assertEquals(750, reserva.getTransactionAmount(), 0.001);
    }

    /**
     * Tapping the same two seats again after `hastaButacas` deselects B1, leaving 0 of 1, then
     * selects B2, so B2 is the only seat sent on, with one selected seat in the purchase and a
     * ticket total of "1500.0".
     */
    @Test
    public void seatsUpToTheTicketsAndOnToTheDetail() {
        VentaActivity activity = hastaButacas();
        assertEquals("Butacas: 1 de 1", ((TextView) activity.findViewById(R.id.tv_butacas_elegidas)).getText().toString());
        GridView grid = activity.findViewById(R.id.gv_butacas);
        grid.performItemClick(null, 19, 19);
        grid.performItemClick(null, 20, 20);
        activity.findViewById(R.id.btn_continuar).performClick();
        esperarTexto(activity, R.id.tvBuyTotal, "$1500.00");
        Intent detalle = continuarCandy(activity);
        assertEquals(BuyDetailActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals("B2", detalle.getStringExtra("butacas_elegidas"));
        assertEquals("1500.0", detalle.getStringExtra("total_monto_entradas"));
        assertEquals(1, ((Compra) detalle.getSerializableExtra("buy")).getButacasSeleccionadas().size());
    }

    /**
     * Adds the couple combo from the Combos category and picks the first preference of each of its
     * first two products. The combo's 3200 added to the 1500 ticket gives $4700.00, and candy
     * alone is "3200.0".
     */
    @Test
    public void candyItemWithPreferencesAddsToTheTotal() {
        VentaActivity activity = hastaCandy();
        View candy = visible(activity).getView();
        candy.findViewById(R.id.fbFilter).performClick();
        fila(candy.findViewById(R.id.rvCategory), "Combos").performClick();
        fila(candy.findViewById(R.id.rvItems), "Combo pareja").findViewById(R.id.btnAdd).performClick();
        View productos = visible(activity).getView().findViewById(R.id.layout_productos);
        ((ViewGroup) productos.findViewById(R.id.layout_preferencias)).getChildAt(0).findViewById(R.id.btn_pref).performClick();
        ((ViewGroup) ((ViewGroup) productos).getChildAt(1).findViewById(R.id.layout_preferencias)).getChildAt(0).findViewById(R.id.btn_pref).performClick();
        visible(activity).getView().findViewById(R.id.btn_aceptar).performClick();
        esperarTexto(activity, R.id.tvBuyTotal, "$4700.00");
        Intent detalle = continuarCandy(activity);
        assertEquals("3200.0", detalle.getStringExtra("total_candy"));
        assertEquals(1, ((Compra) detalle.getSerializableExtra("buy")).getListItemsCandy().get(0).getCompanyId());

        // The same item as kept in storage, now with two of it
        CandyFragment tienda = (CandyFragment) visible(activity);
        // The Gson round trip makes a separate item with the same fields, as a copy read back from
        // storage would be. With quantity 2, the total becomes 1500 + 2 × 3200 = 7900.
        Item guardado = new Gson().fromJson(new Gson().toJson(tienda.getListItemsFilterByCategory(null).get(0)), Item.class);
        guardado.setQuantitySelect(2);
        tienda.updateItem(new ArrayList<>(Collections.singletonList(guardado)));
        esperarTexto(activity, R.id.tvBuyTotal, "$7900.00");
    }

    /**
     * The second child of the store's main list is the category row. The first tap comes right
     * after a data change, before layout, so the store stays shown; the second opens the
     * category's items, and back returns to the store.
     */
    @Test
    public void categoryShowsItsItems() {
        VentaActivity activity = hastaCandy();
        RecyclerView categorias = (RecyclerView) ((RecyclerView) visible(activity).getView().findViewById(R.id.recyclerView)).getChildAt(1);
        // A tap while the list waits for its layout after a change does nothing
        categorias.getAdapter().notifyDataSetChanged();
        categorias.getChildAt(0).performClick();
        assertTrue(visible(activity) instanceof CandyFragment);
        categorias.getChildAt(0).performClick();
        Fragment categoria = visible(activity);
        assertTrue(categoria instanceof CategoryFragment);
        fila(categoria.getView(), "Combo Pareja");
        activity.onBackPressed();
        assertTrue(visible(activity) instanceof CandyFragment);
    }

    /**
     * With online candy sale turned off, continuing from the seats starts the next activity
     * directly. A second continue must send the same tariff list as the first rather than adding
     * the tickets again.
     */
    @Test
    public void continuingAgainFromTheSeatsKeepsOneSetOfTickets() throws Exception {
        datos("\"onlineCandySale\": \"1\"", "\"onlineCandySale\": \"0\"");
        VentaActivity activity = hastaButacas();
        activity.findViewById(R.id.btn_continuar).performClick();
        ArrayList<String> tarifas = new ArrayList<>(shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("tarifas"));
        assertEquals("1", tarifas.get(0));
        activity.findViewById(R.id.btn_continuar).performClick();
        assertEquals(tarifas, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("tarifas"));
    }

    /**
     * Uses the older combo adapter and preferences fragment in a bare activity, with a combo whose
     * price is an empty string, and expects a total of $0.00 in both.
     */
    @Test
    public void olderCandyScreensTakeACombo() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Combo sinPrecio = new Gson().fromJson("{\"id\":111,\"nombre\":\"Combo Pareja\",\"precio\":\"\"}", Combo.class);
        RecyclerView lista = new RecyclerView(activity);
        lista.setLayoutManager(new LinearLayoutManager(activity));
        // The first selection holds no combo, so only the second row shows the priced combo.
        lista.setAdapter(new SeleciconCombosAdapter(activity, new ArrayList<>(Arrays.asList(new SeleccionCombo(null, 0), new SeleccionCombo(sinPrecio, 1))), null));
        activity.setContentView(lista);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total $0.00", ((TextView) lista.getChildAt(1).findViewById(R.id.tv_total)).getText().toString());

        Compra compra = new Compra();
        compra.setIdComplejo(7);
        VentaPrefComboFragment preferencias = new VentaPrefComboFragment();
        preferencias.setData(compra, new SeleccionCombo(sinPrecio, 0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preferencias).commitNow();
        // The preferences fragment loads its content asynchronously, so the test waits until the
        // content view is shown before reading the total and the product rows.
        esperar(() -> preferencias.getView().findViewById(R.id.view_contenido).getVisibility() == View.VISIBLE);
        assertEquals("Total $0.00", ((TextView) preferencias.getView().findViewById(R.id.tv_total)).getText().toString());
        assertEquals(3, ((ViewGroup) preferencias.getView().findViewById(R.id.layout_productos)).getChildCount());
    }

    /**
     * The edit adds an empty image field before every "novedad" key in the data, so the news and
     * candy items both carry an empty image.
     */
    @Test
    public void candyItemsWithAnEmptyImageAreShown() throws Exception {
        datos("\"novedad\"", "\"imagen\": \"\", \"novedad\"");
        VentaActivity activity = hastaCandy();
        RecyclerView inicio = visible(activity).getView().findViewById(R.id.recyclerView);
        RecyclerView noticias = (RecyclerView) inicio.getChildAt(0);
        // A row bound again drops the picture it showed before
        ImageView logo = noticias.getChildAt(0).findViewById(R.id.ivLogo);
        // A red drawable marks the view, so after binding again the assertion shows that the empty
        // image did not leave the old picture in place.
        logo.setImageDrawable(new ColorDrawable(Color.RED));
        ((RecyclerView.Adapter) noticias.getAdapter()).bindViewHolder(noticias.getChildViewHolder(noticias.getChildAt(0)), 0);
        assertFalse(logo.getDrawable() instanceof ColorDrawable);
        // Tapping the logo still opens the item's detail dialog, which must be dismissed before
        // the category row is tapped.
        logo.performClick();
        assertEquals("Combo Pareja", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHistoryName)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((RecyclerView) inicio.getChildAt(1)).getChildAt(0).performClick();
        fila(visible(activity).getView(), "Combo Pareja");
    }

    /**
     * Adding water opens a choice screen; cancelling it must return to the store with its two rows
     * in the same order as before.
     */
    @Test
    public void candyItemsKeepTheirOrderWhenAChoiceIsCancelled() {
        VentaActivity activity = hastaCandy();
        RecyclerView items = visible(activity).getView().findViewById(R.id.rvItems);
        String primero = ((TextView) items.getChildAt(0).findViewById(R.id.tvName)).getText().toString();
        fila(items, "Agua").findViewById(R.id.btnAdd).performClick();
        visible(activity).getView().findViewById(R.id.btn_cancelar).performClick();
        // Both conditions are awaited because the fragment switch and the list rebuild finish at
        // different times.
        esperar(() -> visible(activity) instanceof CandyFragment && items.getChildCount() == 2);
        assertEquals(primero, ((TextView) items.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * With no active network the store opens on its error view. A refresh after the network
     * returns loads the items and the $1500.00 total and hides both the error and the
     * empty-continue views.
     */
    @Test
    public void candyStoreRefreshedAfterAFailureShowsItsItemsAndOneTimer() throws Exception {
        VentaActivity activity = hastaButacas();
        ConnectivityManager red = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conectada = red.getActiveNetworkInfo();
        // Clearing the active network info makes the app see no connection; the saved value is put
        // back before the refresh.
        shadowOf(red).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_continuar).performClick();
        View candy = visible(activity).getView();
        assertEquals(View.VISIBLE, candy.findViewById(R.id.rlError).getVisibility());
        shadowOf(red).setActiveNetworkInfo(conectada);
        refrescar(candy);
        esperarTexto(activity, R.id.tvBuyTotal, "$1500.00");
        assertEquals(View.GONE, candy.findViewById(R.id.rlError).getVisibility());
        assertEquals(View.GONE, candy.findViewById(R.id.rlContinueEmpty).getVisibility());

        // The ten minutes start again with each refresh
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        refrescar(candy);
        esperar(() -> !((SwipeRefreshLayout) candy.findViewById(R.id.swipeRefresh)).isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(activity.isFinishing());
    }

    /**
     * With candy-only sales turned on, the sale opens without film or show extras, goes straight
     * to the store at $0.00, and water adds $600.00. The detail has candy total "600.0" and zero
     * tickets, where -1 would show that the count is missing, and back then ends the activity.
     */
    @Test
    public void candyOnlySale() throws Exception {
        datos("\"onlyCandy\": \"0\"", "\"onlyCandy\": \"1\"");
        VentaActivity activity = Robolectric.buildActivity(VentaActivity.class).setup().get();
        esperarTexto(activity, R.id.tvBuyTotal, "$0.00");
        fila(visible(activity).getView().findViewById(R.id.rvItems), "Agua").findViewById(R.id.btnAdd).performClick();
        visible(activity).getView().findViewById(R.id.btn_aceptar).performClick();
        esperarTexto(activity, R.id.tvBuyTotal, "$600.00");
        Intent detalle = continuarCandy(activity);
        assertEquals("600.0", detalle.getStringExtra("total_candy"));
        assertEquals(0, detalle.getIntExtra("cant_entradas", -1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * With no stored registration email, the tariffs screen sends the user to login. An empty
     * field is refused with the empty-field message, and a DNI that is already known logs in and
     * stores the client's emails and DNI.
     */
    @Test
    public void tariffsSendToTheLoginWhereAKnownClientLogsInByDni() {
        ApplicationData.setRegistrationEmail(context, "");
        VentaActivity venta = abrir();
        venta.findViewById(R.id.btRegister).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(venta).getNextStartedActivity()).setup().get();
        EditText dato = login.findViewById(R.id.et_dato);
        login.findViewById(R.id.btn_ingresar).performClick();
        assertEquals(context.getString(R.string.empty_field), dato.getError().toString());
        dato.setText("30111222");
        login.findViewById(R.id.btn_ingresar).performClick();
        esperar(login::isFinishing);
        assertEquals("ana@example.com", ApplicationData.getRegistrationEmail(context));
        assertEquals("ana@example.com", ApplicationData.getUserEmail(context));
        assertEquals(30111222, ApplicationData.getUserDni(context));
    }

    /**
     * An email that is not known shows the registration form. Once a name and DNI are filled in,
     * registering finishes login and stores the new email and DNI.
     */
    @Test
    public void aNewClientRegisters() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_dato)).setText("eva@example.com");
        login.findViewById(R.id.btn_ingresar).performClick();
        esperar(() -> login.findViewById(R.id.layout_registro).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_nombre)).setText("Eva");
        ((EditText) login.findViewById(R.id.et_dni)).setText("40123123");
        login.findViewById(R.id.btn_registrar).performClick();
        esperar(login::isFinishing);
        assertEquals("eva@example.com", ApplicationData.getUserEmail(context));
        assertEquals(40123123, ApplicationData.getUserDni(context));
    }
}
