/*
 * Callback pair for Mercado Pago installment lookups: one method receives the list of Installment,
 * the other an ApiException.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Installment;

import java.util.List;

public interface ISyncPaymentDetails {
    void onResponseInstallmentMP(boolean success, List<Installment> installments);

    void onResponseFailureMP(boolean success, ApiException apiException);
}
