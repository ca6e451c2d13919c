package com.mercadopago.model;

import java.io.Serializable;

// Stand-in for the MercadoPago SDK's Issuer (the SDK is not served here).
public class Issuer implements Serializable {
    private final Long id;

    public Issuer(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
