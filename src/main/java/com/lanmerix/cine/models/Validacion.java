package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Length limits of an {@link Input}, as numeric strings; null when absent.
 */
public class Validacion {

    /**
     * Both values are text, not numbers: callers parse them and must handle null or a non-numeric
     * value.
     */
    @Expose
    @SerializedName("max")
    private String max;

    @Expose
    @SerializedName("min")
    private String min;

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }
}
