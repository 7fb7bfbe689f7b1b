/*
 * Reports the first call to each of a few fixed API paths when it fails, as a "da_fail_api" event
 * with host, path, HTTP code, a trimmed stack trace, duration and connectivity. intercept samples
 * the start time and connectivity before proceeding. After a response or a HostFailoverException,
 * it removes the path from the shared list, and only the caller whose removal succeeds reports. A
 * failover exception is unwrapped, so callers see its original exception.
 */
package app.net.interceptor

import app.net.error.HostFailoverException
import app.bi.EventTracker
import com.galtenor.kxqp.util.NetworkHelper
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ApiFailureReportInterceptor : Interceptor {

    private fun reportApiFailure(
        request: Request,
        response: Response?,
        requestStartTime: Long,
        failover: HostFailoverException?,
        networkConnected: Boolean
    ) {
        try {
            val responseCode = response?.code ?: -1
            // Any code other than 200 counts as a failure, for example 304 or 500. A failover has
            // no response and reports -1.
            if (response == null || responseCode != 200) {
                // The host that failover last tried wins. Otherwise the host of the response's own
                // request is used, which may differ from request if later interceptors rewrote it.
                val host = failover?.failedHost ?: (response?.request?.url?.host ?: "")
                val api = request.url.encodedPath
                val failedMsg = failover?.let {
                    it.originException.stackTraceToString().take(100)
                } ?: ""
                val duration = System.currentTimeMillis() - requestStartTime
                EventTracker.track("da_fail_api") {
                    mapOf(
                        "host_name" to host,
                        "api_name" to api,
                        "http_code" to responseCode,
                        "failed_msg" to failedMsg,
                        "duration" to duration,
                        "network_status" to (if (networkConnected) "yes" else "no"),
                    )
                }
            }
        } catch (t: Throwable) {
            // Reporting errors are swallowed, so they never replace the response or the exception.
            t.printStackTrace()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val apiPath = request.url.encodedPath
        val startTime = System.currentTimeMillis()
        val networkConnected = NetworkHelper.isNetworkConnected()
        try {
            val response = chain.proceed(request)
            // remove on a CopyOnWriteArrayList is atomic, so of several concurrent first calls to
            // a path, one reports.
            if (uncheckedApiPaths.remove(apiPath)) {
                reportApiFailure(request, response, startTime, null, networkConnected)
            }
            return response
        } catch (e: HostFailoverException) {
            if (uncheckedApiPaths.remove(apiPath)) {
                reportApiFailure(request, null, startTime, e, networkConnected)
            }
            throw e.originException
        }
    }

    companion object {
        val instance: ApiFailureReportInterceptor by lazy { ApiFailureReportInterceptor() }

        // Each path is checked only on its first call, then removed.
        private var uncheckedApiPaths = CopyOnWriteArrayList<String>(listOf(
            "/apiservice/device/userinfo",
            "/adService/ad/autoPubCnt",
            "/overseaad/freqtime",
            "/order/info",
        ))
    }
}
