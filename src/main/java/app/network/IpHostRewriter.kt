/*
 * Sets the Host header on a request builder only when its target is a dotted-numeric address, and
 * returns the same builder so calls can be chained.
 */
package app.network

import android.text.TextUtils

import okhttp3.Request

/**
 * 直连 IP 时，给请求带上原域名的 Host 头。
 */
object IpHostRewriter {

    private fun isIpAddress(ip: String): Boolean {
        if (TextUtils.isEmpty(ip)) return false
        return Regex("\\d+\\.\\d+\\.\\d+\\.\\d+").matches(ip)
    }

    fun Request.Builder.applyHostHeader(newHost: String, host: String): Request.Builder {
        if (isIpAddress(newHost)) {
            header("Host", host)
        }
        return this
    }
}
