/*
 * Holds a purchase's product id, SKU type and token for Gson; product id and SKU type are private
 * with write-only setters, so only the token can be read back from Kotlin.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class PurchaseBean {
    @SerializedName("productId")
    private var productId: String? = null
    @SerializedName("skuType")
    private var skuType = 0
    @SerializedName("purchaseToken")
    var purchaseToken: String? = null

    fun setProductId(productId: String?) {
        this.productId = productId
    }

    fun setSkuType(skuType: Int) {
        this.skuType = skuType
    }

    override fun toString(): String {
        // The label reads PurchasesBean, not the class name; skuType prints 0 until set.
        return "PurchasesBean{" +
                "productId='" + productId + '\'' +
                ", skuType=" + skuType +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}'
    }
}
