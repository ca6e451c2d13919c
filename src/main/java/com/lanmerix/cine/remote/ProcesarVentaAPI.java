/*
 * Declares the Retrofit endpoints that reserve a purchase and then confirm it once it is paid, and
 * builds one shared client for them. A reservation is sent either as form fields or as a JSON
 * body, and both calls return the raw response text for the caller to parse. The nested factory
 * creates the Retrofit proxy lazily on the first getInstance call and keeps it in a static field.
 * resetInstance clears that field, so the next getInstance builds a new client and reads the base
 * URL property again.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.ReservarCompraRequest;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Reserves a purchase before it is paid; the answer is the Reservation as JSON text.
 */
public interface ProcesarVentaAPI {

    @FormUrlEncoded
    @POST("compra/reservar")
    Call<String> reservarCompra(@Field("nonce") String nonce,
                                @Field("uuid") String uuid,
                                @Field("cantidad_entradas[]") ArrayList<String> cantidadEntradas,
                                @Field("tarifas[]") ArrayList<String> tarifas,
                                @Field("promociones[]") ArrayList<String> promociones,
                                @Field("total_entradas") double totalEntradas,
                                @Field("total_candy") double totalCandy,
                                @Field("butacas") String butacas,
                                @Field("complejo_id") long complejoId,
                                @Field("funcion_id") int funcionId,
                                @Field("email_cliente") String emailCliente,
                                @Field("email_pago") String emailPago,
                                @Field("pasarela") String pasarela,
                                @Field("tipo_proceso") String tipoProceso,
                                @Field("origen") String origen,
                                @Field("descuento") double descuento,
                                @Field("total") double total,
                                @Field("cupones") String cupones,
                                @Field("cantidad_combos[]") ArrayList<String> cantidadCombos,
                                @Field("combos[]") ArrayList<String> combos,
                                @Field("preferencias_combos[]") ArrayList<String> preferenciasCombos);

    /**
     * Same reservation path under v2, with the whole ReservarCompraRequest written as a JSON body
     * by the Gson converter, since the scalars converter only handles plain strings.
     */
    @POST("v2/compra/reservar")
    Call<String> reservarCompra(@Body ReservarCompraRequest request);

    /**
     * Confirms a paid reservation at the reservation's "confirmar" step.
     */
    @FormUrlEncoded
    @POST
    Call<InfoResponse> confirmarCompra(@Url String url, @Header("Authorization") String token,
                                       @Field("complejo_id") long complejoId,
                                       @Field("reference_id") String referenceId,
                                       @Field("pasarela") String pasarela);

    class Factory {
        private static ProcesarVentaAPI procesarVentaAPI;

        /**
         * Builds the client only while the cached instance is null. Later calls return the same
         * proxy whatever context is passed.
         */
        public static ProcesarVentaAPI getInstance(Context context) {
            if (procesarVentaAPI == null) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // Level BODY logs the headers and full bodies of every request and response,
                // payment fields included.
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Each of the three 120-second limits applies on its own: to connecting, to each
                // read and to each write.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build();
                // The cine.api.url system property, when set, replaces the default base URL, and
                // it is read only at build time. Scalars is added before Gson because Retrofit
                // uses the first converter that accepts a type and Gson accepts any type, so the
                // Call<String> methods receive the body as plain text.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.api.url", CinexoAPI.BASE_URL))
                        .client(okHttpClient)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                procesarVentaAPI = retrofit.create(ProcesarVentaAPI.class);
            }
            return procesarVentaAPI;
        }

        /**
         * Drops the cached proxy so that the next getInstance rebuilds the client, for example
         * after the cine.api.url property has changed.
         */
        public static void resetInstance(Context context) {
            procesarVentaAPI = null;
        }
    }
}
