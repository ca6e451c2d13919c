/*
 * Reads the client's e-mail and document number from the cliente object next to the inherited
 * status. getCliente is null when that object is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public class ClientDataResponse extends InfoResponse {

    @Expose
    @SerializedName("cliente")
    private Cliente cliente;

    public Cliente getCliente() {
        return cliente;
    }

    /**
     * dni is parsed as a number, so a missing key reads as 0 and a value containing dots or
     * letters fails to parse.
     */
    public static class Cliente {
        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("dni")
        private long dni;

        public String getEmail() {
            return email;
        }

        public long getDni() {
            return dni;
        }
    }
}
