package com.android.decidir.sdk.exceptions;

// Stand-in for the Decidir SDK's error (the SDK is not served here).
public class DecidirException extends RuntimeException {

    public DecidirException(String message) {
        super(message);
    }
}
