// Stand-in for the MercadoPago SDK's SecurityCode setting (the SDK is not served here).
package com.mercadopago.model;

import java.io.Serializable;

public class SecurityCode implements Serializable {
    private final int length;
    private final String cardLocation;

    public SecurityCode(int length, String cardLocation) {
        this.length = length;
        this.cardLocation = cardLocation;
    }

    public int getLength() {
        return length;
    }

    public String getCardLocation() {
        return cardLocation;
    }
}
