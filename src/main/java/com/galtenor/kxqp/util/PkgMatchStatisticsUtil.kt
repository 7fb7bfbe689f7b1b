package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.ApplicationInfo
import app.net.api.ApiClient
import app.prefs.SpManager
import app.util.text.subscribeSafely

/**
 * Reports once per install, where the dynamic config turns the local-package feature on, how many
 * of the device's own (non-system) apps are installed. The flag is set only after the server took it.
 */
object PkgMatchStatisticsUtil {
    private const val SP = "statistic_flag"
    private const val KEY_REPORTED = "pkg_match_reported"

    @JvmStatic
    fun tryReportOnce(context: Context) {
        if (!DynamicConfig.isKrLocalPackageEnabled || SpManager.getSpBoolean(context, SP, KEY_REPORTED, false)) return
        val apps = context.packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
        val body = CommonParamsUtil.buildJsonParams(context).put("pkg_count", apps.size).toString()
        ApiClient.getDefaultService().reportPkgMatchStatistics(body).subscribeSafely({
            if (it.isCodeOk) SpManager.putSpBoolean(context, SP, KEY_REPORTED, true)
        })
    }
}
