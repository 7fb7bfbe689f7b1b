package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import json.JsonKey;

/**
 * forceUpdate is false unless it is set to true.
 */
public class UpdateInfo {
    @JsonKey("forceUpdate")
    public boolean forceUpdate;

    @NonNull
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "forceUpdate=" + forceUpdate +
                '}';
    }
}
