package com.lanmerix.cine.utils;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Cupon;

import java.util.ArrayList;

public class Utils {

    /** 105 → "1 h 45 min". */
    public static String minutosToHorasString(Context context, int minutos) {
        // 105 gives "1 h 45 min", 60 gives "1 h", 45 gives "45 min" and 0 gives "0 min".
        int horas = minutos / 60;
        int resto = minutos % 60;
        if (horas == 0)
            return resto + " min";
        return resto == 0 ? horas + " h" : horas + " h " + resto + " min";
    }

    /** The user has to log in while no registration e-mail is stored. */
    public static boolean shouldLogIn(Context context) {
        return ApplicationData.getRegistrationEmail(context).isEmpty();
    }

    /** Whether the list already holds a coupon with the same id. */
    public static boolean checkContainsCoupons(ArrayList<Cupon> cupones, Cupon cupon) {
        for (Cupon c : cupones) {
            // Only ids are compared, so two coupons with equal ids count as the same coupon.
            if (c.getId() == cupon.getId())
                return true;
        }
        return false;
    }
}
