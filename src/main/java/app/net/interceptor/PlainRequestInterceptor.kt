package app.net.interceptor

import app.hostconfig.HostConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The last interceptor of every client: sends the request, to the backend set in [HostConfig]
 * when there is one.
 */
class PlainRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request.newBuilder().url(HostConfig.route(request.url.toString())).build())
    }

    companion object {
        val instance: PlainRequestInterceptor by lazy { PlainRequestInterceptor() }
    }
}
