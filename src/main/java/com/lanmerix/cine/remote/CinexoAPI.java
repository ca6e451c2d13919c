/*
 * Describes the cinema backend endpoints for Retrofit. Each method returns an unexecuted Call that
 * the caller runs or enqueues, and Gson converts the response into the named response type. Most
 * POST endpoints send form-encoded fields and take the complex id as a String, while the GET
 * endpoints put a long id into the path or the query string. Factory builds one shared instance
 * lazily and keeps it in a static field. resetInstance clears that field, so the next getInstance
 * builds a new client and reads the base URL property again.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.AddCouponResponse;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.ClientDataResponse;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.ComplexConfigurationResponse;
import com.lanmerix.cine.remote.pojos.ComprasClienteResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.EstrenosResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.PeliculasResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.remote.pojos.ValidacionesResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CinexoAPI {

    /**
     * Used only when the cine.api.url system property is unset. Retrofit needs a base URL that
     * ends in a slash so that relative paths such as combo/obtenerPorComplejo resolve beneath
     * api/.
     */
    String BASE_URL = "http://v2-0.cinema-api.example/api/";

    @FormUrlEncoded
    @POST("combo/obtenerPorComplejo")
    Call<CombosResponse> getCombos(@Field("complejo_id") String cineId);


    @FormUrlEncoded
    @POST("combo/obtenerPreferenciasPorCombo")
    Call<PreferenciasResponse> getPreferenciasPorCombo(@Field("complejo_id") String cineId, @Field("idCombo") String comboId);


    /**
     * The long id is put into the path as text; the answer maps to the same response type as
     * getCombos.
     */
    @GET("complejo/{complejoId}/candy")
    Call<CombosResponse> getCombosAndPreferences(@Path("complejoId") long cineId);


    @FormUrlEncoded
    @POST("client/getclient")
    Call<ExistClientResponse> getIfUserIsClient(@Field("email_client") String email_Client, @Field("complejo_id") String cineId);

    /**
     * Sends all seven client fields in one form body; Retrofit leaves out any field whose value is
     * null.
     */
    @FormUrlEncoded
    @POST("client/updateClient")
    Call<ExistClientResponse> saveDataClient(@Field(value = "email_client") String email_Client, @Field(value = "complejo_id") String cineId,
                                             @Field(value = "name_client") String name_client, @Field(value = "lastname_client") String lastname_client,
                                             @Field(value = "url_avatar_client") String url_avatar_client, @Field(value = "dni_client") String dni_client,
                                             @Field(value = "te_client") String te_client);

    @FormUrlEncoded
    @POST("cupon/obtenerPorComplejo")
    Call<CuponesResponse> getCupones(@Field("email_cliente") String email_Client, @Field("complejo_id") String cineId);

    /**
     * The whole payload goes as one string field named datos, so the caller must build any
     * structure inside it.
     */
    @FormUrlEncoded
    @POST("cupon/agregarAlUsuario")
    Call<AddCouponResponse> addCouponToUser(@Field("datos") String datos);

    @FormUrlEncoded
    @POST("promocion/obtenerPorComplejo")
    Call<PromocionesResponse> getPromociones(@Field("complejo_id") String cineId);

    @FormUrlEncoded
    @POST("promocion/validar")
    Call<ValidacionesResponse> validateInput(@Field("datos_promocion") String datos_promocion);

    @FormUrlEncoded
    @POST("butaca/obtenerDisponiblesPorFuncion")
    Call<ButacasResponse> getButacas(@Field("funcion_id") String funcion_id, @Field("complejo_id") String complejo_id);

    @FormUrlEncoded
    @POST("funcion/obtenerDatosPorId")
    Call<TarifasResponse> getTarifas(@Field("funcion_id") String funcion_id, @Field("complejo_id") String complejo_id);

    /**
     * GET with query parameters instead of a form body; the long complex id is sent as its decimal
     * text.
     */
    @GET("cliente/obtenerClientePorEmailIdODni")
    Call<ClientDataResponse> getDataClient(@Query("complejo_id") long complex_id, @Query("dato_cliente") String email_gmail);

    @GET("cliente/obtenerComprasCliente")
    Call<ComprasClienteResponse> getComprasCliente(@Query("complejo_id") long complex_id, @Query("dato_cliente") String email_gmail);

    @GET("complejo/{complejoId}/configuration")
    Call<ComplexConfigurationResponse> getComplexConfiguration(@Path("complejoId") long cineId);


    @FormUrlEncoded
    @POST("pelicula/obtenerPorComplejo")
    Call<PeliculasResponse> getPeliculas(@Field("complejo_id") String cineId);

    @FormUrlEncoded
    @POST("funcion/obtenerPorComplejo")
    Call<FuncionesResponse> getFunciones(@Field("complejo_id") String cineId);

    @FormUrlEncoded
    @POST("estreno/obtenerPorComplejo")
    Call<EstrenosResponse> getEstrenos(@Field("complejo_id") String cineId);

    @FormUrlEncoded
    @POST("anuncio/obtenerPorComplejo")
    Call<AnunciosResponse> getAnuncios(@Field("complejo_id") String cineId);

    class Factory {
        private static CinexoAPI cinexoAPI;

        /**
         * Later calls return the cached instance unchanged until resetInstance runs.
         */
        public static CinexoAPI getInstance(Context context) {
            if (cinexoAPI == null) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // BODY level logs the headers and full bodies of every request and response.
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // The 120-second limits apply separately to connecting, reading and writing.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.api.url", BASE_URL))
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                cinexoAPI = retrofit.create(CinexoAPI.class);
            }
            return cinexoAPI;
        }

        public static void resetInstance(Context context){
            if (cinexoAPI != null)
                cinexoAPI = null;
        }

    }
}
