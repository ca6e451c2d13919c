/*
 * Callback with a coupon request's outcome, its message and the coupon.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Cupon;

public interface ICouponResponse {
    void onResponseCoupon(boolean ok, String message, Cupon cupon);
}
