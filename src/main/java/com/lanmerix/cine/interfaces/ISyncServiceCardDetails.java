/*
 * Callback set for Mercado Pago card lookups: separate methods receive payment methods, issuers,
 * or the ApiException of a failed call.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PaymentMethod;

import java.util.List;

public interface ISyncServiceCardDetails {
    void onResponsePaymentMethodMP(boolean success, List<PaymentMethod> paymentMethods);

    void onResponseIssuerMP(boolean success, List<Issuer> issuers);

    void onResponseFailureMP(boolean success, ApiException apiException);
}
