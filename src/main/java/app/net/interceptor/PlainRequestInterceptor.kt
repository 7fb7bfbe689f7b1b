package app.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class PlainRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    companion object {
        val instance: PlainRequestInterceptor by lazy { PlainRequestInterceptor() }
    }
}
