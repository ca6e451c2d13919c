/*
 * Gson-mapped answer of the tariffs request for one showing: it inherits the exito flag and
 * message from InfoResponse and adds the tariff list, the seat types and a list of showing data.
 * Each nested DatoFuncion holds the tickets left, whether numbered seats and candy are sold, and
 * the date text, which getFechaDate turns into a Date only when asked.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.models.TipoButaca;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A function's tariffs, seat types and sale data.
 */
public class TarifasResponse extends InfoResponse {

    @Expose
    @SerializedName("tarifas")
    private ArrayList<Tarifa> tarifas;

    @Expose
    @SerializedName("datos")
    private List<DatoFuncion> datos;

    @Expose
    @SerializedName("tipos_butacas")
    private ArrayList<TipoButaca> tiposButacas;

    public ArrayList<Tarifa> getTarifas() {
        return tarifas;
    }

    public List<DatoFuncion> getDatos() {
        return datos;
    }

    public ArrayList<TipoButaca> getTiposButacas() {
        return tiposButacas;
    }

    public static class DatoFuncion {
        @Expose
        @SerializedName("entradas_disponibles")
        private int entradasDisponibles;

        @Expose
        @SerializedName("vende_numeradas")
        private boolean vendeNumeradas;

        @Expose
        @SerializedName("vende_candy")
        private boolean vendeCandy;

        /**
         * yyyy-MM-dd HH:mm:ss
         */
        @Expose
        @SerializedName("fecha")
        private String fecha;

        public int getEntradasDisponibles() {
            return entradasDisponibles;
        }

        public boolean vendeNumeradas() {
            return vendeNumeradas;
        }

        public boolean vendeCandy() {
            return vendeCandy;
        }

        /**
         * @return null when the date is missing or cannot be parsed
         */
        public Date getFechaDate() {
            try {
                // A new formatter is built on each call, so no SimpleDateFormat, which is not
                // thread-safe, is shared; Locale.US keeps the parsing of digits apart from the
                // device locale, while the device's default time zone still sets the resulting
                // instant.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fecha);
            } catch (ParseException | NullPointerException e) {
                // A missing fecha reaches parse as null and throws NullPointerException, and text
                // that does not match throws ParseException; both end here as null.
                return null;
            }
        }
    }
}
