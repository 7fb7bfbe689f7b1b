package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import json.JsonKey;

public class DomainException {
    @JsonKey("productId")
    public String productId;
    @JsonKey("domain")
    public String domain;
    @JsonKey("exception")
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
