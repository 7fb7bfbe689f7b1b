package app.net.api

import android.text.TextUtils
import okhttp3.Request

object HostHeaderHelper {
    private fun isIpv4Address(ip: String): Boolean =
        !TextUtils.isEmpty(ip) && ip.matches(Regex("\\d+\\.\\d+\\.\\d+\\.\\d+"))

    // When the request targets a raw IPv4 address, keep the original host name in the Host header.
    fun Request.Builder.applyHostHeader(
        newHost: String,
        host: String,
    ): Request.Builder {
        // Other targets keep whatever Host the builder already has.
        if (isIpv4Address(newHost)) {
            header("Host", host)
        }
        return this
    }
}
