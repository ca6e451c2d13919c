package com.mercadopago.lite.callbacks;

import com.mercadopago.lite.exceptions.ApiException;

// Stand-in for the MercadoPago SDK's service callback (the SDK is not served here).
public interface Callback<T> {
    void success(T result);

    void failure(ApiException apiException);
}
