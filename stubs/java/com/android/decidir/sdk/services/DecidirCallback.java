// Stand-in for the Decidir SDK's callback (the SDK is not served here).
package com.android.decidir.sdk.services;

import com.android.decidir.sdk.exceptions.DecidirException;

public interface DecidirCallback<T> {
    void onSuccess(T result);

    void onFailure(DecidirException exception);
}
