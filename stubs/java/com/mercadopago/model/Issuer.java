// Stand-in for the MercadoPago SDK's Issuer (the SDK is not served here).
package com.mercadopago.model;

import java.io.Serializable;

public class Issuer implements Serializable {
    private final Long id;

    public Issuer(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
