// Stand-in for the MercadoPago SDK's ApiException (the SDK is not served here): the error a
// service call answers, a plain object with a message.
package com.mercadopago.lite.exceptions;

public class ApiException {
    private final String message;

    public ApiException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
