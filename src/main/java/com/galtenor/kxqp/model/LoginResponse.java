package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import json.JsonKey;

/**
 * All four values are primitives, so fields left unset stay 0; none is interpreted in this class.
 */
public class LoginResponse {
    @JsonKey("exTime")
    public long exTime;
    @JsonKey("vipType")
    public int vipType;
    @JsonKey("status")
    public int status;
    @JsonKey("loginStatus")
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
