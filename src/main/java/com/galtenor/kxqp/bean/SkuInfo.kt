/*
 * Snapshots sku, price and currency fields from a billing SkuDetails, keeping the original as Any.
 */
package com.galtenor.kxqp.bean

import com.android.billingclient.api.SkuDetails

class SkuInfo(skuDetail: SkuDetails) {

    private val type = 3
    val skuDetail:Any
    val sku:String
    val price: String
    val  priceAmountMicros: Long
    val  priceCurrencyCode: String

    init {
        this.skuDetail = skuDetail
        sku = skuDetail.sku
        price = skuDetail.price
        // Micros are millionths, so 1990000 means 1.99.
        priceAmountMicros = skuDetail.priceAmountMicros
        priceCurrencyCode = skuDetail.priceCurrencyCode
    }

    companion object
}
