// Stand-in for the MercadoPago SDK's PayerCost (the SDK is not served here): one installment
// option; the no-arg one is empty.
package com.mercadopago.model;

public class PayerCost {
    private Integer installments;
    private String recommendedMessage;

    public PayerCost() {
    }

    public PayerCost(Integer installments, String recommendedMessage) {
        this.installments = installments;
        this.recommendedMessage = recommendedMessage;
    }

    public Integer getInstallments() {
        return installments;
    }

    public String getRecommendedMessage() {
        return recommendedMessage;
    }
}
