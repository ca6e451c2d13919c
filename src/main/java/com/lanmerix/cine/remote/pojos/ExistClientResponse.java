package com.lanmerix.cine.remote.pojos;

import com.lanmerix.cine.remote.pojos.base.InfoResponse;

/**
 * isExito() answers whether the e-mail belongs to a client (or whether the save worked).
 */
public class ExistClientResponse extends InfoResponse {
}
