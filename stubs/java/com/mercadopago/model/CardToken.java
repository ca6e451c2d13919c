// Stand-in for the MercadoPago SDK's CardToken (the SDK is not served here): the card data and
// its checks (number length and BIN per the method's setting, Luhn, security code, expiry).
package com.mercadopago.model;

import com.mercadopago.lite.exceptions.CardTokenException;

import java.util.Calendar;

public class CardToken {
    private final String cardNumber;
    private final Integer expirationMonth;
    private final Integer expirationYear;
    private final String securityCode;
    private final String cardholderName;

    /**
     * identificationType and identificationNumber are dropped here, while the SDK's CardToken
     * keeps them as the cardholder's identification.
     */
    public CardToken(String cardNumber, Integer expirationMonth, Integer expirationYear, String securityCode,
                     String cardholderName, String identificationType, String identificationNumber) {
        this.cardNumber = cardNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.securityCode = securityCode;
        this.cardholderName = cardholderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void validateCardNumber(PaymentMethod paymentMethod) throws CardTokenException {
        if (cardNumber == null || cardNumber.isEmpty()) {
            throw new CardTokenException(CardTokenException.INVALID_EMPTY_CARD);
        }
        Setting setting = paymentMethod.getSetting(cardNumber);
        if (setting == null) {
            throw new CardTokenException(CardTokenException.INVALID_CARD_BIN);
        }
        if (cardNumber.length() != setting.getCardNumber().getLength()) {
            throw new CardTokenException(CardTokenException.INVALID_CARD_LENGTH);
        }
        if ("standard".equals(setting.getCardNumber().getValidation()) && !checkLuhn(cardNumber)) {
            throw new CardTokenException(CardTokenException.INVALID_CARD_LUHN);
        }
    }

    public static void validateSecurityCode(String securityCode, PaymentMethod paymentMethod, String bin)
            throws CardTokenException {
        Setting setting = paymentMethod.getSetting(bin);
        if (setting == null) {
            throw new CardTokenException(CardTokenException.INVALID_CARD_BIN);
        }
        if (securityCode == null || securityCode.length() != setting.getSecurityCode().getLength()) {
            throw new CardTokenException(CardTokenException.INVALID_CVV_LENGTH);
        }
        if (!securityCode.matches("\\d*")) {
            throw new CardTokenException(CardTokenException.INVALID_FIELD);
        }
    }

    // A two-digit year is taken as 20yy; the card is valid through its expiry month.
    public static boolean validateExpiryDate(Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int fullYear = year < 100 ? 2000 + year : year;
        return fullYear * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    public static boolean checkLuhn(String number) {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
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

    // All the checks, as the token service runs them.
    public void validate(PaymentMethod paymentMethod) throws CardTokenException {
        validateCardNumber(paymentMethod);
        validateSecurityCode(securityCode, paymentMethod, cardNumber);
        if (!validateExpiryDate(expirationMonth, expirationYear) || cardholderName == null
                || cardholderName.trim().isEmpty()) {
            throw new CardTokenException(CardTokenException.INVALID_FIELD);
        }
    }
}
