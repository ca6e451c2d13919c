/*
 * Gson model of the server's answer to a reservation. It carries the gateway name, the amount and
 * payer email, reference, observation and complex id. It also carries optional Mercado Pago and
 * Decidir gateway blocks and the ordered list of steps. Every nested type is Serializable so the
 * whole object can be passed between screens.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's answer to a reservation: what the payment screens need to charge and confirm it.
 */
public class Reservation implements Serializable {

    /**
     * Raw gateway name; it selects which of the two gateway blocks below applies.
     */
    @Expose
    @SerializedName("pasarela_pago")
    private String pasarelaPago;

    /**
     * Primitive double; a missing key reads as 0.0.
     */
    @Expose
    @SerializedName("transaction_amount")
    private double transactionAmount;

    @Expose
    @SerializedName("payer_email")
    private String payerEmail;

    @Expose
    @SerializedName("reference_id")
    private String referenceId;

    @Expose
    @SerializedName("observation")
    private String observation;

    @Expose
    @SerializedName("complejo_id")
    private long complejoId;

    /**
     * Gson leaves this null when the JSON omits the block, for example when the other gateway is
     * used.
     */
    @Expose
    @SerializedName("mercado_pago_gateway")
    private MercadoPagoGateway mercadoPagoGateway;

    @Expose
    @SerializedName("decidir_gateway")
    private DecidirGateway decidirGateway;

    /**
     * Null when the key is absent. List order follows the JSON array, which sets the order the
     * steps are taken.
     */
    @Expose
    @SerializedName("steps")
    private ArrayList<Step> steps;

    public String getPasarelaPago() {
        return pasarelaPago;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getObservation() {
        return observation;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public MercadoPagoGateway getMercadoPagoGateway() {
        return mercadoPagoGateway;
    }

    public DecidirGateway getDecidirGateway() {
        return decidirGateway;
    }

    /**
     * Returns the list itself, so changes a caller makes are seen by every holder of this
     * Reservation.
     */
    public ArrayList<Step> getSteps() {
        return steps;
    }

    /**
     * A call the payment flow makes next; its name is an EnumNextStep name.
     */
    public static class Step implements Serializable {
        /**
         * Matched against EnumNextStep names; Gson keeps it as plain text, so no check happens at
         * parse time.
         */
        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("token")
        private String token;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Mercado Pago settings sent with the reservation: the public key and country parameters. It
     * is a static nested class so it serializes without a reference to an outer Reservation.
     */
    public static class MercadoPagoGateway implements Serializable {
        @Expose
        @SerializedName("public_key")
        private String publicKey;

        @Expose
        @SerializedName("parametros_pais")
        private ParametrosPais parametrosPais;

        public String getPublicKey() {
            return publicKey;
        }

        public ParametrosPais getParametrosPais() {
            return parametrosPais;
        }
    }

    /**
     * Country parameters block; only its nombre is mapped.
     */
    public static class ParametrosPais implements Serializable {
        @Expose
        @SerializedName("nombre")
        private String nombre;

        public String getNombre() {
            return nombre;
        }
    }

    /**
     * Decidir settings block; it holds just the public key.
     */
    public static class DecidirGateway implements Serializable {
        @Expose
        @SerializedName("public_key")
        private String publicKey;

        public String getPublicKey() {
            return publicKey;
        }
    }
}
