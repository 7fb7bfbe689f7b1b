package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Values are floats in whatever unit the caller fills in, GB in the examples; nothing here ties
 * the parts to allRam.
 */
public class RamBean {
    /**
     * 总内存，比如10GB
     */
    @SerializedName("allRam")
    public float allRam;
    /**
     * 可用内存，比如2GB
     */
    @SerializedName("freeRam")
    public float freeRam;
    @SerializedName("selfRam")
    public float selfRam;
    @SerializedName("multiAppRam")
    public float multiAppRam;
    @SerializedName("otherAppRam")
    public float otherAppRam;

    @NonNull
    @Override
    public String toString() {
        return "RamBean{" +
                "allRam=" + allRam +
                ", freeRam=" + freeRam +
                ", selfRam=" + selfRam +
                ", multiAppRam=" + multiAppRam +
                ", otherAppRam=" + otherAppRam +
                '}';
    }
}
