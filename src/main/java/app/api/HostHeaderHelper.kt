package app.api

import android.text.TextUtils

import okhttp3.Request

/**
 * OkHttp Host 头工具：当实际连接目标是 IP 时，附加域名对应的 Host 头。
 */
object HostHeaderHelper {
    /**
     * 判断是否为 IPv4 地址
     */
    private fun isIpAddress(ip: String): Boolean {
        if (TextUtils.isEmpty(ip)) return false
        // Checks only the dotted four-number shape. Values above 255 still match, and IPv6
        // addresses never do.
        val pattern = "\\d+\\.\\d+\\.\\d+\\.\\d+"
        return Regex(pattern).matches(ip)
    }

    /**
     * 对请求的 Builder 应用 Host 头策略。
     *
     * @param newHost 实际连接目标（可能是 IP）
     * @param host 写入 Host 头的域名
     */
    fun Request.Builder.applyHostHeader(newHost: String, host: String): Request.Builder {
        // When the target is an IP, the Host header keeps the domain name. For a domain target the
        // header is left unchanged.
        if (isIpAddress(newHost)) {
            header("Host", host)
        }
        return this
    }
}
