// Stand-in for the MercadoPago SDK's PaymentMethod (the SDK is not served here).
package com.mercadopago.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A card brand with its BIN settings and allowed amount range; each BIN query uses the first
 * Setting that matches, and a BIN matching none is invalid and needs no security code.
 */
public class PaymentMethod implements Serializable {
    private final String id;
    private final String name;
    private final String paymentTypeId;
    private final List<Setting> settings;
    private final BigDecimal minAllowedAmount;
    private final BigDecimal maxAllowedAmount;

    public PaymentMethod(String id, String name, String paymentTypeId, List<Setting> settings,
                         BigDecimal minAllowedAmount, BigDecimal maxAllowedAmount) {
        this.id = id;
        this.name = name;
        this.paymentTypeId = paymentTypeId;
        this.settings = settings;
        this.minAllowedAmount = minAllowedAmount;
        this.maxAllowedAmount = maxAllowedAmount;
    }

    Setting getSetting(String bin) {
        for (Setting setting : settings) {
            if (setting.matches(bin)) {
                return setting;
            }
        }
        return null;
    }

    public boolean isValidForBin(String bin) {
        return getSetting(bin) != null;
    }

    public boolean isSecurityCodeRequired(String bin) {
        Setting setting = getSetting(bin);
        return setting != null && setting.getSecurityCode().getLength() > 0;
    }

    // Every brand of the stand-in's table asks for the holder's identification.
    public boolean isIdentificationNumberRequired() {
        return true;
    }

    public boolean isIdentificationTypeRequired() {
        return true;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    // No image server here: a local name, never fetched.
    public String getSecureThumbnail() {
        return id + ".gif";
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public BigDecimal getMinAllowedAmount() {
        return minAllowedAmount;
    }

    public BigDecimal getMaxAllowedAmount() {
        return maxAllowedAmount;
    }
}
