package com.lanmerix.cine.utils.enums;

/**
 * The card token validation errors, by the MercadoPago error code (1 to 6).
 */
public enum EnumCardTokenException {
    /**
     * Codes must stay unique, because the lookup returns the first constant whose code matches.
     */
    INVALID_EMPTY_CARD(1),
    INVALID_CARD_BIN(2),
    INVALID_CARD_LENGTH(3),
    INVALID_CARD_LUHN(4),
    INVALID_CVV_LENGTH(5),
    INVALID_FIELD(6);

    private final int code;

    EnumCardTokenException(int code) {
        this.code = code;
    }

    /** Any other code is reported as an invalid field. */
    public static EnumCardTokenException getEnumCardTokenException(int code) {
        for (EnumCardTokenException value : values()) {
            if (value.code == code)
                return value;
        }
        return INVALID_FIELD;
    }
}
