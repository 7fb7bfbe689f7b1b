/*
 * Wraps a versioned list of IpCdnInfo records; equality needs the version and the list, element by
 * element in order, to match.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class IpCdnResponse(
        @SerializedName("version") private val version: Int,
        @SerializedName("default") val defaultInfoList: List<IpCdnInfo>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IpCdnResponse) {
            return false
        }
        if (version != other.version) return false
        if (defaultInfoList != other.defaultInfoList) return false
        return true
    }

    override fun hashCode(): Int {
        // The version seeds the hash as is: version 3 with list hash h gives 93 + h.
        var result = version
        result = 31 * result + defaultInfoList.hashCode()
        return result
    }

    override fun toString(): String {
        return "IpCdnResponse(version=$version, defaultInfoList=$defaultInfoList)"
    }

}
