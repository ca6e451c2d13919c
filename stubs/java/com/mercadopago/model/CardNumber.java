// Stand-in for the MercadoPago SDK's CardNumber setting (the SDK is not served here).
package com.mercadopago.model;

import java.io.Serializable;

public class CardNumber implements Serializable {
    private final int length;
    private final String validation;

    public CardNumber(int length, String validation) {
        this.length = length;
        this.validation = validation;
    }

    public int getLength() {
        return length;
    }

    public String getValidation() {
        return validation;
    }
}
