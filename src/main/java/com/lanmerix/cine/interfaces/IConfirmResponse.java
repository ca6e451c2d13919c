/*
 * Callback for a confirmation request: success, an error response, or a failure with its
 * exception.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public interface IConfirmResponse {
    void onResponseConfirm(boolean response, InfoResponse infoResponse);

    void onResponseFailure(boolean response, InfoResponse infoResponse);

    void onFailure(boolean response, Throwable t);
}
