package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * All four values are primitives, so fields left unset stay 0; none is interpreted in this class.
 */
public class LoginResponse {
    @SerializedName("exTime")
    public long exTime;
    @SerializedName("vipType")
    public int vipType;
    @SerializedName("status")
    public int status;
    @SerializedName("loginStatus")
    public int loginStatus;

    @NonNull
    @Override
    public String toString() {
        return "LoginResponse{" +
                "exTime=" + exTime +
                ", vipType=" + vipType +
                ", status=" + status +
                ", loginStatus=" + loginStatus +
                '}';
    }
}
