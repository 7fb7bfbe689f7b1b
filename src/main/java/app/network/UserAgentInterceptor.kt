/*
 * Replaces each request's User-Agent with a header-safe value. Text with Chinese characters goes
 * through SellingProvider first, and any character outside printable ASCII becomes an underscore.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response
import text.SellingProvider

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    /**
     * Matches any character outside printable ASCII, space through tilde.
     */
    private val invalidAscii = Regex("[^\\x20-\\x7E]")
    private val containsChinese = Regex("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF]")

    private fun formatUa(ua: String) = buildString {
        // For example, "App é" has no Chinese characters, so the next branch yields "App _".
        if (ua.contains(containsChinese)) {
            append(SellingProvider.instance().getSelling(ua).replace(invalidAscii, "_"))
        } else if (ua.contains(invalidAscii)) {
            append(ua.replace(invalidAscii,"_"))
        } else
            append(ua)
    }

    /**
     * formatUa runs on every request because its result is not cached.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val view = chain.request().newBuilder().removeHeader("User-Agent")
            .header("User-Agent", formatUa(userAgent))
            .build()
        return chain.proceed(view)
    }
}
