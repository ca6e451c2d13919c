/*
 * Serializable Gson model of a tariff. It holds the price, the minimum quantity and the seat type.
 * It also holds the quota counters (totales, vendidas, vendidasTemporales), the promotional flag
 * and the partner entities. calcularButacasDisponible turns the counters into a cached remaining
 * count that must be recomputed after any of them changes.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tarifa implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("serie")
    private String serie;

    @Expose
    @SerializedName("cantidad_minima")
    private int cantidadMinima;

    @Expose
    @SerializedName("precio")
    private double precio;

    @Expose
    @SerializedName("tipo_butaca_id")
    private int tipoButacaId;

    @Expose
    @SerializedName("tipo_tarifa")
    private String tipoTarifa;

    /**
     * -1 when the tariff has no quota of its own.
     */
    @Expose
    @SerializedName("totales")
    private int totales;

    @Expose
    @SerializedName("vendidas")
    private int vendidas;

    @Expose
    @SerializedName("vendidas_temporales")
    private int vendidasTemporales;

    @Expose
    @SerializedName("descripcion")
    private String descripcion;

    /**
     * 0 = normal tariff, anything else = promotional.
     */
    @Expose
    @SerializedName("es_promocional")
    private int esPromocional;

    /**
     * The initializer gives an empty list when the JSON has no entidades; Gson replaces it when
     * the key is present.
     */
    @Expose
    @SerializedName("entidades")
    private List<Entidad> entidades = new ArrayList<>();

    /**
     * Not mapped to JSON; it is 0 until calcularButacasDisponible runs.
     */
    private int butacasDisponible;

    /**
     * Explicit no-arg constructor, so Gson builds instances through it and the field initializers
     * above run.
     */
    public Tarifa() {
    }

    /**
     * Seats left on this tariff's own quota, for functions with several seat types.
     */
    public void calcularButacasDisponible() {
        // Example: totales 50, vendidas 30, vendidasTemporales 5 gives 15. With totales -1 and
        // nothing sold the result is -1. The value is cached and not updated by the setters below.
        butacasDisponible = totales - vendidas - vendidasTemporales;
    }

    public int getButacasDisponible() {
        return butacasDisponible;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public int getCantidadMinima() {
        return cantidadMinima;
    }

    public void setCantidadMinima(int cantidadMinima) {
        this.cantidadMinima = cantidadMinima;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public int getTipoButacaId() {
        return tipoButacaId;
    }

    public void setTipoButacaId(int tipoButacaId) {
        this.tipoButacaId = tipoButacaId;
    }

    public String getTipoTarifa() {
        return tipoTarifa;
    }

    public void setTipoTarifa(String tipoTarifa) {
        this.tipoTarifa = tipoTarifa;
    }

    public int getTotales() {
        return totales;
    }

    public void setTotales(int totales) {
        this.totales = totales;
    }

    public int getVendidas() {
        return vendidas;
    }

    public void setVendidas(int vendidas) {
        this.vendidas = vendidas;
    }

    public int getVendidasTemporales() {
        return vendidasTemporales;
    }

    public void setVendidasTemporales(int vendidasTemporales) {
        this.vendidasTemporales = vendidasTemporales;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Raw int; callers compare it with 0 to tell normal from promotional.
     */
    public int getEsPromocional() {
        return esPromocional;
    }

    public List<Entidad> getEntidades() {
        return entidades;
    }

    /**
     * Replaces the whole list with the given one, null included.
     */
    public void setEntidades(List<Entidad> entidades) {
        this.entidades = entidades;
    }
}
