// Stand-in for the MercadoPago SDK's CardTokenException (the SDK is not served here).
package com.mercadopago.lite.exceptions;

public class CardTokenException extends Exception {
    public static final int INVALID_EMPTY_CARD = 1;
    public static final int INVALID_CARD_BIN = 2;
    public static final int INVALID_CARD_LENGTH = 3;
    public static final int INVALID_CARD_LUHN = 4;
    public static final int INVALID_CVV_LENGTH = 5;
    public static final int INVALID_FIELD = 6;
    public static final int INVALID_CARD_NUMBER_INCOMPLETE = 7;
    public static final int INVALID_PAYMENT_METHOD = 8;

    private static final String[] MESSAGES = {"", "empty card number", "invalid card bin",
            "invalid card number length", "invalid card number", "invalid security code length",
            "invalid field", "incomplete card number", "invalid payment method"};

    private final int errorCode;

    public CardTokenException(int errorCode) {
        super(MESSAGES[errorCode]);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
