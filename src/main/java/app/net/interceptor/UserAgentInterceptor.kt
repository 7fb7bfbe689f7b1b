/*
 * Sets the User-Agent of every request to the given string made header-safe. CJK text goes through
 * PinyinConverter, and any character outside printable ASCII becomes an underscore.
 */
package app.net.interceptor

import app.applist.PinyinConverter
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    /**
     * Negated printable-ASCII range, space included, so it matches what must be replaced; for
     * example, a tab becomes "_".
     */
    private val asciiPattern = Regex("[^\\x20-\\x7E]")
    private val cjkPattern = Regex("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF]")

    // CJK characters are converted to pinyin first; any remaining non-printable-ASCII character becomes "_".
    private fun cleanUserAgent(): String {
        val originalAgent = userAgent
        // The result is not cached, so the cleaning runs again on every request.
        return when {
            cjkPattern.containsMatchIn(originalAgent) -> {
                // The pinyin output is filtered again, so anything non-ASCII left in it also
                // becomes "_".
                PinyinConverter.getInstance().getSelling(originalAgent).replace(asciiPattern, "_")
            }
            asciiPattern.containsMatchIn(originalAgent) -> {
                originalAgent.replace(asciiPattern, "_")
            }
            else -> {
                originalAgent
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val modifiedRequest = originalRequest.newBuilder()
            .removeHeader("User-Agent")
            .header("User-Agent", cleanUserAgent())
            .build()
        return chain.proceed(modifiedRequest)
    }
}
