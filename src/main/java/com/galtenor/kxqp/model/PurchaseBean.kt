package com.galtenor.kxqp.model

import t6.c_2

/**
 * productId and skuType have no getters. Outside code can only set them and read them back through
 * toString. skuType starts at 0.
 */
class PurchaseBean {
    @c_2("productId")
    private var productId: String? = null
    @c_2("skuType")
    private var skuType = 0
    @c_2("purchaseToken")
    var purchaseToken: String? = null

    fun setProductId(productId: String?) {
        this.productId = productId
    }

    fun setSkuType(skuType: Int) {
        this.skuType = skuType
    }

    override fun toString(): String {
        // The label reads PurchasesBean, not the class name.
        return "PurchasesBean{" +
                "productId='" + productId + '\'' +
                ", skuType=" + skuType +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}'
    }
}
