package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import json.JsonKey;

/**
 * Carries a rate as a long with one FakeDeviceInfo; fakeDeviceInfo is a reference, so check it for
 * null before use.
 */
public class FakeDeviceResponse {
    @JsonKey("rate")
    public long rate;
    @JsonKey("fakeDeviceInfo")
    public FakeDeviceInfo fakeDeviceInfo;

    @NonNull
    @Override
    public String toString() {
        return "FakeDeviceResponse{" +
                "rate=" + rate +
                ", fakeDeviceInfo=" + fakeDeviceInfo +
                '}';
    }
}
