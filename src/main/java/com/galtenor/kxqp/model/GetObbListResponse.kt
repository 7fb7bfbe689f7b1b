/*
 * Gson-mapped response with a rate and two optional string lists, compared and hashed by value.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class GetObbListResponse(
    @SerializedName("rate") var rate: Long = 0,
    @SerializedName("list") var list: List<String>? = null,
    @SerializedName("assets_list") var assetsList: List<String>? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetObbListResponse) return false

        if (rate != other.rate) return false
        // List equality is element by element in order, and a null list differs from an empty one.
        if (list != other.list) return false
        if (assetsList != other.assetsList) return false

        return true
    }

    override fun hashCode(): Int {
        // Long.hashCode folds the high and low 32 bits together; for example, rate 1 hashes to 1.
        var result = rate.hashCode()
        result = 31 * result + (list?.hashCode() ?: 0)
        result = 31 * result + (assetsList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetObbListResponse(rate=$rate, list=$list, assetsList=$assetsList)"
    }

}
