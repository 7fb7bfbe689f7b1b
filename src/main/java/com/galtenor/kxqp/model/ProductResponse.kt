/*
 * Carries the product list, an abGroup string, a forceAb flag and an optional PayUiConfig from a
 * Gson-decoded reply. Every constructor parameter has a default, so Kotlin adds a no-arg
 * constructor and missing keys keep their defaults, such as forceAb false.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class ProductResponse(
    @SerializedName("current_products")
    val currProductList: List<CurrProduct>? = null,
    @SerializedName("ab_group")
    val abGroup: String? = null,
    @SerializedName("force_ab")
    val forceAb: Boolean = false,
    @SerializedName("pay_ui_config")
    var payUiConfig: PayUiConfig? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ProductResponse
        if (currProductList != other.currProductList) return false
        if (abGroup != other.abGroup) return false
        if (forceAb != other.forceAb) return false
        // PayUiConfig keeps reference equality, so two replies match here only when both hold the
        // same PayUiConfig object or both hold null.
        if (payUiConfig != other.payUiConfig) return false
        return true
    }

    override fun hashCode(): Int {
        var result = currProductList?.hashCode() ?: 0
        result = 31 * result + (abGroup?.hashCode() ?: 0)
        result = 31 * result + forceAb.hashCode()
        // payUiConfig is a var, so assigning it changes this hash.
        result = 31 * result + (payUiConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProductResponse(currProductList=$currProductList, abGroup=$abGroup, forceAb=$forceAb, payUiConfig=$payUiConfig)"
    }

}
