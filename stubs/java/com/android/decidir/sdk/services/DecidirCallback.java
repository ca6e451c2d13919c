package com.android.decidir.sdk.services;

import com.android.decidir.sdk.exceptions.DecidirException;

// Stand-in for the Decidir SDK's callback (the SDK is not served here).
public interface DecidirCallback<T> {
    void onSuccess(T result);

    void onFailure(DecidirException exception);
}
