package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * forceUpdate is false unless it is set to true.
 */
public class UpdateInfo {
    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    @NonNull
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "forceUpdate=" + forceUpdate +
                '}';
    }
}
