/*
 * Sends the stored hidden-API state to the server and to BiReport, together with the version codes
 * of four runtime-related system packages. reportHiddenApiStateIfDue limits this with a timestamp
 * kept in the "debug_config" preferences and runs the report on a background thread. The timestamp
 * is written only when the server answers with success. A failed send therefore leaves the report
 * due, and it is tried again on the next check.
 */
package com.galtenor.app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import ed.PackageInfoUtil
import ed.RequestBodyUtil
import ed.RxUtil
import java.util.concurrent.TimeUnit
import app.analytics.BiReport
import app.illustration.SettingsStore
import s1.PrefsHelper
import app.network.ApiClient

/**
 * Reports whether hidden API access is allowed.
 */
object HiddenApiReporter {
    /**
     * Returns null when the package is not installed, so each caller falls back to -1L.
     */
    private fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(packageName, 1073741824)
        } catch (e: PackageManager.NameNotFoundException) {
            // Package not installed.
        }
        return packageInfo
    }

    private fun reportHiddenApiState(context: Context) {
        val hiddenApiState = SettingsStore.getInstance().getHiddenApiState()
        StringBuilder().append("reportHiddenApiState: hiddenApiState = ").append(hiddenApiState)
        // Each version code becomes -1L when its package is missing. For example, a device without
        // com.google.android.go.art sends go_art_vc = -1.
        val hashMap = hashMapOf<String, Any>(
            Pair("api_state", hiddenApiState),
            Pair(
                "art_vc",
                getPackageInfoOrNull(context, "com.android.art")?.let { PackageInfoUtil.getLongVersionCode(it) } ?: -1L)
        )
        val googleArtInfo = getPackageInfoOrNull(context, "com.google.android.art")
        hashMap["google_art_vc"] = googleArtInfo?.let { PackageInfoUtil.getLongVersionCode(it) } ?: -1L
        val goArtInfo = getPackageInfoOrNull(context, "com.google.android.go.art")
        hashMap["go_art_vc"] = goArtInfo?.let { PackageInfoUtil.getLongVersionCode(it) } ?: -1L
        val runtimeInfo = getPackageInfoOrNull(context, "com.android.runtime")
        hashMap["runtime_vc"] = runtimeInfo?.let { PackageInfoUtil.getLongVersionCode(it) } ?: -1L
        val requestBody = RequestBodyUtil.fromMap(hashMap)
        RxUtil.subscribe(
            ApiClient.getService().reportHiddenApiState(requestBody),
            {
                    responseData ->
                StringBuilder().append("reportHiddenApiState: onSuccess: responseData = ").append(responseData)
                if (responseData.isSuccess()) {
                    // Only a successful response moves the throttle timestamp forward.
                    PrefsHelper.putLong(context, "debug_config", "last_time_report_hidden_api_state", System.currentTimeMillis())
                }
            },
            { th ->
                StringBuilder().append("reportHiddenApiState: onError: throwable = ").append(th)
            }
        )
        // BiReport gets the same map whatever the server outcome, right after the request is
        // subscribed.
        BiReport.reportEvent("da_api_state") { hashMap }
    }

    // Reports at most once every 12 hours.
    fun reportHiddenApiStateIfDue(context: Context) {
        // The default of 0 makes the first call ever always report.
        val lastReportTime = PrefsHelper.getLong(context, "debug_config", "last_time_report_hidden_api_state", 0L)
        val elapsed = System.currentTimeMillis() - lastReportTime
        // The absolute value also lets a timestamp more than 12 hours in the future trigger a
        // report. For example, a last report 13 hours ago gives an elapsed time of at least
        // 43,200,000 ms, so a report is sent.
        if (Math.abs(elapsed) >= TimeUnit.HOURS.toMillis(12)) {
            ThreadUtil.runInBackground { reportHiddenApiState(context) }
        }
    }

}
