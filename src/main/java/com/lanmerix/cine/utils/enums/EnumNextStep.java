/*
 * Lists next-step values, each carrying a fixed integer code, with lookups from that code or from
 * the constant's name.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumNextStep {
    confirmar(1),
    dalbe(2),
    checkout_cinexo(3),
    pagar(10);
    private final int valor;

    EnumNextStep(int value) {
        this.valor = value;
    }

    public int getValor() {
        return valor;
    }

    /**
     * Codes 1 to 3 map to their constants; any other code returns null.
     */
    public static EnumNextStep getEnumNextStep(int targetValue) {
        switch (targetValue) {
            case 1:
                return confirmar;
            case 2:
                return dalbe;
            case 3:
                return checkout_cinexo;
            default:
                return null;
        }
    }

    /**
     * Matches exact lowercase names only. Unknown names give null, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static EnumNextStep getEnumNextStep(String targetStringValue) {
        switch (targetStringValue) {
            case "confirmar":
                return confirmar;
            case "dalbe":
                return dalbe;
            case "checkout_cinexo":
                return checkout_cinexo;
            default:
                return null;
        }
    }
}
