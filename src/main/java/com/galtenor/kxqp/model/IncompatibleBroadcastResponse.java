package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A rate as a long plus a list of strings under the key "list"; the list may be null.
 */
public class IncompatibleBroadcastResponse {
    @SerializedName("rate")
    public long rate;
    @SerializedName("list")
    public List<String> list;

    @NonNull
    @Override
    public String toString() {
        return "IncompatibleBroadcastResponse{" +
                "rate=" + rate +
                ", list=" + list +
                '}';
    }
}
