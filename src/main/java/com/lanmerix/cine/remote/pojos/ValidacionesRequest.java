/*
 * Body of the promotion or coupon validation call, turned into one JSON string by Gson in
 * SyncUtils.sendValidations. The two field lists are parallel: the entry at index i of
 * nombresCampos names the value at index i of datosCampos, so callers must append to both in the
 * same order through the lists the getters return. Complex, partner and promotion ids are set
 * through setters; descuento has only a getter, so it stays 0.0 unless Gson fills it from JSON.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A partner promotion or coupon to validate: field names and values paired by index. Sent as
 * JSON in the "datos_promocion" field of promocion/validar.
 */
public class ValidacionesRequest implements Serializable {

    @Expose
    @SerializedName("complejo_id")
    private long complejo_id;

    @Expose
    @SerializedName("nombres_campos")
    private List<String> nombresCampos = new ArrayList<>();

    @Expose
    @SerializedName("datos_campos")
    private List<String> datosCampos = new ArrayList<>();

    @Expose
    @SerializedName("nombre_partner")
    private String nombrePartner;

    @Expose
    @SerializedName("id_partner")
    private long idPartner;

    @Expose
    @SerializedName("descuento")
    private double descuento;

    @Expose
    @SerializedName("id_promocion")
    private long idPromocion;

    public long getComplejo_id() {
        return complejo_id;
    }

    public void setComplejo_id(long complejo_id) {
        this.complejo_id = complejo_id;
    }

    public List<String> getNombresCampos() {
        return nombresCampos;
    }

    public List<String> getDatosCampos() {
        return datosCampos;
    }

    public String getNombrePartner() {
        return nombrePartner;
    }

    public void setNombrePartner(String nombrePartner) {
        this.nombrePartner = nombrePartner;
    }

    public long getIdPartner() {
        return idPartner;
    }

    public void setIdPartner(long idPartner) {
        this.idPartner = idPartner;
    }

    public double getDescuento() {
        return descuento;
    }

    public long getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(long idPromocion) {
        this.idPromocion = idPromocion;
    }
}
