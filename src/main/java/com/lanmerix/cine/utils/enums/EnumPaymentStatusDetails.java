package com.lanmerix.cine.utils.enums;

/**
 * Messages for the payment status details that the payment answers with.
 */
public enum EnumPaymentStatusDetails {
    cc_rejected_other_reason("El pago fue rechazado. Probá con otra tarjeta u otro medio de pago.");

    private final String message;

    EnumPaymentStatusDetails(String message) {
        this.message = message;
    }

    public static String getPaymentStatusDetails(String statusDetail) {
        // The detail is matched by constant name and must be exact. valueOf throws
        // IllegalArgumentException for any other name.
        return valueOf(statusDetail).message;
    }
}
