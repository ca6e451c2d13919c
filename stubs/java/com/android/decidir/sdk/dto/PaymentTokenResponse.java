// Stand-in for the Decidir SDK's payment token answer (the SDK is not served here).
package com.android.decidir.sdk.dto;

public class PaymentTokenResponse {
    private final String id;
    private final String bin;

    public PaymentTokenResponse(String id, String bin) {
        this.id = id;
        this.bin = bin;
    }

    public String getId() {
        return id;
    }

    public String getBin() {
        return bin;
    }
}
