package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.Objects;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs each real device value with its fake value. It is Serializable without a declared
 * serialVersionUID, so changing the fields changes the default stream id.
 */
public class FakeDeviceInfo implements Serializable {
    @SerializedName("realBrand")
    public String realBrand;
    @SerializedName("realDevice")
    public String realDevice;
    @SerializedName("realModel")
    public String realModel;
    @SerializedName("realProduct")
    public String realProduct;

    @SerializedName("fakeBrand")
    public String fakeBrand;
    @SerializedName("fakeDevice")
    public String fakeDevice;
    @SerializedName("fakeModel")
    public String fakeModel;
    @SerializedName("fakeProduct")
    public String fakeProduct;

    public FakeDeviceInfo(String realBrand, String realDevice, String realModel, String realProduct,
                          String fakeBrand, String fakeDevice, String fakeModel, String fakeProduct) {
        this.realBrand = realBrand;
        this.realDevice = realDevice;
        this.realModel = realModel;
        this.realProduct = realProduct;
        this.fakeBrand = fakeBrand;
        this.fakeDevice = fakeDevice;
        this.fakeModel = fakeModel;
        this.fakeProduct = fakeProduct;
    }

    /**
     * Fields may be null; Objects.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FakeDeviceInfo that = (FakeDeviceInfo) o;
        return Objects.equals(realBrand, that.realBrand) && Objects.equals(realDevice, that.realDevice) && Objects.equals(realModel, that.realModel) && Objects.equals(fakeBrand, that.fakeBrand) && Objects.equals(fakeDevice, that.fakeDevice) && Objects.equals(fakeModel, that.fakeModel) && Objects.equals(fakeProduct, that.fakeProduct);
    }

    @Override
    public int hashCode() {
        // All eight fields feed the hash; a null field adds 0.
        return Objects.hash(realBrand, realDevice, realModel, realProduct, fakeBrand, fakeDevice, fakeModel, fakeProduct);
    }

    @NonNull
    @Override
    public String toString() {
        return "FakeDeviceInfo{" +
                "realBrand='" + realBrand + '\'' +
                ", realDevice='" + realDevice + '\'' +
                ", realModel='" + realModel + '\'' +
                ", realProduct='" + realProduct + '\'' +
                ", fakeBrand='" + fakeBrand + '\'' +
                ", fakeDevice='" + fakeDevice + '\'' +
                ", fakeModel='" + fakeModel + '\'' +
                ", fakeProduct='" + fakeProduct + '\'' +
                '}';
    }

    /**
     * Parameters come in real/fake pairs, not in the order of the first constructor, and
     * realProduct is left null. All arguments are Strings, so a swapped order still compiles.
     */
    public FakeDeviceInfo(String realBrand, String fakeBrand, String realDevice, String fakeDevice,
                          String realModel, String fakeModel, String fakeProduct) {
        this.realBrand = realBrand;
        this.fakeBrand = fakeBrand;
        this.realDevice = realDevice;
        this.fakeDevice = fakeDevice;
        this.realModel = realModel;
        this.fakeModel = fakeModel;
        this.fakeProduct = fakeProduct;
    }
}
