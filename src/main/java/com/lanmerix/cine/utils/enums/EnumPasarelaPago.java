/*
 * Enumerates payment gateways with integer codes 1 to 7, plus two name lookups that split the
 * constants into disjoint groups.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumPasarelaPago {
    cinexo(1),
    checkout_cinexo(2),
    mercado_pago(3),
    decidir(4),
    tipre(5),
    tigo(6),
    cinema(7);

    private final int valor;

    private EnumPasarelaPago(int value) {
        this.valor = value;
    }

    public int getValor() {
        return valor;
    }

    /**
     * Resolves only "cinexo" and "checkout_cinexo"; every other name gives null, and a null
     * argument throws NullPointerException.
     */
    public static EnumPasarelaPago getEnumViewPagar(String targetStringValue) {
        switch (targetStringValue) {
            case "cinexo":
                return cinexo;
            case "checkout_cinexo":
                return checkout_cinexo;

            default:
                return null;
        }
    }

    /**
     * Resolves the five other gateway names. "cinexo" and "checkout_cinexo" give null here, so the
     * lookup must match the group the name belongs to.
     */
    public static EnumPasarelaPago getEnumPasarela(String targetStringValue) {
        switch (targetStringValue) {
            case "decidir":
                return decidir;
            case "tipre":
                return tipre;
            case "tigo":
                return tigo;
            case "mercado_pago":
                return mercado_pago;
            case "cinema":
                return cinema;

            default:
                return null;
        }
    }

}
