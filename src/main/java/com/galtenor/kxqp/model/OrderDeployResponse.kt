/*
 * Gson model for an order response that maps the JSON keys "allPrice" and "current" to two SKU
 * fields and reads payUiConfig under its own name, with equality and hashing over all three
 * nullable fields.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class OrderDeployResponse {
    @SerializedName("allPrice")
    var allSku: AllSku? = null

    @SerializedName("current")
    var currSku: CurrSku? = null

    var payUiConfig: PayUiConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as OrderDeployResponse
        if (allSku != other.allSku) return false
        if (currSku != other.currSku) return false
        if (payUiConfig != other.payUiConfig) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, and the 31 multiplier folds the fields in order, so objects
        // that equals treats as equal share a hash.
        var result = allSku?.hashCode() ?: 0
        result = 31 * result + (currSku?.hashCode() ?: 0)
        result = 31 * result + (payUiConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OrderDeployResponse(allSku=$allSku, currSku=$currSku, payUiConfig=$payUiConfig)"
    }
}
