/*
 * Mutable holder for a purchase's product id, an int SKU type and a purchase token, read and
 * written through plain getters and setters that perform no checks.
 */
package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

public class PurchaseBean {
    private String productId;
    private int skuType;
    private String purchaseToken;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSkuType() {
        return skuType;
    }

    public void setSkuType(int skuType) {
        this.skuType = skuType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints both strings in single quotes and the SKU type as a plain number.
        return "PurchasesBean{" +
                "productId='" + productId + '\'' +
                ", skuType=" + skuType +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}';
    }
}
