/*
 * Describes the server's ip-api setup: a list of endpoints, each pairing a URL with the keys to
 * read from its reply, plus a raw JSON copy and a country value. Gson fills each field by its
 * serialized key. The outer class keeps reference equality, while each IpApi compares by value.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class IpApiResponse {

    @SerializedName("ip_api_list")
    val ipApis: List<IpApi> = emptyList()

    /** The server's raw ip-api configuration, kept as given. */
    @SerializedName("json")
    val json: String = ""

    @SerializedName("ip_country")
    val ipCountry: String = ""

    /**
     * 指定ip接口的url和其返回数据的keys
     */
    class IpApi(
        @SerializedName("url")
        val url: String,
        @SerializedName("keys")
        val ipCountryKeys: List<String>
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as IpApi
            if (url != other.url) return false
            // Key lists must hold the same strings in the same order to be equal, since List
            // equality is ordered.
            if (ipCountryKeys != other.ipCountryKeys) return false
            return true
        }

        override fun hashCode(): Int {
            return 31 * url.hashCode() + ipCountryKeys.hashCode()
        }

        override fun toString(): String {
            return "IpApi(url='$url', ipCountryKeys=$ipCountryKeys)"
        }

    }

    override fun toString(): String {
        // The json field is left out of this text.
        return "IpApiResponse(ipCountry='$ipCountry', ipApis=$ipApis)"
    }

}
