package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Cupon;

/**
 * Implementations must not assume a coupon is present, because partner promotion results pass
 * none.
 */
public interface IValidateCouponResponse {
    /**
     * @param value the validated coupon, or null for a partner promotion
     */
    void onValidateResponseCoupon(boolean success, String textValidate, Cupon value);
}
