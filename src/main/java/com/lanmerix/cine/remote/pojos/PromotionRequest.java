/*
 * Holds a validated partner promotion with the field names and values that were entered for it,
 * the partner, the discount and the promotion id. It is filled only through setters, and Gson
 * writes it as set.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A validated promotion as sent with a ticket; same keys as ValidacionesRequest.
 */
public class PromotionRequest {

    @Expose
    @SerializedName("complejo_id")
    private long complejo_id;

    /**
     * nombres_campos and datos_campos are two separate lists, each sent as a JSON array of
     * strings.
     */
    @Expose
    @SerializedName("nombres_campos")
    private List<String> nombresCampos;

    @Expose
    @SerializedName("datos_campos")
    private List<String> datosCampos;

    @Expose
    @SerializedName("nombre_partner")
    private String nombrePartner;

    @Expose
    @SerializedName("id_partner")
    private long idPartner;

    /**
     * A double, so an unset discount is sent as 0.0.
     */
    @Expose
    @SerializedName("descuento")
    private double descuento;

    @Expose
    @SerializedName("id_promocion")
    private long idPromocion;

    public void setComplejo_id(long complejo_id) {
        this.complejo_id = complejo_id;
    }

    /**
     * Keeps the caller's list itself and not a copy, so changes made after this call show up when
     * the request is serialized.
     */
    public void setNombresCampos(List<String> nombresCampos) {
        this.nombresCampos = nombresCampos;
    }

    public void setDatosCampos(List<String> datosCampos) {
        this.datosCampos = datosCampos;
    }

    public void setNombrePartner(String nombrePartner) {
        this.nombrePartner = nombrePartner;
    }

    public void setIdPartner(long idPartner) {
        this.idPartner = idPartner;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public void setIdPromocion(long idPromocion) {
        this.idPromocion = idPromocion;
    }
}
