/*
 * Describes a payment endpoint for Retrofit in two overloads. One posts to a full URL given by the
 * caller with an Authorization header. The other posts to payments/payment under the base URL.
 * Both return the raw response text as a String. Factory caches one instance and resetInstance
 * clears it.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmerix.cine.remote.pojos.ProcesarPagoRequest;
import com.lanmerix.cine.utils.Utils;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DalbeAPI {

    /**
     * Read once when the interface is initialised, so later changes to the property have no
     * effect, even after resetInstance.
     */
    String DALBE_BASE_URL = System.getProperty("cine.dalbe.url", "http://203.0.113.10:3000/api/");

    @POST("")
    public Call<String> procesarPago(@Url String url, @Header("Authorization") String token, @Body ProcesarPagoRequest entidadPago);


    @POST("payments/payment")
    public Call<String> procesarPago(@Body ProcesarPagoRequest entidadPago);

    class Factory {


        private static DalbeAPI dalbeAPI;

        public static DalbeAPI getInstance(Context context) {
            if (dalbeAPI == null) {
                // serializeNulls writes null request fields as JSON null, and setLenient relaxes
                // parsing.
                Gson gson = new GsonBuilder().serializeNulls().setLenient().create();

                // The scalars converter is registered first, so the String results are read as
                // plain text, while the request body object goes through Gson.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(DALBE_BASE_URL)
                        .client(new OkHttpClient.Builder().build())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                dalbeAPI = retrofit.create(DalbeAPI.class);
            }
            return dalbeAPI;
        }

        public static void resetInstance(Context context){
            if (dalbeAPI != null)
                dalbeAPI = null;
        }
    }
}
