// Stand-in for the MercadoPago SDK's icon lookup (the SDK and its brand art are not served here):
// every method gets the app's generic card drawable.
package com.mercadopago.android.px.internal.util;

import android.content.Context;

public class MercadoPagoUtil {

    public static int getPaymentMethodIcon(Context context, String paymentMethodId) {
        return context.getResources().getIdentifier("ic_credit_card_color", "drawable", context.getPackageName());
    }
}
