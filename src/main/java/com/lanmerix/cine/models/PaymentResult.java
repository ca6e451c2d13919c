/*
 * Gson model of a payment result: an id string and an approved flag, which defaults to false when
 * the key is missing.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The payment server's answer to a charge.
 */
public class PaymentResult implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("approved")
    private boolean approved;

    public String getId() {
        return id;
    }

    public boolean isApproved() {
        return approved;
    }
}
