/*
 * Coupon read from JSON by Gson. It holds its code, its type and unit, the discount value with an
 * optional cap, and the function, movie, dates and format it is tied to. Two client-only fields
 * are not mapped to JSON: enabled, which starts true, and discount, the worked-out amount. Callers
 * may also overwrite descuento after parsing through its setter.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cupon implements Serializable {

    public enum Type { ENTRADA, CANDY, VENTA }

    /**
     * PORCENTAJE_* take a percent of the tariff or sale, MONEDA_* a fixed amount.
     */
    public enum Unity { PORCENTAJE_TARIFA, MONEDA_TARIFA, PORCENTAJE_VENTA, MONEDA_VENTA }

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("codigo")
    private long codigo;

    /**
     * Gson maps this by enum constant name, for example "CANDY"; a JSON value that matches no
     * constant leaves the field null.
     */
    @Expose
    @SerializedName("tipo")
    private Type couponType;

    @Expose
    @SerializedName("unidad")
    private Unity couponUnity;

    @Expose
    @SerializedName("descuento")
    private double descuento;

    /**
     * -1 = no cap.
     */
    @Expose
    @SerializedName("tope_maximo")
    private double topeMaximo = -1;

    @Expose
    @SerializedName("funcion_id")
    private int funcionId;

    @Expose
    @SerializedName("pelicula_id")
    private int peliculaId;

    /**
     * dd/MM/yyyy
     */
    @Expose
    @SerializedName("fecha_desde")
    private String fechaDesde;

    @Expose
    @SerializedName("fecha_hasta")
    private String fechaHasta;

    @Expose
    @SerializedName("canjeado")
    private boolean canjeado;

    @Expose
    @SerializedName("formato_pelicula")
    private String formatoPelicula;

    @Expose
    @SerializedName("motivo")
    private String motivo;

    /**
     * Not mapped to JSON, so it starts true on each new instance.
     */
    private boolean enabled = true;

    /**
     * The amount actually taken off, once worked out; null until then.
     */
    private Double discount;

    public long getId() {
        return id;
    }

    public long getCodigo() {
        return codigo;
    }

    public Type getCouponType() {
        return couponType;
    }

    public Unity getCouponUnity() {
        return couponUnity;
    }

    public double getDescuento() {
        return descuento;
    }

    /**
     * Replaces the server-sent descuento in place; later reads see the new value.
     */
    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public double getTopeMaximo() {
        return topeMaximo;
    }

    public int getFuncionId() {
        return funcionId;
    }

    public int getPeliculaId() {
        return peliculaId;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public boolean isCanjeado() {
        return canjeado;
    }

    public String getFormatoPelicula() {
        return formatoPelicula;
    }

    public String getMotivo() {
        return motivo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Double getDiscount() {
        return discount;
    }

    /**
     * Boxed, so null can mark an amount not yet worked out, unlike a 0.0 discount.
     */
    public void setDiscount(Double discount) {
        this.discount = discount;
    }
}
