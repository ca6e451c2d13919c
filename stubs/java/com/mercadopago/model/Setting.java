// Stand-in for the MercadoPago SDK's Setting (the SDK is not served here): the BIN rule of a
// payment method (a pattern the number starts with, minus an exclusion) and its number and code.
package com.mercadopago.model;

import java.io.Serializable;
import java.util.regex.Pattern;

public class Setting implements Serializable {
    private final String binPattern;
    private final String exclusionPattern;
    private final CardNumber cardNumber;
    private final SecurityCode securityCode;

    public Setting(String binPattern, String exclusionPattern, CardNumber cardNumber, SecurityCode securityCode) {
        this.binPattern = binPattern;
        this.exclusionPattern = exclusionPattern;
        this.cardNumber = cardNumber;
        this.securityCode = securityCode;
    }

    boolean matches(String bin) {
        return bin != null && Pattern.compile(binPattern).matcher(bin).lookingAt()
                && (exclusionPattern == null || !Pattern.compile(exclusionPattern).matcher(bin).lookingAt());
    }

    public CardNumber getCardNumber() {
        return cardNumber;
    }

    public SecurityCode getSecurityCode() {
        return securityCode;
    }
}
