package com.lanmerix.cine.utils.enums;

/**
 * Steps of the sale wizard recorded in the pre-sale record.
 */
public enum EnumEstadoWizar {
    /**
     * The recorded number is getValor, not the ordinal, so reordering these constants does not
     * change it.
     */
    CANDY(1),
    PAGAR(2);

    private final int valor;

    EnumEstadoWizar(int valor) {
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }
}
