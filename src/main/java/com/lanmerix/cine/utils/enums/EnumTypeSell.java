package com.lanmerix.cine.utils.enums;

/**
 * How a sale is delivered: at the complex, by delivery, or at the drive-in.
 */
public enum EnumTypeSell {
    /**
     * Constant names are lowercase, so name() and valueOf use exactly these spellings.
     */
    local,
    delivery,
    autocine
}
