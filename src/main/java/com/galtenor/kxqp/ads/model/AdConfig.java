/*
 * Holds an integer placement id with no setter, created through the nested Builder; build copies
 * the builder's id, so a builder whose id was never set yields 0.
 */
package com.galtenor.kxqp.ads.model;

public class AdConfig {
    protected int placeId;

    private AdConfig() {
    }

    private AdConfig(int placeId) {
        this.placeId = placeId;
    }

    public int getPlaceId() {
        return placeId;
    }

    public AdConfig(Builder builder) {
        this(builder.placeId);
    }

    @Override
    public String toString() {
        return "Config{" +
                "placeId=" + placeId +
                '}';
    }

    /**
     * setPlaceId returns the builder for chaining, and each build call makes a separate AdConfig
     * from the current id.
     */
    public static class Builder {
        protected int placeId;

        public Builder setPlaceId(int placeId) {
            this.placeId = placeId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
