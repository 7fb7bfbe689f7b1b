package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class DomainException {
    @SerializedName("productId")
    public String productId;
    @SerializedName("domain")
    public String domain;
    @SerializedName("exception")
    public String exception;

    public DomainException(String domain, String exception) {
        this.domain = domain;
        this.exception = exception;
        // productId is always "5000" for objects built here; the number is turned into text
        // because the field is a String.
        this.productId = String.valueOf(5000);
    }

    @NonNull
    @Override
    public String toString() {
        return "DomainException{" +
                "productId='" + productId + '\'' +
                ", domain='" + domain + '\'' +
                ", exception='" + exception + '\'' +
                '}';
    }
}
