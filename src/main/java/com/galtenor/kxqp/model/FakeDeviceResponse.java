package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Carries a rate as a long with one FakeDeviceInfo; fakeDeviceInfo is a reference, so check it for
 * null before use.
 */
public class FakeDeviceResponse {
    @SerializedName("rate")
    public long rate;
    @SerializedName("fakeDeviceInfo")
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
