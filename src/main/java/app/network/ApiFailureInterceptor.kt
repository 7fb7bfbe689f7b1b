/*
 * Reports the first outcome of each of a fixed set of API paths to analytics under da_fail_api.
 * intercept times the request and samples network availability, then removes the path from
 * interceptPathes so later calls skip reporting. reportRequestInterfaceLog builds the event only
 * for non-200 or failed results, using reportRequestParams for its fields and response2Msg for the
 * error text.
 */
package app.network

import analytics.AnalyticsTracker
import com.galtenor.kxqp.util.ErrorFormatter
import com.galtenor.kxqp.util.NetworkHelper
import exceptions.ApiException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 对列表中的接口，在第一次请求时检查结果，返回码不是200或抛出异常时上报 da_fail_api；每个接口只检查一次
 */
object ApiFailureInterceptor : Interceptor {

    /**
     * 请求接口的日志: da_fail_api
     */
    private fun reportRequestInterfaceLog(request: Request, resp: Response?, time: Long, exception: ApiException?, isNetwork: Boolean) {
        // Any failure while building or sending the event is printed and swallowed, so reporting
        // never disturbs the request.
        runCatching {
            // -1 marks the exception case, where there is no response.
            val code = resp?.code ?: -1
            // A null response also counts as not 200, so every reported exception produces an
            // event.
            if (resp?.code != 200) {
                val hostName: String = exception?.errorMessage() ?: (resp?.request?.url?.host ?: "")
                val api = request.url.encodedPath
                var failedMsg: String = ""
                if (exception != null) {
                    failedMsg = response2Msg(exception.unwrap())
                }
                // Measured from the time captured in intercept before proceeding, so it covers the
                // whole downstream chain.
                val duration = System.currentTimeMillis() - time

                AnalyticsTracker.instance.track("da_fail_api") {
                    reportRequestParams(
                        hostName,
                        api,
                        code,
                        failedMsg,
                        duration,
                        isNetwork = if (isNetwork) "yes" else "no"
                    )
                }
            }
        }.onFailure { it.printStackTrace() }
    }

    private fun response2Msg(thr: Throwable?): String {
        // Keeps at most the first 100 characters of the formatted trace.
        return ErrorFormatter.formatter.stackTrace(thr).take(100)
    }

    /**
     * da_fail_api
     */
    private fun reportRequestParams(
        hostName: String,
        api: String,
        statusCode: Int,
        failedMsg: String,
        duration: Long,
        isNetwork: String
    ): Map<String, Any> {
        return mapOf(
            "host_name" to hostName,
            "api_name" to api,
            "http_code" to statusCode,
            "failed_msg" to failedMsg,
            "duration" to duration,
            "network_status" to isNetwork
        )
    }

    /**
     * This private list on a singleton is shared by all requests. Entries are removed after their
     * first request and never re-added, so each path reports at most once per process. The
     * concurrent list lets simultaneous requests race on remove with a single winner.
     */
    private val interceptPathes = CopyOnWriteArrayList(
        listOf(
            "/apiservice/device/userinfo",
            "/adService/ad/autoPubCnt",
            "/overseaad/freqtime",
            "/order/info",
        )
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val api = request.url.encodedPath
        val time = System.currentTimeMillis()
        // Sampled before the request, so the recorded status reflects conditions at send time.
        val isNetwork = NetworkHelper.instance.isNetworkAvailable()
        return try {
            chain
                .proceed(request)
                .also {
                    // remove returns true only for the first request of a listed path, which both
                    // gates and consumes the one-time report.
                    if (interceptPathes.remove(api)) {
                        reportRequestInterfaceLog(request, it, time, null, isNetwork)
                    }
                }
        } catch (e: ApiException) {
            if (interceptPathes.remove(api)) {
                reportRequestInterfaceLog(request, null, time, e, isNetwork)
            }
            // The unwrapped throwable is rethrown rather than the ApiException itself.
            throw e.unwrap()
        }
    }
}
