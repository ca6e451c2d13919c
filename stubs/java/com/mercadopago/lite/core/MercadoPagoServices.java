// Stand-in for the MercadoPago SDK's services (the SDK is not served and MercadoPago's servers are
// not here): answers from a small built-in table of card brands, later on the main looper.
package com.mercadopago.lite.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mercadopago.lite.callbacks.Callback;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.lite.exceptions.CardTokenException;
import com.mercadopago.model.CardNumber;
import com.mercadopago.model.CardToken;
import com.mercadopago.model.Installment;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PayerCost;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.SecurityCode;
import com.mercadopago.model.Setting;
import com.mercadopago.model.Token;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MercadoPagoServices {
    private static final List<PaymentMethod> METHODS = Arrays.asList(
            method("visa", "Visa", "credit_card", "^4", "^(4517|4213)", 16, 3, "back"),
            method("master", "Mastercard", "credit_card", "^(5[1-5]|2[2-7])", "^(5179|5323)", 16, 3, "back"),
            method("amex", "American Express", "credit_card", "^3[47]", null, 15, 4, "front"),
            method("debvisa", "Visa Débito", "debit_card", "^(4517|4213)", null, 16, 3, "back"),
            method("debmaster", "Mastercard Débito", "debit_card", "^(5179|5323)", null, 16, 3, "back"));
    private static final Map<String, List<Issuer>> ISSUERS = new HashMap<>();

    static {
        ISSUERS.put("visa", Arrays.asList(new Issuer(1L), new Issuer(2L)));
        ISSUERS.put("master", Arrays.asList(new Issuer(1L), new Issuer(3L)));
        ISSUERS.put("amex", Collections.singletonList(new Issuer(4L)));
        ISSUERS.put("debvisa", Collections.singletonList(new Issuer(1L)));
        ISSUERS.put("debmaster", Collections.singletonList(new Issuer(3L)));
    }

    private final String publicKey;

    public MercadoPagoServices(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    private static PaymentMethod method(String id, String name, String type, String bin, String exclusion,
                                        int length, int codeLength, String codeLocation) {
        return new PaymentMethod(id, name, type, Collections.singletonList(new Setting(bin, exclusion,
                new CardNumber(length, "standard"), new SecurityCode(codeLength, codeLocation))),
                BigDecimal.ONE, new BigDecimal(type.equals("credit_card") ? 250000 : 100000));
    }

    private static PaymentMethod find(String paymentMethodId, String bin) {
        for (PaymentMethod method : METHODS) {
            if ((paymentMethodId == null || method.getId().equals(paymentMethodId)) && method.isValidForBin(bin)) {
                return method;
            }
        }
        return null;
    }

    public void getPaymentMethods(Callback<List<PaymentMethod>> callback) {
        answer(callback, new ArrayList<>(METHODS), null);
    }

    public void getIssuers(String paymentMethodId, String bin, Callback<List<Issuer>> callback) {
        PaymentMethod method = find(paymentMethodId, bin);
        answer(callback, method == null ? null : new ArrayList<>(ISSUERS.get(method.getId())), "invalid payment method or bin");
    }

    // 1 installment for debit; 1, 3 or 6 for credit, with 4% more per added installment.
    public void getInstallments(String bin, BigDecimal amount, Long issuerId, String paymentMethodId,
                                Callback<List<Installment>> callback) {
        PaymentMethod method = find(paymentMethodId, bin);
        List<Installment> installments = null;
        if (method != null) {
            List<PayerCost> payerCosts = new ArrayList<>();
            for (int count : method.getPaymentTypeId().equals("credit_card") ? new int[]{1, 3, 6} : new int[]{1}) {
                BigDecimal total = amount.multiply(BigDecimal.valueOf(100 + 4 * (count - 1)))
                        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                BigDecimal share = total.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP);
                payerCosts.add(new PayerCost(count, count + " x $ " + share + " ($ " + total + ")"));
            }
            installments = Collections.singletonList(new Installment(payerCosts));
        }
        answer(callback, installments, "invalid payment method or bin");
    }

    // A token with a random id for a card that passes every check.
    public void createToken(CardToken cardToken, Callback<Token> callback) {
        Token token = null;
        String error;
        try {
            PaymentMethod method = find(null, cardToken.getCardNumber());
            if (method == null) {
                throw new CardTokenException(CardTokenException.INVALID_PAYMENT_METHOD);
            }
            cardToken.validate(method);
            token = new Token(UUID.randomUUID().toString().replace("-", ""));
            error = null;
        } catch (CardTokenException e) {
            error = e.getMessage();
        }
        answer(callback, token, error);
    }

    private <T> void answer(Callback<T> callback, T result, String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publicKey == null || publicKey.trim().isEmpty()) {
                callback.failure(new ApiException("invalid public key"));
            } else if (result == null) {
                callback.failure(new ApiException(error));
            } else {
                callback.success(result);
            }
        });
    }
}
