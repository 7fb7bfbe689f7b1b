/*
 * Groups remote configuration parsed by Gson into a string part and an integer part, each its own
 * class with value equality. Both nested configs default to empty instances, so strConf and
 * intConf are non-null when built through the constructor. Every field inside them is nullable,
 * and null stands for a value the source did not give. equals and hashCode cascade from
 * DynamicInfo into the nested classes, so two instances match only when every nested field
 * matches.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class DynamicInfo(
    @SerializedName("strConf") val strConf: StringConfig = StringConfig(),
    @SerializedName("intConf") val intConf: IntConfig = IntConfig()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DynamicInfo) return false
        if (strConf != other.strConf) return false
        if (intConf != other.intConf) return false
        return true
    }

    override fun hashCode(): Int {
        var result = strConf.hashCode()
        result = 31 * result + intConf.hashCode()
        return result
    }

    override fun toString(): String {
        return "DynamicInfo(strConf=$strConf, intConf=$intConf)"
    }

    /**
     * socketAddress is a var, so it can be changed after parsing; doing so changes equals and
     * hashCode, so an instance should not be mutated while held in a hash-based collection.
     */
    class StringConfig(
        @SerializedName("socket_address") var socketAddress: String? = null
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StringConfig) return false
            if (socketAddress != other.socketAddress) return false
            return true
        }

        /**
         * A null address hashes to 0, consistent with two null addresses being equal.
         */
        override fun hashCode(): Int {
            return socketAddress?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "StringConfig(socketAddress=$socketAddress)"
        }
    }

    /**
     * All eight settings are nullable Ints; only socketConnectTimeout is a var, and the rest are
     * fixed once built.
     */
    class IntConfig(
        @SerializedName("socket_connect_timeout") var socketConnectTimeout: Int? = null,
        @SerializedName("socket_connect_retry_time") val socketConnectRetryTime: Int? = null,
        @SerializedName("api_ad_skip_timeout") val apiAdSkipTimeout: Int? = null,
        @SerializedName("socket_total_timeout") val socketTotalTimeout: Int? = null,
        @SerializedName("cache_timeout") val cacheTimeout: Int? = null,
        @SerializedName("show_timeout") val showTimeout: Int? = null,
        @SerializedName("cloned_inter_switch677") val appStartInter: Int? = null,
        @SerializedName("kr_local_package") val krLocalPackage: Int? = null
    ) {
        /**
         * Comparisons use Kotlin's null-aware !=, so two nulls match, but null and 0 do not.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IntConfig) return false
            if (socketConnectTimeout != other.socketConnectTimeout) return false
            if (socketConnectRetryTime != other.socketConnectRetryTime) return false
            if (apiAdSkipTimeout != other.apiAdSkipTimeout) return false
            if (socketTotalTimeout != other.socketTotalTimeout) return false
            if (cacheTimeout != other.cacheTimeout) return false
            if (showTimeout != other.showTimeout) return false
            if (appStartInter != other.appStartInter) return false
            if (krLocalPackage != other.krLocalPackage) return false
            return true
        }

        /**
         * Null fields contribute 0; for example, a config with only socketConnectTimeout = 5
         * hashes to 5 * 31^7, with Int overflow wrapping.
         */
        override fun hashCode(): Int {
            var result = socketConnectTimeout?.hashCode() ?: 0
            result = 31 * result + (socketConnectRetryTime?.hashCode() ?: 0)
            result = 31 * result + (apiAdSkipTimeout?.hashCode() ?: 0)
            result = 31 * result + (socketTotalTimeout?.hashCode() ?: 0)
            result = 31 * result + (cacheTimeout?.hashCode() ?: 0)
            result = 31 * result + (showTimeout?.hashCode() ?: 0)
            result = 31 * result + (appStartInter?.hashCode() ?: 0)
            result = 31 * result + (krLocalPackage?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "IntConfig(socketConnectTimeout=$socketConnectTimeout, " +
                    "socketConnectRetryTime=$socketConnectRetryTime, " +
                    "apiAdSkipTimeout=$apiAdSkipTimeout, " +
                    "socketTotalTimeout=$socketTotalTimeout, " +
                    "cacheTimeout=$cacheTimeout, " +
                    "showTimeout=$showTimeout, " +
                    "appStartInter=$appStartInter, " +
                    "krLocalPackage=$krLocalPackage)"
        }
    }

}
