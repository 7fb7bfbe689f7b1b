/*
 * Forwards each request unchanged, so its shared instance can fill an interceptor slot without
 * altering traffic.
 */
package app.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class PassThroughInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    companion object {
        val instance: PassThroughInterceptor by lazy { PassThroughInterceptor() }
    }
}
