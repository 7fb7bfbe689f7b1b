/*
 * Reports the platform bridge's proxyResult, together with the version codes of four
 * runtime-related packages, to the server at most once per 12-hour window. reportApiStateIfDue
 * reads the time of the last successful report from the debug_config preferences, returns early
 * inside the window, and otherwise runs reportApiState on the IO executor. reportApiState builds
 * one map, sends it to the server and to the event tracker, and stores the current time only when
 * the server reports success.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.net.api.ApiClient
import app.bi.EventTracker
import app.util.text.getCompatVersionCode
import app.util.text.subscribeSafely
import app.manager.PlatformBridge
import app.prefs.SpManager
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 隐藏 API 状态上报
 *
 * 检测 native 隐藏 API 状态及相关 ART 包版本，定期上报服务器
 */
object ApiStateReporter {

    /**
     * 上报隐藏 API 状态
     */
    private fun reportApiState(context: Context) {
        val hiddenApiState = PlatformBridge.getInstance().proxyResult
        "reportHiddenApiState: hiddenApiState = $hiddenApiState"

        // A missing package maps to -1L rather than being dropped, so the payload always carries
        // the same five keys.
        val map = hashMapOf(
            "api_state" to hiddenApiState,
            "art_vc" to (getPackageInfoOrNull(context, "com.android.art")?.getCompatVersionCode() ?: -1L),
            "google_art_vc" to (getPackageInfoOrNull(context, "com.google.android.art")?.getCompatVersionCode()
                ?: -1L),
            "go_art_vc" to (getPackageInfoOrNull(context, "com.google.android.go.art")?.getCompatVersionCode()
                ?: -1L),
            "runtime_vc" to (getPackageInfoOrNull(context, "com.android.runtime")?.getCompatVersionCode() ?: -1L)
        )

        ApiClient.getDefaultService().reportApiState(JsonUtils.toJsonObject(map))
            .subscribeSafely(
                onNext = {
                    "reportHiddenApiState: onSuccess: responseData = $it"
                    if (it.isSuccess()) {
                        // Only a successful response moves the timestamp; an error or an
                        // unsuccessful response leaves it unchanged, so the next due check sends
                        // the report again.
                        SpManager.putSpLong(
                            context,
                            "debug_config",
                            "last_time_report_hidden_api_state",
                            System.currentTimeMillis()
                        )
                    }
                },
                onError = {
                    "reportHiddenApiState: onError: throwable = $it"
                })

        // BI 埋点
        EventTracker.track(
            "da_api_state"
        ) {
            // The tracker gets the same map that went to the server, so both record identical
            // values.
            map
        }
    }

    private fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        return try {
            // MATCH_APEX includes APEX packages in the lookup, so module packages such as
            // com.android.art can be found.
            context.packageManager.getPackageInfo(packageName, PackageManager.MATCH_APEX)
        } catch (e: PackageManager.NameNotFoundException) {
            // An absent package yields null, which reportApiState turns into -1L.
            null
        }
    }

    /**
     * 如果距上次上报超过 12 小时，则异步上报隐藏 API 状态
     */
    fun reportApiStateIfDue(context: Context) {
        val lastReportTime = SpManager.getSpLong(
            context,
            "debug_config",
            "last_time_report_hidden_api_state",
            0L
        )
        val currentTime = System.currentTimeMillis()
        // A stored 0 (never reported) gives a huge difference, so the first call always reports;
        // abs also counts a stored time in the future as elapsed, so a clock set back 13 hours
        // still triggers a report.
        val difference = abs(currentTime - lastReportTime)
        val throttleWindow = TimeUnit.HOURS.toMillis(12)
        if (difference < throttleWindow) return

        // The stored time stays unchanged until the asynchronous report succeeds, so another call
        // made before then passes the check again.
        AsyncExecutor.executeIo { reportApiState(context) }
    }
}
