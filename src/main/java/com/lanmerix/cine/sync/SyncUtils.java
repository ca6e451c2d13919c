/*
 * Makes the app's server calls: each public method builds a Retrofit call, enqueues it and relays
 * the outcome to a screen listener on the main thread through one shared Handler. Every call
 * except the three sale calls goes through enqueue, which reduces any InfoResponse subtype to an
 * ok flag (2xx, a body and exito true) plus the body. syncTodo chains syncPeliculas, syncFunciones
 * and syncEstrenos and stores each list in its DAO. reservarCompra and procesarPago parse String
 * bodies with Gson; the charge and confirm calls find their URL and token in the reservation's
 * step list, and listing calls read the complex id from stored data.
 */
package com.lanmerix.cine.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IConfirmResponse;
import com.lanmerix.cine.interfaces.ICouponResponse;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.interfaces.ISyncAnuncios;
import com.lanmerix.cine.interfaces.ISyncButacas;
import com.lanmerix.cine.interfaces.ISyncClientData;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.interfaces.ISyncComprasCliente;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.interfaces.ISyncExistClient;
import com.lanmerix.cine.interfaces.ISyncPreferencias;
import com.lanmerix.cine.interfaces.ISyncReserva;
import com.lanmerix.cine.interfaces.ISyncTarifas;
import com.lanmerix.cine.interfaces.IValidateCouponResponse;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.DalbeAPI;
import com.lanmerix.cine.remote.ProcesarVentaAPI;
import com.lanmerix.cine.remote.pojos.AddCouponRequest;
import com.lanmerix.cine.remote.pojos.ReservarCompraRequest;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.utils.CheckoutUtils;
import com.lanmerix.cine.utils.enums.EnumNextStep;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every server call of the app. Each answer reaches its callback on the main thread; a network
 * error, a non-2xx answer or "exito" false answers false (with the body when there is one).
 */
public class SyncUtils {

    /**
     * Internal result callback of enqueue: ok already combines transport, HTTP status and exito,
     * and response is null after a network error or a non-2xx answer but kept when exito alone is
     * false.
     */
    private interface Respuesta<T> {
        void on(boolean ok, T response);
    }

    private final Context context;
    private final CinexoAPI api;
    /**
     * Posting through this main-looper Handler makes every listener run on the UI thread, whatever
     * thread the Retrofit callback arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Gson instance turns request objects into the JSON string parameters and parses the
     * String bodies of the sale calls.
     */
    private final Gson gson = new Gson();

    public SyncUtils(Context context) {
        this.context = context;
        this.api = CinexoAPI.Factory.getInstance(context);
    }

    //region Listings into the DAOs

    public void syncTodo(final IRespuestaAsincrona listener) {
        // Runs strictly in sequence: syncPeliculas, which itself chains syncFunciones, then
        // syncEstrenos; the first failure stops the chain and its message goes to listener, and
        // syncEstrenos reports the final result.
        syncPeliculas((ok, message) -> {
            if (ok)
                syncEstrenos(listener);
            else
                listener.onResponse(false, message);
        });
    }

    /**
     * Movies and then showings, from which presale is computed.
     */
    public void syncPeliculas(final IRespuestaAsincrona listener) {
        // Movies are stored only on success, then the same listener is handed to syncFunciones, so
        // it hears once, with the showings result; on failure the server message, or null, is
        // reported and showings are not fetched.
        enqueue(api.getPeliculas(complejoId()), (ok, r) -> {
            if (ok) {
                PeliculasDAO.getInstance(context).setPeliculas(r.getPeliculas());
                syncFunciones(listener);
            } else {
                listener.onResponse(false, mensaje(r));
            }
        });
    }

    public void syncFunciones(final IRespuestaAsincrona listener) {
        enqueue(api.getFunciones(complejoId()), (ok, r) -> {
            // The DAO is written only on success, so a failed sync leaves it untouched while the
            // listener still gets the flag and message.
            if (ok)
                FuncionesDAO.getInstance(context).setFunciones(r.getFunciones());
            listener.onResponse(ok, mensaje(r));
        });
    }

    public void syncEstrenos(final IRespuestaAsincrona listener) {
        enqueue(api.getEstrenos(complejoId()), (ok, r) -> {
            if (ok)
                EstrenosDAO.getInstance(context).setEstrenos(r.getEstrenos());
            listener.onResponse(ok, mensaje(r));
        });
    }

    //endregion

    public void getAnuncios(ISyncAnuncios listener) {
        // The listener methods take (ok, body) just as Respuesta does, so a method reference is
        // enough; a body can arrive with ok false when the server answered exito false.
        enqueue(api.getAnuncios(complejoId()), listener::onResponseAnuncios);
    }

    public void getCupones(String email, long complejoId, ISyncCupones listener) {
        enqueue(api.getCupones(email, String.valueOf(complejoId)), listener::onResponseCupones);
    }

    public void addCoupon(final ICouponResponse listener, AddCouponRequest request) {
        // The request goes out as one JSON string built by Gson; the coupon is read only when ok,
        // so a failed answer passes null instead of whatever the body held.
        enqueue(api.addCouponToUser(gson.toJson(request)),
                (ok, r) -> listener.onResponseCoupon(ok, mensaje(r), ok ? r.getCupon() : null));
    }

    public void getTarifas(long complejoId, int funcionId, ISyncTarifas listener) {
        enqueue(api.getTarifas(String.valueOf(funcionId), String.valueOf(complejoId)), listener::onResponseTarifas);
    }

    public void sendValidations(final IValidateCouponResponse listener, ValidacionesRequest request) {
        // Same shape as addCoupon: the ValidacionesRequest travels as a single JSON string and the
        // coupon is passed on only when ok.
        enqueue(api.validateInput(gson.toJson(request)),
                (ok, r) -> listener.onValidateResponseCoupon(ok, mensaje(r), ok ? r.getCupon() : null));
    }

    public void getCombos(long complejoId, ISyncCombos listener) {
        enqueue(api.getCombosAndPreferences(complejoId), listener::onResponseCombos);
    }

    public void getPreferencias(long complejoId, long comboId, ISyncPreferencias listener) {
        enqueue(api.getPreferenciasPorCombo(String.valueOf(complejoId), String.valueOf(comboId)),
                listener::onResponsePreferencias);
    }

    public void getButacas(long complejoId, int funcionId, ISyncButacas listener) {
        enqueue(api.getButacas(String.valueOf(funcionId), String.valueOf(complejoId)), listener::onResponseButacas);
    }

    public void getComplexConfiguration(long complejoId, ISyncComplexConfiguration listener) {
        enqueue(api.getComplexConfiguration(complejoId), listener::onResponseComplexConfiguration);
    }

    /**
     * @param dato the client's e-mail or DNI
     */
    public void getDataClient(long complejoId, String dato, ISyncClientData listener) {
        enqueue(api.getDataClient(complejoId, dato), listener::onResponseClientData);
    }

    public void getIfUserIsClient(String email, long complejoId, ISyncExistClient listener) {
        enqueue(api.getIfUserIsClient(email, String.valueOf(complejoId)), listener::onResponseExistClient);
    }

    public void saveDataClient(String email, long complejoId, String nombre, String apellido, String urlAvatar,
                               String dni, String telefono, ISyncExistClient listener) {
        // Answers through the same ISyncExistClient callback as getIfUserIsClient, so one listener
        // handles both the lookup and the save.
        enqueue(api.saveDataClient(email, String.valueOf(complejoId), nombre, apellido, urlAvatar, dni, telefono),
                listener::onResponseExistClient);
    }

    public void getComprasCliente(long complejoId, String dato, ISyncComprasCliente listener) {
        enqueue(api.getComprasCliente(complejoId, dato), listener::onResponseComprasCliente);
    }

    //region Sale: reservation, payment, confirmation

    /**
     * Answers the Reservation the server gives, or null when the call fails.
     */
    public void reservarCompra(ReservarCompraRequest request, final ISyncReserva listener) {
        // Reservations use a separate API client whose body arrives as a raw String, parsed here
        // with Gson instead of by Retrofit.
        ProcesarVentaAPI.Factory.getInstance(context).reservarCompra(request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Reservation reservation = response.isSuccessful() ? gson.fromJson(response.body(), Reservation.class) : null;
                // Success needs a parsed reservation with a reference id, the id that confirmBuy
                // later takes; a non-2xx answer, an absent body or a reservation without that id
                // all report (false, null).
                boolean ok = reservation != null && reservation.getReferenceId() != null;
                handler.post(() -> listener.onResponseReserva(ok, ok ? reservation : null));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handler.post(() -> listener.onResponseReserva(false, null));
            }
        });
    }

    /**
     * Charges the reservation at its "dalbe" step.
     */
    public void procesarPago(final IProcesarPagoResponse listener, String token, int installments, String issuerId,
                             String paymentMethodId, Reservation reservation, ArrayList<Reservation.Step> steps,
                             String bin, EnumPasarelaPago pasarela, String payerEmail, String payerName,
                             String payerIdentification) {
        // Expects steps to hold an entry named after EnumNextStep.dalbe; its URL and token address
        // the charge, whose body CheckoutUtils builds from the card token, installments, issuer,
        // payment method, reservation, bin, gateway and payer data.
        Reservation.Step step = step(steps, EnumNextStep.dalbe);
        DalbeAPI.Factory.getInstance(context).procesarPago(step.getUrl(), step.getToken(),
                CheckoutUtils.getProcesarPagoRequest(token, installments, issuerId, paymentMethodId, reservation, bin,
                        pasarela, payerEmail, payerName, payerIdentification)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Three listener methods split the outcome: the parsed PaymentResult on 2xx, the
                // server's error body, possibly null, on non-2xx, and the Throwable on a network
                // failure; only the success path passes true.
                if (response.isSuccessful()) {
                    PaymentResult result = gson.fromJson(response.body(), PaymentResult.class);
                    handler.post(() -> listener.onResponseProcesarPago(true, result));
                } else {
                    InfoResponse info = error(response);
                    handler.post(() -> listener.onResponseFailure(false, info));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handler.post(() -> listener.onFailure(false, t));
            }
        });
    }

    /**
     * Confirms the paid reservation at its "confirmar" step.
     */
    public void confirmBuy(final IConfirmResponse listener, long complejoId, String referenceId, String pasarela,
                           ArrayList<Reservation.Step> steps) {
        // Same step lookup as procesarPago but for the confirmar step; here Retrofit parses the
        // body straight into InfoResponse.
        Reservation.Step step = step(steps, EnumNextStep.confirmar);
        ProcesarVentaAPI.Factory.getInstance(context).confirmarCompra(step.getUrl(), step.getToken(), complejoId,
                referenceId, pasarela).enqueue(new Callback<InfoResponse>() {
            @Override
            public void onResponse(Call<InfoResponse> call, Response<InfoResponse> response) {
                // A non-2xx answer takes the error body instead. A 2xx answer with a body goes to
                // onResponseConfirm with exito as the flag, so a refusal still lands there; a 2xx
                // without a body or any non-2xx goes to onResponseFailure.
                InfoResponse info = response.isSuccessful() ? response.body() : error(response);
                if (response.isSuccessful() && info != null)
                    handler.post(() -> listener.onResponseConfirm(info.isExito(), info));
                else
                    handler.post(() -> listener.onResponseFailure(false, info));
            }

            @Override
            public void onFailure(Call<InfoResponse> call, Throwable t) {
                handler.post(() -> listener.onFailure(false, t));
            }
        });
    }

    //endregion

    private <T extends InfoResponse> void enqueue(Call<T> call, final Respuesta<T> respuesta) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Non-2xx answers drop the body, so listeners get null and mensaje gives null; a
                // 2xx answer with exito false keeps its body so its message can still be shown.
                T body = response.isSuccessful() ? response.body() : null;
                boolean ok = body != null && body.isExito();
                handler.post(() -> respuesta.on(ok, body));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network and conversion failures alike answer (false, null); the Throwable is not
                // passed on to the listener.
                handler.post(() -> respuesta.on(false, null));
            }
        });
    }

    private static String mensaje(InfoResponse response) {
        // Reads the message even when the call failed and the body is null, so failures can still
        // be reported with null as the message.
        return response == null ? null : response.getMensaje();
    }

    private static Reservation.Step step(ArrayList<Reservation.Step> steps, EnumNextStep nombre) {
        // Compares the enum constant's name with each step's name, case-sensitively; the first
        // match wins, and null means no step had that name.
        for (Reservation.Step step : steps)
            if (nombre.name().equals(step.getName()))
                return step;
        return null;
    }

    /**
     * The server's error body as an InfoResponse (null when there is none).
     */
    private InfoResponse error(Response<?> response) {
        try {
            // An absent error body or JSON that does not parse ends in the catch as a
            // RuntimeException, and a failure while reading the body as an IOException; both give
            // null.
            return gson.fromJson(response.errorBody().string(), InfoResponse.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The id of the stored current complex, or 0 when none is stored.
     */
    private String complejoId() {
        String complejo = ApplicationData.getComplejoActual(context);
        // The current complex is stored as Complejo JSON; an empty stored value gives "0",
        // otherwise the parsed complex's getIdUltracine(), e.g. 12, gives "12".
        return String.valueOf(complejo.isEmpty() ? 0 : gson.fromJson(complejo, Complejo.class).getIdUltracine());
    }
}
