/*
 * Carries one host record: the host, its CDN name, its IP and the certificate host, read from JSON
 * by Gson. Equality and hashing cover all four fields, so two records match only when every string
 * matches.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * @param host 域名
 * @param cdn cdn名称
 * @param ip 对应的ip
 * @param certificateHost 证书域名
 */
class IpCdnInfo(
    @SerializedName("host") val host: String,
    @SerializedName("cdn") val cdn: String,
    @SerializedName("ip") val ip: String,
    @SerializedName("certificate_host") val certificateHost: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as IpCdnInfo
        if (host != other.host) return false
        if (cdn != other.cdn) return false
        if (ip != other.ip) return false
        if (certificateHost != other.certificateHost) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field folds in as result = 31 * result + hash, in the same order equals checks
        // them, so equal records give equal hashes.
        var result = host.hashCode()
        result = 31 * result + cdn.hashCode()
        result = 31 * result + ip.hashCode()
        result = 31 * result + certificateHost.hashCode()
        return result
    }

    override fun toString(): String {
        return "IpCdnInfo(host=$host, cdn=$cdn, ip=$ip, certificateHost=$certificateHost)"
    }

}
