/*
 * Adds a cipher_mode query parameter with a fixed value to every request that lacks one, so the
 * parameter is never duplicated.
 */
package app.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class CipherModeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().let {
            val cipherModeTag = "cipher_mode"
            val queryParameter = it.url.queryParameter(cipherModeTag)
            chain.proceed(
                if (queryParameter == null) {
                    chain.request().newBuilder()
                        .url(it.url.newBuilder().addEncodedQueryParameter(
                            cipherModeTag,
                            "20220110"
                        ).build())
                        .build()
                } else {
                    it
                }
            )
        }
    }

    companion object {
        val instance: CipherModeInterceptor by lazy { CipherModeInterceptor() }
    }
}
