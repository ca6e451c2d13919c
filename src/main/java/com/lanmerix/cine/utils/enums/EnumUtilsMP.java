package com.lanmerix.cine.utils.enums;

/**
 * MercadoPago values compared by name: payment types, security code location and card number validation.
 */
public enum EnumUtilsMP {
    /**
     * Names must match the MercadoPago strings exactly, including case, because they are compared
     * by name.
     */
    credit_card,
    debit_card,
    front,
    back,
    standard
}
