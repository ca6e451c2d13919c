// Stand-in for the Decidir SDK's error (the SDK is not served here).
package com.android.decidir.sdk.exceptions;

public class DecidirException extends RuntimeException {

    public DecidirException(String message) {
        super(message);
    }
}
