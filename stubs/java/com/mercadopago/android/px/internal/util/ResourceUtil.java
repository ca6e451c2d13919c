// Stand-in for the MercadoPago SDK's card colours (the SDK is not served here): the colour
// resource px_<method id> when the app has one, else white.
package com.mercadopago.android.px.internal.util;

import android.content.Context;

public class ResourceUtil {

    public static int getCardColor(String paymentMethodId, Context context) {
        int color = context.getResources().getIdentifier("px_" + paymentMethodId, "color", context.getPackageName());
        return color != 0 ? color : android.R.color.white;
    }
}
