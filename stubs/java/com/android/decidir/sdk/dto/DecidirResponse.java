// Stand-in for the Decidir SDK's response (the SDK is not served here): an HTTP-like status and
// the result.
package com.android.decidir.sdk.dto;

public class DecidirResponse<T> {
    private final int status;
    private final T result;

    public DecidirResponse(int status, T result) {
        this.status = status;
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }
}
