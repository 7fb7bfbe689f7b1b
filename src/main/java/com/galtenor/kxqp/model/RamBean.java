package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import json.JsonKey;

/**
 * Values are floats in whatever unit the caller fills in, GB in the examples; nothing here ties
 * the parts to allRam.
 */
public class RamBean {
    /**
     * 总内存，比如10GB
     */
    @JsonKey("allRam")
    public float allRam;
    /**
     * 可用内存，比如2GB
     */
    @JsonKey("freeRam")
    public float freeRam;
    @JsonKey("selfRam")
    public float selfRam;
    @JsonKey("multiAppRam")
    public float multiAppRam;
    @JsonKey("otherAppRam")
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
