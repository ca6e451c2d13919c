/*
 * Walks a ticket or candy sale through the summary, the terms dialog, the card form, the payer's
 * identification and installments, and the payment result. It runs against the stub server and the
 * Firebase database that holds pre-sale records. setUp builds a fresh sale of two seats for
 * showing 101, and tests that need another sale replace venta before opening the summary. Helpers
 * chain in order: resumen opens the summary, reservar accepts the terms and takes the payment
 * screen's intent, tarjeta fills the card, detalles supplies ID and installments, and pagar
 * confirms and reads the result. esperar polls while advancing the looper clock, and escribir
 * types one character at a time.
 */
package com.lanmerix.cine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.decidir.PaymentResultFragment;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.CompraTest;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.server.CineServer;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.sync.SyncUtilsTest;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.views.adapters.SummaryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The sale from its summary to the card payment's result, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PagoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for every test and replaced outright in candyOnlySaleIsPaidAndListed;
     * resumen reads it when building the intent.
     */
    private Compra venta;

    @Before
    public void setUp() throws Exception {
        SyncUtilsTest.conServidor(ctx);
        venta = compra();
    }

    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Up to 300 rounds of 20 ms looper time plus a 10 ms real sleep, about 6 s of looper time.
        // Unlike TestUtils.waitFor, it advances the clock, so delayed posts run too.
        for (int i = 0; i < 300 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails here.
        assertTrue(condicion.getAsBoolean());
    }

    /** Two General tickets ($1500) for showing 101. */
    private Compra compra() {
        Compra compra = new Compra();
        compra.setIdComplejo(7);
        compra.setCodigoFuncion(101);
        compra.setEmail("ana@example.com");
        compra.setArrayButacas("C1,C2");
        // 2 × 1500 = 3000, the total that the summary and the pre-sale record show before coupons.
        compra.getTarifasElegidas().add(CompraTest.seleccion(1, 1500, 1, 2));
        // Called after the tariff is added, so the derived quantity and tariff arrays include it.
        compra.calcularArraysCantidadYTarifas();
        return compra;
    }

    private BuyDetailActivity resumen(String pasarela) {
        // A minimal configuration with one gateway named by pasarela; that name later shows up as
        // the reservation's gateway.
        ComplexConfiguration config = new Gson().fromJson("{\"url\":\"http://127.0.0.1\",\"paymentGateways\":[{\"name\":\""
                + pasarela + "\"}]}", ComplexConfiguration.class);
        Intent intent = new Intent(ctx, BuyDetailActivity.class).putExtra("buy", venta).putExtra("complex_configuration", config);
        return Robolectric.buildActivity(BuyDetailActivity.class, intent).setup().get();
    }

    /** Pays from the summary: accepts the terms and gives the PayerActivity the reservation starts. */
    static Intent reservar(BuyDetailActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_pagar).performClick();
        Dialog terminos = ShadowDialog.getLatestDialog();
        terminos.findViewById(R.id.btOk).performClick();
        // peek waits without consuming the intent; getNext then removes it, so the caller receives
        // it exactly once.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private BuyDetailActivity resumenConCupon(String codigo) throws InterruptedException {
        AddCouponRequest request = new AddCouponRequest();
        request.setComplejo_id(7);
        request.setCodigo(codigo);
        request.setEmail("ana@example.com");
        boolean[] agregado = {false};
        // The callback flags success, and esperar fails the test if the server never accepts the
        // code.
        new SyncUtils(ctx).addCoupon((ok, mensaje, cupon) -> agregado[0] = ok, request);
        esperar(() -> agregado[0]);
        BuyDetailActivity activity = resumen("mercado_pago");
        RecyclerView filas = activity.findViewById(R.id.rv_summary);
        // Two rows: the tickets and the added coupon, which starts unchecked.
        esperar(() -> filas.getChildCount() == 2);
        return activity;
    }

    private static void pasar() {
        // Advances the main looper by 100 ms so work the screen posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String texto(PayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void escribir(PayerActivity activity, int id, String texto) {
        EditText campo = activity.findViewById(id);
        // One append per character, with a looper pass after each as in typing, so per-keystroke
        // listeners see every step; expiry 1230 takes four appends.
        for (char c : texto.toCharArray()) {
            campo.append(String.valueOf(c));
            pasar();
        }
    }

    /** Reserves from the summary, picks the card type and fills in the card. */
    private PayerActivity tarjeta(String pasarela, int tipo, String numero) throws InterruptedException {
        return tarjeta(Robolectric.buildActivity(PayerActivity.class, reservar(resumen(pasarela))).setup(), tipo, numero);
    }

    private PayerActivity tarjeta(ActivityController<PayerActivity> pago, int tipo, String numero) throws InterruptedException {
        PayerActivity activity = pago.get();
        // Tapping the card type opens the card form, and its fields exist only after that.
        activity.findViewById(tipo).performClick();
        esperar(() -> activity.findViewById(R.id.et_card_number) != null);
        pasar();
        escribir(activity, R.id.et_card_number, numero);
        escribir(activity, R.id.et_expire, "1230");
        escribir(activity, R.id.et_cvv, "123");
        escribir(activity, R.id.et_name, "Ana Gomez");
        return activity;
    }

    /** Goes on with the payer's DNI to the payment details, choosing the installments when asked. */
    private void detalles(PayerActivity activity) throws InterruptedException {
        // The first confirm leads from the card to identification. The second, after the ID type
        // and number, leads to the payment details.
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        pasar();
        ((Spinner) activity.findViewById(R.id.sp_identificationType)).setSelection(1);
        escribir(activity, R.id.et_identification, "30111222");
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        esperar(() -> activity.findViewById(R.id.tv_description) != null);
        Spinner cuotas = activity.findViewById(R.id.spinner_installments);
        // The installments spinner is checked only when shown. It must then offer 4 options, the
        // third reading 3 × 1080.00 = 3240.00, and option 1 is chosen.
        if (cuotas.isShown()) {
            esperar(() -> cuotas.getCount() == 4);
            assertEquals("3 x $ 1080.00 ($ 3240.00)", ((TextView) cuotas.getAdapter().getView(2, null, cuotas)).getText());
            cuotas.setSelection(1);
            pasar();
        }
    }

    /** Pays from the payment details; answers the result screen's status once confirmed. */
    private String pagar(PayerActivity activity) throws InterruptedException {
        detalles(activity);
        // The third confirm sends the payment.
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        return resultado(activity);
    }

    private static String resultado(PayerActivity activity) throws InterruptedException {
        // The result is ready once the continue layout exists and is shown.
        esperar(() -> activity.findViewById(R.id.llContinue) != null && activity.findViewById(R.id.llContinue).isShown());
        return texto(activity, R.id.tvStatusPayment);
    }

    @Test
    public void checkedCouponComesOffTheSummaryTotal() throws InterruptedException {
        BuyDetailActivity activity = resumenConCupon("222222");
        RecyclerView filas = activity.findViewById(R.id.rv_summary);
        TextView total = activity.findViewById(R.id.tv_total);
        // 3000 with the coupon unchecked; checking it takes 300 off, and unchecking brings the
        // total back.
        assertEquals("Total: $ 3000.00", total.getText().toString());
        filas.getChildAt(1).performClick();
        assertEquals("Total: $ 2700.00", total.getText().toString());
        filas.getChildAt(1).performClick();
        assertEquals("Total: $ 3000.00", total.getText().toString());
    }

    private static int fondo(SummaryAdapter.ViewHolder fila) {
        return ((ColorDrawable) fila.rlForeground.getBackground()).getColor();
    }

    @Test
    public void reusedSummaryRowsShowTheirOwnPriceAndCheck() throws InterruptedException {
        BuyDetailActivity activity = resumenConCupon("222222");
        RecyclerView filas = activity.findViewById(R.id.rv_summary);
        filas.getChildAt(1).performClick();
        SummaryAdapter adapter = (SummaryAdapter) filas.getAdapter();
        SummaryAdapter.ViewHolder entrada = (SummaryAdapter.ViewHolder) filas.getChildViewHolder(filas.getChildAt(0));
        SummaryAdapter.ViewHolder cupon = (SummaryAdapter.ViewHolder) filas.getChildViewHolder(filas.getChildAt(1));
        // Binds each holder to the other's position, as recycling would, so the coupon's holder
        // now shows the unchecked tickets and the tickets' holder shows the checked coupon. Each
        // must take its price visibility and background from its new item instead of keeping the
        // old one.
        adapter.onBindViewHolder(cupon, 0);
        adapter.onBindViewHolder(entrada, 1);
        assertEquals(View.VISIBLE, cupon.itemView.findViewById(R.id.tvPrice).getVisibility());
        assertEquals(AttrsUtils.getColorAttr(activity, R.attr.cardComment), fondo(cupon));
        assertEquals(AttrsUtils.getColorAttr(activity, R.attr.colorSelect), fondo(entrada));
    }

    @Test
    public void cappedPercentCouponTakesOffExactlyTheCap() throws InterruptedException {
        BuyDetailActivity activity = resumenConCupon("555555");
        ((RecyclerView) activity.findViewById(R.id.rv_summary)).getChildAt(1).performClick();
        // This code takes 400 off 3000, and the reservation's amount must equal the shown total.
        assertEquals("Total: $ 2600.00", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(2600, ((Reservation) reservar(activity).getSerializableExtra("reserve")).getTransactionAmount(), 0.001);
    }

    @Test
    public void acceptedTermsReserveTheSaleWithItsCoupons() throws InterruptedException {
        BuyDetailActivity activity = resumenConCupon("222222");
        ((RecyclerView) activity.findViewById(R.id.rv_summary)).getChildAt(1).performClick();
        Reservation reserva = (Reservation) reservar(activity).getSerializableExtra("reserve");
        // The checked coupon's 300 comes off the reserved amount, and the gateway named in the
        // configuration is carried into the reservation.
        assertEquals(2700, reserva.getTransactionAmount(), 0.001);
        assertEquals("mercado_pago", reserva.getPasarelaPago());
    }

    @Test
    public void mercadoPagoCardIsRejectedUnlessTheServerApproves() throws InterruptedException {
        PayerActivity activity = tarjeta("mercado_pago", R.id.frame_creditCard, "4509953566233704");
        // The brand label follows the typed number.
        assertEquals("Visa", texto(activity, R.id.card_entity_name));
        // With the stub's default the payment is rejected; after setPaymentApproved(true), a new
        // run with the same card is approved.
        assertEquals("Pago rechazado", pagar(activity));
        CineServer.setPaymentApproved(true);
        assertEquals("¡Pago aprobado!", pagar(tarjeta("mercado_pago", R.id.frame_creditCard, "4509953566233704")));
    }

    @Test
    public void decidirCardIsRejectedUnlessTheServerApproves() throws InterruptedException {
        assertEquals("Pago rechazado", pagar(tarjeta("decidir", R.id.frame_debitCard, "4507990000004905")));
        CineServer.setPaymentApproved(true);
        // A pre-sale record exists before the approved payment, and its node is gone afterwards.
        // The email's dot is a comma in the key because Firebase keys cannot contain '.'.
        new DBFirebaseUtil(ctx).createPreventa(compra());
        assertEquals("¡Pago aprobado!", pagar(tarjeta("decidir", R.id.frame_debitCard, "4507990000004905")));
        assertNull(FirebaseDatabase.getInstance().getReference("preventas/Cine Centro/ana@example,com").getValue());
    }

    @Test
    public void paymentAnsweredWhileTheAppIsAwayIsShownOnReturn() throws InterruptedException {
        ActivityController<PayerActivity> pago = Robolectric.buildActivity(PayerActivity.class, reservar(resumen("decidir"))).setup();
        PayerActivity activity = tarjeta(pago, R.id.frame_debitCard, "4507990000004905");
        detalles(activity);
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        // Leaves the screen right after confirming and saves state as the system would, so the
        // payment's answer arrives while the screen is stopped.
        pago.pause().stop().saveInstanceState(new Bundle());
        // The status view appears while the screen is stopped, and the result must still be shown
        // after start and resume.
        esperar(() -> activity.findViewById(R.id.tvStatusPayment) != null);
        pago.start().resume();
        assertEquals("Pago rechazado", resultado(activity));
    }

    @Test
    public void resultScreenPutsThePreSaleAtThePayStep() throws InterruptedException {
        Intent pago = reservar(resumen("decidir"));
        new DBFirebaseUtil(ctx).createPreventa(venta);
        PayerActivity activity = Robolectric.buildActivity(PayerActivity.class, pago).setup().get();
        Bundle datos = pago.getExtras();
        // An empty PaymentResult is enough to start the result screen. Committing it must move the
        // pre-sale to estado 2, the value that updatePreventa stores for EnumEstadoWizar.PAGAR in
        // preSaleRecordIsCreatedUpdatedAndDeleted.
        datos.putSerializable("payment_result_object", new PaymentResult());
        PaymentResultFragment pantalla = new PaymentResultFragment();
        pantalla.setArguments(datos);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, pantalla).commitNow();
        assertEquals(2, FirebaseDatabase.getInstance().getReference("preventas/Cine Centro/ana@example,com/estado").getValue());
        resultado(activity);
    }

    @Test
    public void cardFormTakesPastedNumbersAndAClearedExpiryAsTheyStand() throws InterruptedException {
        PayerActivity activity = tarjeta("mercado_pago", R.id.frame_creditCard, "4509953566233704");
        EditText numero = activity.findViewById(R.id.et_card_number);
        // setText replaces the whole number at once, as a paste does, and the brand label must
        // follow the new number.
        numero.setText("");
        numero.setText("5555555555554444");
        pasar();
        assertEquals("Mastercard", texto(activity, R.id.card_entity_name));
        ((EditText) activity.findViewById(R.id.et_expire)).setText("");
        // A cleared expiry with only the month typed fails on the year, and confirming stays on
        // the card form, where no ID type spinner exists.
        escribir(activity, R.id.et_expire, "05");
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        pasar();
        assertNull(activity.findViewById(R.id.sp_identificationType));
        assertEquals("Año inválido", ((TextInputLayout) activity.findViewById(R.id.ti_expire)).getError().toString());

        // The card number is left empty while filling the form and then set whole; the next step
        // must get its first six digits as bin_card.
        PayerActivity decidir = tarjeta("decidir", R.id.frame_debitCard, "");
        ((EditText) decidir.findViewById(R.id.et_card_number)).setText("4507990000004905");
        decidir.findViewById(R.id.btn_confirmPayment).performClick();
        pasar();
        assertEquals("450799", decidir.getSupportFragmentManager().findFragmentById(R.id.containerPayment)
                .getArguments().getString("bin_card"));
    }

    @Test
    public void offlineCardStepShowsItsToastAndGoesBackToTheSummary() throws InterruptedException {
        PayerActivity activity = Robolectric.buildActivity(PayerActivity.class, reservar(resumen("mercado_pago"))).setup().get();
        // The network is cleared after the reservation but before choosing the card type.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.frame_creditCard).performClick();
        pasar();
        assertEquals(ctx.getString(R.string.msg_sin_conexion_largo), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the summary screen is started again.
        assertEquals(BuyDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmWithoutConnectionLeavesTheButtonForAnotherTry() throws InterruptedException {
        PayerActivity activity = tarjeta("mercado_pago", R.id.frame_creditCard, "4509953566233704");
        detalles(activity);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        pasar();
        // The confirm button's layout stays visible so it can be pressed again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_button).getVisibility());
    }

    @Test
    public void cardFailingValidationIsRefusedWithItsMessage() throws InterruptedException {
        // This number differs from the accepted one only in its last digit. It must fail the card
        // check and stop before identification.
        PayerActivity activity = tarjeta("mercado_pago", R.id.frame_creditCard, "4509953566233705");
        activity.findViewById(R.id.btn_confirmPayment).performClick();
        assertNull(activity.findViewById(R.id.sp_identificationType));
        assertEquals("Número de tarjeta inválido",
                ((TextInputLayout) activity.findViewById(R.id.ti_card_number)).getError().toString());
    }

    @Test
    public void preSaleRecordIsCreatedUpdatedAndDeleted() {
        DBFirebaseUtil preventa = new DBFirebaseUtil(ctx);
        DatabaseReference registro = FirebaseDatabase.getInstance().getReference("preventas/Cine Centro/ana@example,com");
        preventa.createPreventa(compra());
        // The record's total is the sale's 3000, stored as a double.
        assertEquals(3000.0, registro.child("total").getValue());
        // Updating with EnumEstadoWizar.PAGAR stores estado 2, and delete then removes the user's
        // node.
        preventa.updatePreventa(EnumEstadoWizar.PAGAR.getValor(), compra());
        assertEquals(2, registro.child("estado").getValue());
        preventa.deletePreventa();
        assertNull(registro.getValue());
    }

    private ListView compras() throws InterruptedException {
        ComprasActivity activity = Robolectric.buildActivity(ComprasActivity.class).setup().get();
        ListView compras = activity.findViewById(R.id.lv_compras);
        // The list is ready once its adapter is set.
        esperar(() -> compras.getAdapter() != null);
        return compras;
    }

    @Test
    public void purchasesListShowsTheUsersPurchases() throws InterruptedException {
        ListView compras = compras();
        // The stub lists a single purchase for this user.
        assertEquals(1, compras.getCount());
        assertTrue(compras.getAdapter().getItem(0).toString().startsWith("El Faro del Sur\n"));
    }

    @Test
    public void candyOnlySaleIsPaidAndListed() throws InterruptedException {
        // A candy-only sale with no showing, seats or tickets: one item of 600 with quantity 1.
        venta = new Compra();
        venta.setIdComplejo(7);
        venta.setEmail("ana@example.com");
        Item agua = new Gson().fromJson("{\"id\":121,\"nombre\":\"Agua\",\"precio\":600}", Item.class);
        agua.setCompanyId(1);
        agua.setQuantitySelect(1);
        venta.setListItemsCandy(new ArrayList<>(Collections.singletonList(agua)));
        venta.setTotalCandy(600);
        CineServer.setPaymentApproved(true);
        assertEquals("¡Pago aprobado!", pagar(tarjeta("decidir", R.id.frame_debitCard, "4507990000004905")));
        ListView compras = compras();
        // The candy purchase is listed as the second row, after the stub's first purchase.
        assertEquals(2, compras.getCount());
        assertTrue(compras.getAdapter().getItem(1).toString().matches("Candy\n.+   \\$600.00"));
    }
}
