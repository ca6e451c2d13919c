/*
 * Callback for payment processing: the payment result, an error response, or a failure with its
 * exception.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public interface IProcesarPagoResponse {
    void onResponseProcesarPago(boolean response, PaymentResult paymentResult);

    void onResponseFailure(boolean response, InfoResponse infoResponse);

    void onFailure(boolean response, Throwable t);
}
