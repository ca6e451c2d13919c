/*
 * Turns an in-memory Compra into the strings the payment step needs: a CardToken for the payment
 * library, a form-encoded purchase query and readable purchase descriptions. Both constructors
 * load the current complex from ApplicationData as JSON. Only the three-argument constructor keeps
 * a Reservation, which getJsonCompra reads. getJsonCompra appends parameters in a fixed order and
 * uses cutLastCharacter to close the coupon list. The description builders share getTotal and
 * getCantidadcombos, and they write today's date into the Compra when it has none.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.mercadopago.model.CardToken;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.SeleccionCombo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;

public class UtilsMP {
    private Context mContext;
    private Compra mSell;
    private Complejo mComplejo;
    private Reservation mReservation;

    public UtilsMP(Context context, Compra sell) {
        mContext = context;
        mSell = sell;
        Gson gson = new Gson();
        String json = ApplicationData.getComplejoActual(context);
        // An empty stored string leaves mComplejo null; otherwise Gson maps the JSON onto
        // Complejo.
        if (!json.isEmpty()) {
            mComplejo = gson.fromJson(json, Complejo.class);
        }
    }

    /**
     * Needed before calling getJsonCompra, because that method reads mReservation for the ticket
     * amount.
     */
    public UtilsMP(Context context, Compra sell, Reservation reservation) {
        mContext = context;
        mSell = sell;
        mReservation = reservation;
        Gson gson = new Gson();
        String json = ApplicationData.getComplejoActual(context);
        if (!json.isEmpty()) {
            mComplejo = gson.fromJson(json, Complejo.class);
        }
    }


    public CardToken getCardToken(String cardNumber, String cardExpirationMonth, String cardExpirationYear,
                                  String cardSecurityCode, String cardHolderName, String docType, String docNumber) {
        // Month and year must be decimal integer strings, or Integer.parseInt throws
        // NumberFormatException; the other fields go to CardToken as given.
        return new CardToken(String.valueOf(cardNumber), Integer.parseInt(String.valueOf(cardExpirationMonth)),
                Integer.parseInt(String.valueOf(cardExpirationYear)), String.valueOf(cardSecurityCode), String.valueOf(cardHolderName)
                , docType, String.valueOf(docNumber));
    }

    /**
     * Returns a form-encoded query, not JSON. The email and the uuid are URL-encoded, so an '&' or
     * '=' in them stays part of the value.
     */
    public String getJsonCompra() {

        // totalEntradas comes from the Reservation, not the Compra, so mReservation must be set.
        // ventaMovil is always 1. Only the email is URL-encoded here; the other values are
        // concatenated raw.
        String qBoxOffice = "idFuncion=" + mSell.getCodigoFuncion() + "&complejo_id=" + mSell.getIdComplejo() +
                "&emailComprador=" + Uri.encode(mSell.getEmail()) + "&totalEntradas=" + mReservation.getTransactionAmount() +
                "&butacasElegidas=" + mSell.getArrayButacas() + "&totalCandy=" + mSell.getTotalCandy() + "&ventaMovil=" + 1;
        String arrayCouponeQuery = "";
        String arrayPromocionesQuery = "";
        String arrayTarifaQuery = "";
        String arrayCantidadTarifaQuery = "";
        String arrayComboQuery = "";

        // Prefers the stored FCM user id and falls back to the buyer's email. When the fallback is
        // also null or empty, the uuid parameter is left out.
        String imeiUuid = ApplicationData.getFcmUserId(mContext);
        if (imeiUuid.isEmpty()) {
            imeiUuid = mSell.getEmail();
        }
        if (imeiUuid != null && !imeiUuid.isEmpty()) {
            qBoxOffice = qBoxOffice + "&uuid=" + Uri.encode(imeiUuid);
        }


        ArrayList<String> arrayCantidadTarifas = mSell.getArrayCantidadTarifas();

        // Each empty entry is sent as the literal text null, so quantities ["2", ""] become
        // &cantidadEntradas[]=2&cantidadEntradas[]=null. Tarifas and promociones below follow the
        // same rule.
        if (arrayCantidadTarifas != null) {
            for (String cantidadTarifa : mSell.getArrayCantidadTarifas()) {
                if (!cantidadTarifa.isEmpty()) {
                    arrayCantidadTarifaQuery += "&cantidadEntradas[]=" + cantidadTarifa;
                } else {
                    arrayCantidadTarifaQuery += "&cantidadEntradas[]=" + null;
                }
            }
        }


        if (mSell.getArrayTarifas() != null) {
            for (String tarifa : mSell.getArrayTarifas()) {
                if (!tarifa.isEmpty()) {
                    arrayTarifaQuery += "&tarifas[]=" + tarifa;
                } else {
                    arrayTarifaQuery += "&tarifas[]=" + null;
                }
            }
        }


        if (mSell.getJsonPromociones() != null) {
            for (String idPromocion : mSell.getJsonPromociones()) {
                if (!idPromocion.isEmpty()) {
                    arrayPromocionesQuery += "&promociones[]=" + idPromocion;
                } else {
                    arrayPromocionesQuery += "&promociones[]=" + null;
                }
            }
        }


        // Coupons go as one bracketed value rather than repeated keys. ["A1", "B2"] yields
        // &cupones=[A1,B2], with cutLastCharacter removing the loop's trailing comma. An empty
        // list adds nothing.
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            arrayCouponeQuery = "&cupones=";
            arrayCouponeQuery += "[";
            for (String coupon : mSell.getJsonCoupones()) {
                arrayCouponeQuery += coupon + ",";
            }
            arrayCouponeQuery = cutLastCharacter(arrayCouponeQuery);
            arrayCouponeQuery += "]";
        }


        // The append order is tarifas, promociones, cupones, descuentoVenta, cantidadEntradas,
        // then combos.
        if (!arrayTarifaQuery.isEmpty()) {
            qBoxOffice += arrayTarifaQuery;
        }
        if (!arrayPromocionesQuery.isEmpty()) {
            qBoxOffice += arrayPromocionesQuery;
            Log.d("Array promociones ====>", arrayPromocionesQuery);
        }
        if (!arrayCouponeQuery.isEmpty()) {
            qBoxOffice += arrayCouponeQuery;
            Log.d("Array cupones ====>", arrayCouponeQuery);
        }
        // A zero discount is still sent; only a negative total leaves descuentoVenta out.
        if (mSell.getDescuentoTotal() >= 0) {
            qBoxOffice += "&descuentoVenta=" +mSell.getDescuentoTotal();
        }
        if (!arrayCantidadTarifaQuery.isEmpty()) {
            qBoxOffice += arrayCantidadTarifaQuery;
        }
        Log.d("Array cantidad ====>", arrayCantidadTarifaQuery);
        try {

            // Codes, quantities and preference arrays are parallel lists, sent only when all three
            // lengths match. A "0" code or quantity goes out empty, and an empty preference array
            // goes out as ''. For example, codes "5,0", quantities "2,0" and preferences [[7],[]]
            // give
            // &combos[]=5&cantCombos[]=2&preferenciasCombos[]=[7]&combos[]=&cantCombos[]=&preferenciasCombos[]=''.
            String combosArray[] = mSell.getArrayCombos().split(",");
            String cantCombosArray[] = mSell.getArrayCantidadCombos().split(",");
            JSONArray preferenciasCombosJsArray = new JSONArray(mSell.getJsonArrayPreferenciasCombos());
            if (preferenciasCombosJsArray.length() == combosArray.length && combosArray.length == cantCombosArray.length) {
                for (int i = 0; i < preferenciasCombosJsArray.length(); i++) {
                    String codigoCombo = combosArray[i].equals("0") ? "" : combosArray[i];
                    String cantidadCombo = cantCombosArray[i].equals("0") ? "" : cantCombosArray[i];
                    arrayComboQuery += "&combos[]=" + codigoCombo;
                    arrayComboQuery += "&cantCombos[]=" + cantidadCombo;
                    String jsonPref = preferenciasCombosJsArray.getJSONArray(i).toString();
                    if (jsonPref.equals("[]")) {
                        jsonPref = "''";
                    }
                    arrayComboQuery += "&preferenciasCombos[]=" + jsonPref;
                }
            }
            // The combos are appended only after the loop finishes. An exception part-way, such as
            // a null string or malformed preference JSON, is caught below, so the query then
            // carries no combo parameters, but everything before them is still returned.
            if (!arrayComboQuery.isEmpty()) {
                qBoxOffice += arrayComboQuery;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return qBoxOffice;
    }


    /**
     * Short description with a two-digit year, formatted in the device's default time zone.
     */
    public String getDescriptionItemView() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
        dateFormat.setCalendar(calendar);

        // Writes the current time into the Compra itself when it has no date, not just into this
        // string.
        if (mSell.getFecha() == null) {
            mSell.setFecha(new Date(Calendar.getInstance().getTimeInMillis()));
        }
        String description;

        // Any non-zero candy total, even a negative one, selects the long form with candy count
        // and candy total. Zero selects the form with only date, ticket count, purchase total and
        // title.
        if (mSell.getTotalCandy() != 0) {
            description = String.format("Fecha Funcion: %s, Cantidad de entradas: %d, Total Entrada: %s, Productos " +
                            "Candy: %d, Total Candy: %s, Total Compra: %s, Pelicula: %s", dateFormat.format(mSell.getFecha()),
                    mSell.cantidadTotalEntradas(), MathTools.format2f(mSell.getTotal()), getCantidadcombos(),
                    MathTools.format2f(mSell.getTotalCandy()), MathTools.format2f(getTotal()), mSell.getTituloPelicula());

        } else {

            description = String.format("Fecha Funcion: %s, Cantidad de entradas: %d, Total Compra: %s, Pelicula: %s",
                    dateFormat.format(mSell.getFecha()),
                    mSell.cantidadTotalEntradas(), MathTools.format2f(getTotal()), mSell.getTituloPelicula());
        }
        return description;
    }

    /**
     * Sums the quantity of every combo selection; an empty selection list gives 0.
     */
    private int getCantidadcombos() {
        int cantidad = 0;
        for (SeleccionCombo seleccionCombo : mSell.getSeleccionCombos()) {
            cantidad += seleccionCombo.getCantidad();
        }
        return cantidad;
    }

    /**
     * Longer description with function and film codes and a four-digit year.
     */
    private String getDescripcionItem() {
        // Unlike the short form, this one always lists the candy fields, even when the candy total
        // is zero.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setCalendar(calendar);
        if (mSell.getFecha() == null) {
            mSell.setFecha(new Date(Calendar.getInstance().getTimeInMillis()));
        }
        String description = String.format("Funcion: %d, Pelicula: %s, Fecha: %s, Cantidad de entradas: %d, Total Entrada: %s, Productos " +
                "Candy: %d, Total Candy: %s, Total Compra: %s", mSell.getCodigoFuncion(), mSell.getCodigoPelicula(), dateFormat.format(mSell.getFecha()),
                mSell.cantidadTotalEntradas(), MathTools.format2f(mSell.getTotal()), getCantidadcombos(),
                MathTools.format2f(mSell.getTotalCandy()), MathTools.format2f(getTotal()));

        return description;
    }

    /**
     * Candy is added only when it is positive. For example, tickets 100 with candy 30 give 130,
     * while candy 0 or -5 gives 100.
     */
    public double getTotal() {

        return mSell.getTotalCandy() > 0 ? mSell.getTotal() + mSell.getTotalCandy() : mSell.getTotal();
    }

    /**
     * Removes at most one trailing comma; null, empty or comma-free input comes back unchanged.
     */
    private String cutLastCharacter(String value) {
        if (value != null && value.length() > 0
                && value.charAt(value.length() - 1) == ',') {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }
}
