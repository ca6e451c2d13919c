/*
 * Wraps MercadoPago's lite services, built once with the given public key, and forwards each
 * asynchronous answer to a screen listener. The methods cover payment methods and issuers through
 * ISyncServiceCardDetails, installments through ISyncPaymentDetails and card tokens through
 * ISyncCreateTokenCard. The calls share only the services object and keep no state between them,
 * so the class itself enforces no order among them.
 */
package com.lanmerix.cine.sync;

import android.content.Context;

import com.lanmerix.cine.interfaces.ISyncCreateTokenCard;
import com.lanmerix.cine.interfaces.ISyncPaymentDetails;
import com.lanmerix.cine.interfaces.ISyncServiceCardDetails;
import com.mercadopago.lite.callbacks.Callback;
import com.mercadopago.lite.core.MercadoPagoServices;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.CardToken;
import com.mercadopago.model.Installment;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.Token;

import java.math.BigDecimal;
import java.util.List;

/**
 * MercadoPago's services with the reservation's public key; each answer goes to the screen's interface.
 */
public class SyncMercadoPago {

    private final MercadoPagoServices mServices;

    public SyncMercadoPago(Context context, String publicKey) {
        // One services instance serves every call of this wrapper; the public key is the
        // MercadoPago key that each query and token request is made with.
        mServices = new MercadoPagoServices(context, publicKey);
    }

    public void getPaymentMethodMercadoPagoSync(final ISyncServiceCardDetails listener) {
        mServices.getPaymentMethods(new Callback<List<PaymentMethod>>() {
            @Override
            public void success(List<PaymentMethod> paymentMethods) {
                // The flag is true on both the success and the failure path, so a listener tells
                // the outcome by which of its methods is called, not by this first argument.
                listener.onResponsePaymentMethodMP(true, paymentMethods);
            }

            @Override
            public void failure(ApiException apiException) {
                listener.onResponseFailureMP(true, apiException);
            }
        });
    }

    public void getIssuersMercadoPagoSync(final ISyncServiceCardDetails listener, String paymentMethodId, String bin) {
        // bin is the card number's leading digits; issuers are looked up for that bin together
        // with the chosen payment method id.
        mServices.getIssuers(paymentMethodId, bin, new Callback<List<Issuer>>() {
            @Override
            public void success(List<Issuer> issuers) {
                listener.onResponseIssuerMP(true, issuers);
            }

            @Override
            public void failure(ApiException apiException) {
                listener.onResponseFailureMP(true, apiException);
            }
        });
    }

    public void getInstallmentsMercadoPagoSync(final ISyncPaymentDetails listener, String bin, BigDecimal amount,
                                               Long issuerId, String paymentMethodId) {
        // The amount goes as a BigDecimal, so the price reaches the installment query without
        // floating-point rounding.
        mServices.getInstallments(bin, amount, issuerId, paymentMethodId, new Callback<List<Installment>>() {
            @Override
            public void success(List<Installment> installments) {
                listener.onResponseInstallmentMP(true, installments);
            }

            @Override
            public void failure(ApiException apiException) {
                listener.onResponseFailureMP(true, apiException);
            }
        });
    }

    public void createTokenMercadoPagoSync(final ISyncCreateTokenCard listener, CardToken cardToken) {
        mServices.createToken(cardToken, new Callback<Token>() {
            @Override
            public void success(Token token) {
                listener.onResponseTokenMercadoPago(true, token);
            }

            @Override
            public void failure(ApiException apiException) {
                // Token failures go to the token listener's own failure method, not
                // onResponseFailureMP, because ISyncCreateTokenCard is a separate interface from
                // the other two.
                listener.onFailureTokenMercadoPago(true, apiException);
            }
        });
    }
}
