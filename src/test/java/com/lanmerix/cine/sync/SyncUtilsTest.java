/*
 * Drives SyncUtils against CineServer for ads, coupons, promotion validations, reservation,
 * payment, confirmation and seat status. conServidor and esperar are also used by ListadosDAOTest.
 * Each callback writes its results into an Object array and sets slot 0 last, because esperar
 * returns as soon as slot 0 is non-null.
 */
package com.lanmerix.cine.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IConfirmResponse;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.CompraTest;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.server.CineServer;
import com.lanmerix.cine.utils.CheckoutUtils;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by setUp before each test, which also resets the server data.
     */
    private SyncUtils sync;

    /** Starts the server with fresh data and stores its complex (7) and Ana as the user. */
    public static SyncUtils conServidor(Context context) throws Exception {
        CineServer.start();
        CineServer.reset();
        ApplicationData.setComplejoActual(context, "{\"id_ultracine\":7,\"nombre\":\"Cine Centro\"}");
        ApplicationData.setRegistrationEmail(context, "ana@example.com");
        return new SyncUtils(context);
    }

    /** Runs the main looper until the callback has filled r[0]. */
    public static Object[] esperar(Object[] r) {
        // Gives up after 10 seconds. Each round idles the main looper so posted callbacks run, and
        // yields so other threads can progress. If nothing arrives, the assertion fails with "no
        // answer" rather than hanging.
        long fin = System.currentTimeMillis() + 10000;
        while (r[0] == null && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", r[0] != null);
        return r;
    }

    @Before
    public void setUp() throws Exception {
        sync = conServidor(context);
    }

    @Test
    public void anunciosAreThoseOfTheStoredComplex() {
        Object[] r = new Object[2];
        sync.getAnuncios((ok, response) -> { r[0] = ok; r[1] = response; });
        assertEquals(2, ((AnunciosResponse) esperar(r)[1]).getAnuncios(context).size());

        // With the stored complex emptied, a new SyncUtils reports a failed ads request.
        ApplicationData.setComplejoActual(context, "");
        Object[] otro = new Object[2];
        new SyncUtils(context).getAnuncios((ok, response) -> otro[0] = ok);
        assertEquals(false, esperar(otro)[0]);
    }

    private Object[] agregar(String codigo) {
        AddCouponRequest request = new AddCouponRequest();
        request.setComplejo_id(7);
        request.setCodigo(codigo);
        request.setEmail("ana@example.com");
        Object[] r = new Object[3];
        // The message and the coupon are stored before ok, so they are already in place when
        // esperar returns.
        sync.addCoupon((ok, message, cupon) -> { r[1] = message; r[2] = cupon; r[0] = ok; }, request);
        return esperar(r);
    }

    @Test
    public void couponIsAddedOnlyWhenKnownAndNotTheUsers() {
        // 222222 is a known code, 999999 is unknown and 111111 already belongs to Ana. Each
        // failure comes with its own message.
        Object[] conocido = agregar("222222"), desconocido = agregar("999999"), propio = agregar("111111");
        assertEquals(true, conocido[0]);
        assertEquals(222222L, ((Cupon) conocido[2]).getCodigo());
        assertEquals(Arrays.asList(false, "El cupón no existe"), Arrays.asList(desconocido).subList(0, 2));
        assertEquals(Arrays.asList(false, "El cupón ya es tuyo"), Arrays.asList(propio).subList(0, 2));

        Object[] r = new Object[2];
        sync.getCupones("ana@example.com", 7, (ok, response) -> { r[1] = response; r[0] = ok; });
        // After the adds, Ana's coupon list holds two coupons.
        assertEquals(2, ((CuponesResponse) esperar(r)[1]).getCupones().size());
    }

    /**
     * campos alternates field name and value. An odd count would throw at campos[i + 1].
     */
    private Object[] validar(long idPartner, String partner, String... campos) {
        ValidacionesRequest request = new ValidacionesRequest();
        request.setComplejo_id(7);
        request.setIdPartner(idPartner);
        request.setNombrePartner(partner);
        for (int i = 0; i < campos.length; i += 2) {
            request.getNombresCampos().add(campos[i]);
            request.getDatosCampos().add(campos[i + 1]);
        }
        Object[] r = new Object[3];
        sync.sendValidations((ok, text, cupon) -> { r[1] = text; r[2] = cupon; r[0] = ok; }, request);
        return esperar(r);
    }

    @Test
    public void promotionInputsFollowTheirRulesAndTicketCouponsTheShowing() {
        // A three-digit dni is refused with a message naming the field, while an eight-digit one
        // passes.
        assertEquals(Arrays.asList(false, "El dato dni no es válido"),
                Arrays.asList(validar(20, "Banco Sol", "dni", "123", "tarjeta", "450000")).subList(0, 2));
        assertEquals(true, validar(20, "Banco Sol", "dni", "30111222", "tarjeta", "450000")[0]);
        // For partner "CUPON", code 111111 returns its coupon for showing 101 and code 444444 is
        // refused.
        assertEquals(111111L, ((Cupon) validar(30, "CUPON", "codigo", "111111", "funcion_id", "101")[2]).getCodigo());
        assertEquals(false, validar(30, "CUPON", "codigo", "444444", "funcion_id", "101")[0]);
    }

    /** Collects the answer of a payment or a confirmation. */
    private static class Respuesta implements IProcesarPagoResponse, IConfirmResponse {
        final Object[] r = new Object[2];

        public void onResponseProcesarPago(boolean ok, PaymentResult result) { r[1] = result; r[0] = ok; }

        public void onResponseConfirm(boolean ok, InfoResponse info) { r[1] = info; r[0] = ok; }

        public void onResponseFailure(boolean ok, InfoResponse info) { r[1] = info; r[0] = ok; }

        public void onFailure(boolean ok, Throwable t) { r[1] = t; r[0] = ok; }
    }

    /**
     * One fare at 1500 per seat, with the quantity equal to the number of comma-separated seats,
     * plus one water item at 600. For "D1,D2" that is 2x1500 + 600 = 3600. The arrays are
     * calculated before the request is built.
     */
    private Object[] reservar(String butacas) {
        Compra compra = new Compra();
        compra.setIdComplejo(7);
        compra.setCodigoFuncion(101);
        compra.getTarifasElegidas().add(CompraTest.seleccion(1, 1500, 1, butacas.split(",").length));
        compra.calcularArraysCantidadYTarifas();
        compra.setArrayButacas(butacas);
        Item agua = new Gson().fromJson("{\"id\":121,\"precio\":600}", Item.class);
        agua.setCompanyId(1);
        agua.setQuantitySelect(1);
        compra.setListItemsCandy(new ArrayList<>(Arrays.asList(agua)));
        Object[] r = new Object[2];
        sync.reservarCompra(new CheckoutUtils(context, compra).getReserveRequest(EnumPasarelaPago.mercado_pago),
                (ok, reservation) -> { r[1] = reservation; r[0] = ok; });
        return esperar(r);
    }

    private PaymentResult pagar(Reservation reserva) {
        Respuesta p = new Respuesta();
        sync.procesarPago(p, "tok-1", 1, null, "visa", reserva, reserva.getSteps(), "450000",
                EnumPasarelaPago.mercado_pago, "ana@example.com", "ANA GOMEZ", "30111222");
        return (PaymentResult) esperar(p.r)[1];
    }

    @Test
    public void paymentIsRejectedUnlessApprovedAndConfirmationTakesTheSeats() {
        Reservation reserva = (Reservation) reservar("D1,D2")[1];
        assertEquals(3600, reserva.getTransactionAmount(), 0.001);
        assertEquals("TEST-mp-0001", reserva.getMercadoPagoGateway().getPublicKey());
        // The server refuses the first payment, and accepts the same reservation only after
        // setPaymentApproved(true).
        assertFalse(pagar(reserva).isApproved());
        CineServer.setPaymentApproved(true);
        assertTrue(pagar(reserva).isApproved());

        Respuesta c = new Respuesta();
        // Confirmation reuses the reservation's complex, reference, gateway and steps.
        sync.confirmBuy(c, reserva.getComplejoId(), reserva.getReferenceId(), reserva.getPasarelaPago(), reserva.getSteps());
        assertEquals("Compra confirmada", ((InfoResponse) esperar(c.r)[1]).getMensaje());

        Object[] b = new Object[2];
        sync.getButacas(7, 101, (ok, response) -> { b[1] = response; b[0] = ok; });
        // After confirmation, D1 is reported as taken.
        for (Butaca butaca : ((ButacasResponse) esperar(b)[1]).getButacas())
            if (butaca.getLabel().equals("D1"))
                assertFalse(butaca.isLibre());
        // Reserving D2 again yields no reservation, since the confirmed purchase took it.
        assertNull(reservar("D2")[1]);
    }
}
