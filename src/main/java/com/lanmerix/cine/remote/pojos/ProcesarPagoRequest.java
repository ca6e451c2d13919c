/*
 * Builds the JSON body of a payment: a payment block with reference, installment count,
 * description and payer, plus a gateway_payload whose shape depends on the gateway. Because
 * gateway_payload is declared as Object, Gson writes it with the fields of whichever object was
 * set at run time. That lets one request class carry the token data of either gateway. Nothing is
 * checked here: each field goes out as set, and unset strings are left out under Gson's default
 * handling of nulls.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A charge of a reservation, with the gateway's card token data in gateway_payload.
 */
public class ProcesarPagoRequest {

    @Expose
    @SerializedName("payment")
    private Payment payment;

    /**
     * A MercadoPagoGateway or a DecidirGateway.
     */
    @Expose
    @SerializedName("gateway_payload")
    private Object gatewayPayload;

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setGatewayPayload(Object gatewayPayload) {
        this.gatewayPayload = gatewayPayload;
    }

    /**
     * installments is an int, so leaving it unset sends 0 rather than dropping the key. payer is a
     * nested object that is omitted while null.
     */
    public static class Payment {
        @Expose
        @SerializedName("reference_id")
        private String referenceId;

        @Expose
        @SerializedName("installments")
        private int installments;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("payer")
        private Payer payer;

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public void setInstallments(int installments) {
            this.installments = installments;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPayer(Payer payer) {
            this.payer = payer;
        }
    }

    /**
     * Identity of the person paying. number_identification is a string, so leading zeros and
     * separators are kept exactly as given.
     */
    public static class Payer {
        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("number_identification")
        private String numberIdentification;

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumberIdentification(String numberIdentification) {
            this.numberIdentification = numberIdentification;
        }
    }

    /**
     * Payload used when the gateway is MercadoPago: the card token plus the payment method id,
     * issuer id and e-mail, all as strings.
     */
    public static class MercadoPagoGateway {
        @Expose
        @SerializedName("token")
        private String token;

        @Expose
        @SerializedName("payment_method_id")
        private String paymentMethodId;

        @Expose
        @SerializedName("issuer_id")
        private String issuerId;

        @Expose
        @SerializedName("email")
        private String email;

        public void setToken(String token) {
            this.token = token;
        }

        public void setPaymentMethodId(String paymentMethodId) {
            this.paymentMethodId = paymentMethodId;
        }

        public void setIssuerId(String issuerId) {
            this.issuerId = issuerId;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Payload used when the gateway is Decidir: two strings, id and bin, where bin is the issuer
     * identification prefix of a card number.
     */
    public static class DecidirGateway {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("bin")
        private String bin;

        public void setId(String id) {
            this.id = id;
        }

        public void setBin(String bin) {
            this.bin = bin;
        }
    }
}
