/*
 * Lists a client's past purchases found under compras, each reduced to a film, a date and a total,
 * next to the inherited status fields.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

import java.util.ArrayList;

public class ComprasClienteResponse extends InfoResponse {

    @Expose
    @SerializedName("compras")
    private ArrayList<CompraCliente> compras;

    public ArrayList<CompraCliente> getCompras() {
        return compras;
    }

    /**
     * fecha stays the raw server string, with no date parsing. total is a double, so a missing key
     * reads as 0.0.
     */
    public static class CompraCliente {
        @Expose
        @SerializedName("pelicula")
        private String pelicula;

        @Expose
        @SerializedName("fecha")
        private String fecha;

        @Expose
        @SerializedName("total")
        private double total;

        public String getPelicula() {
            return pelicula;
        }

        public String getFecha() {
            return fecha;
        }

        public double getTotal() {
            return total;
        }
    }
}
