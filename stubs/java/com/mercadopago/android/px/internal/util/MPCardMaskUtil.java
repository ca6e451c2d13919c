// Stand-in for the MercadoPago SDK's card mask (the SDK is not served here): the typed digits,
// then '•' up to the card's length, in groups of four.
package com.mercadopago.android.px.internal.util;

public class MPCardMaskUtil {

    public static String buildNumberWithMask(int cardLength, String number) {
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < cardLength; i++) {
            if (i > 0 && i % 4 == 0) {
                mask.append(' ');
            }
            mask.append(i < number.length() ? number.charAt(i) : '•');
        }
        return mask.toString();
    }
}
