package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only a rate, a long like the rate in the other responses.
 */
public class PostObbListResponse {
    @SerializedName("rate")
    public long rate;

    @NonNull
    @Override
    public String toString() {
        return "PostObbListResponse{" +
                "rate=" + rate +
                '}';
    }
}
