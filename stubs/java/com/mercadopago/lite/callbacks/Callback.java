// Stand-in for the MercadoPago SDK's service callback (the SDK is not served here).
package com.mercadopago.lite.callbacks;

import com.mercadopago.lite.exceptions.ApiException;

public interface Callback<T> {
    void success(T result);

    void failure(ApiException apiException);
}
