// Stand-in for the Decidir SDK's tokenizer (the SDK is not served and Decidir's servers are not
// here): it never contacts the API URL; it checks the card itself and answers 201 with a random
// token and the card's BIN, or a failure, later on the main looper.
package com.android.decidir.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.decidir.sdk.dto.DecidirResponse;
import com.android.decidir.sdk.dto.PaymentToken;
import com.android.decidir.sdk.dto.PaymentTokenResponse;
import com.android.decidir.sdk.exceptions.DecidirException;
import com.android.decidir.sdk.services.DecidirCallback;

import java.util.Calendar;
import java.util.UUID;

public class DecidirPaymentToken {
    private final String publicKey;

    public DecidirPaymentToken(String publicKey, String apiUrl) {
        this.publicKey = publicKey;
    }

    /**
     * withCybersource, profilingTimeoutSecs and context are not used here, so no Cybersource
     * device profiling ever runs, while the Decidir SDK can run it when withCybersource is true.
     */
    public void createPaymentToken(PaymentToken token, Context context, boolean withCybersource, int profilingTimeoutSecs,
                                   DecidirCallback<DecidirResponse<PaymentTokenResponse>> callback) {
        String error = check(token);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onFailure(new DecidirException(error));
            } else {
                callback.onSuccess(new DecidirResponse<>(201, new PaymentTokenResponse(
                        UUID.randomUUID().toString(), token.getCard_number().substring(0, 6))));
            }
        });
    }

    private String check(PaymentToken token) {
        String number = token.getCard_number();
        if (publicKey == null || publicKey.trim().isEmpty()) {
            return "invalid public key";
        }
        if (number == null || !number.matches("\\d{15,19}") || !luhn(number)) {
            return "invalid card number";
        }
        try {
            int month = Integer.parseInt(token.getCard_expiration_month());
            int year = Integer.parseInt(token.getCard_expiration_year());
            year = year < 100 ? 2000 + year : year;
            Calendar now = Calendar.getInstance();
            if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                return "invalid expiration date";
            }
        } catch (NumberFormatException e) {
            return "invalid expiration date";
        }
        if (token.getSecurity_code() == null || !token.getSecurity_code().matches("\\d{3,4}")) {
            return "invalid security code";
        }
        if (token.getCard_holder_name() == null || token.getCard_holder_name().trim().isEmpty()) {
            return "invalid card holder name";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
