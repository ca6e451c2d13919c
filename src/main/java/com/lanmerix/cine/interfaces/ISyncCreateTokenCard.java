/*
 * Callback pair for a Mercado Pago card token request: one method receives the Token, the other
 * the ApiException.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Token;

public interface ISyncCreateTokenCard {
    void onResponseTokenMercadoPago(boolean success, Token token);

    void onFailureTokenMercadoPago(boolean success, ApiException apiException);
}
