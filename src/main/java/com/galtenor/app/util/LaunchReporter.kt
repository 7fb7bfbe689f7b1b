/*
 * Reports launches of app instances through two channels. AnalyticsClient gets event 6000 with a
 * URL from ReportUrlBuilder, sent on a background thread. BiReport gets events whose parameter map
 * describes the launched package. Home-screen and shortcut launches differ only in action (1 for
 * home, 2 for shortcut) and description. The cloned-app launch, failure and success events share
 * refer, is_first, zone, package, label, version and binary-bitness fields. Failure adds the
 * result code, and success adds the first-launch duration. Both failure and success add whether
 * GMS is installed for the zone. The maps are built inside lambdas handed to BiReport, while
 * is_first is read beforehand.
 */
package com.galtenor.app.util

import android.content.Context
import app.analytics.BiReport
import app.illustration.AppInfo
import s1.PrefsHelper
import u2.AnalyticsClient

/**
 * Reports launch events for installed app instances.
 */
object LaunchReporter {
    // Sends the home-screen launch statistic.
    fun reportHomeLaunch(context: Context?, appInfo: AppInfo?) {
        // Moves the work off the caller's thread. A null context or appInfo is passed through
        // unchanged.
        ThreadUtil.runInBackground {
            sendHomeLaunchEvent(context, appInfo)
        }
    }

    private fun sendHomeLaunchEvent(context: Context?, appInfo: AppInfo?) {
        val url = ReportUrlBuilder.buildUrlForInfo(context, appInfo, true)

        // Action 1 marks a home-screen launch, the same as the non-shortcut branch of
        // sendLaunchEvent.
        AnalyticsClient.getInstance()
            .newEvent()
            .setDescription("在主界面启动应用")
            .setEventId(6000)
            .setAction(1)
            .setParams(url)
            .send(context)
    }

    // Reports that a cloned app is being launched.
    fun reportClonedAppLaunch(context: Context, appInfo: AppInfo, refer: String) {
        // isFirst is read here, outside the lambda that builds the map.
        val isFirst = FirstLaunchStats.isFirstAdd(context)
        BiReport.reportEvent("da_launch_cloned_app") {
            buildClonedLaunchParams(refer, isFirst, appInfo, context)
        }
    }

    /**
     * clone_name comes from appInfo.appName here, while the failure and success maps look up the
     * label by package name.
     */
    private fun buildClonedLaunchParams(
        refer: String,
        isFirst: Boolean,
        appInfo: AppInfo,
        context: Context
    ) = mapOf(
                "refer" to refer,
                "is_first" to (if (isFirst) "yes" else "no"),
                "zone" to appInfo.uid,
                "package_name" to appInfo.packageName,
                "clone_name" to appInfo.appName,
                "cloned_vercode" to AppPackageUtils.getVersionCode(context, appInfo.packageName),
                "cloned_vername" to AppPackageUtils.getVersionName(context, appInfo.packageName),
                "cloned_binary" to (if (ApkAbiUtil.is64Bit(context, appInfo.packageName)) "64" else "32")
            )

    /**
     * The uid argument is reported under the "zone" key.
     */
    fun reportClonedAppLaunchFailed(context: Context, uid: Int, packageName: String, refer: String, resultCode: Int) {
        val isFirst = FirstLaunchStats.isFirstAdd(context)

        BiReport.reportEvent("da_launch_cloned_app_failed") {
            buildLaunchFailedParams(refer, isFirst, uid, packageName, context, resultCode)
        }
    }

    /**
     * microg_is_ready is checked for the given zone, not for the host as a whole.
     */
    private fun buildLaunchFailedParams(
        refer: String,
        isFirst: Boolean,
        zone: Int,
        packageName: String,
        context: Context,
        resultCode: Int
    ) = mapOf(
            "refer" to refer,
            "is_first" to (if (isFirst) "yes" else "no"),
            "zone" to zone,
            "package_name" to packageName,
            "clone_name" to AppPackageUtils.getAppLabel(context, packageName),
            "cloned_vercode" to AppPackageUtils.getVersionCode(context, packageName),
            "cloned_vername" to AppPackageUtils.getVersionName(context, packageName),
            "cloned_binary" to (if (ApkAbiUtil.is64Bit(context, packageName)) "64" else "32"),
            "failed_reason" to resultCode,
            "microg_is_ready" to (if (AppWhitelistUtil.isGmsInstalledFromHost(context, zone)) "yes" else "no")
        )

    // Sends the launch statistic, either from a desktop shortcut or from the home screen.
    fun reportLaunch(context: Context?, appInfo: AppInfo?, fromShortcut: Boolean) {
        // Runs on a background thread, like reportHomeLaunch.
        ThreadUtil.runInBackground {
            sendLaunchEvent(context, appInfo, fromShortcut)
        }
    }

    private fun sendLaunchEvent(context: Context?, appInfo: AppInfo?, fromShortcut: Boolean) {
        val url = ReportUrlBuilder.buildUrl(context, appInfo, fromShortcut, false)

        // Shortcut launches use action 2. The return keeps the home-screen event below from also
        // being sent.
        if (fromShortcut) {
            AnalyticsClient.getInstance()
                .newEvent()
                .setDescription("在桌面快捷方式启动应用")
                .setEventId(6000)
                .setAction(2)
                .setParams(url)
                .send(context)
            return
        }
        // Action 1 with the home-screen description, the same event that sendHomeLaunchEvent
        // sends.
        AnalyticsClient.getInstance()
            .newEvent()
            .setDescription("在主界面启动应用")
            .setEventId(6000)
            .setAction(1)
            .setParams(url)
            .send(context)
    }

    // Report successful launch of a cloned app.
    fun reportClonedAppLaunchSuccess(context: Context, uid: Int, packageName: String, refer: String) {
        val isFirst = FirstLaunchStats.isFirstAdd(context)
        // The stored first start time is read only for a first launch. Otherwise 0L is used, which
        // later turns the duration into null.
        val startTime = if (isFirst) {
            PrefsHelper.getLong(context, "statistic_flag", "first_start_time", 0L)
        } else {
            0L
        }

        BiReport.reportEvent("da_launch_cloned_app_success") {
            buildLaunchSuccessParams(refer, isFirst, uid, packageName, context, startTime)
        }
    }

    /**
     * first_launch_duration is null when startTime is 0. For example, a stored first_start_time
     * 1,500 ms before now reports 1500.
     */
    private fun buildLaunchSuccessParams(
        refer: String,
        isFirst: Boolean,
        zone: Int,
        packageName: String,
        context: Context,
        startTime: Long
    ) = mapOf(
                "refer" to refer,
                "is_first" to (if (isFirst) "yes" else "no"),
                "zone" to zone,
                "package_name" to packageName,
                "clone_name" to AppPackageUtils.getAppLabel(context, packageName),
                "cloned_vercode" to AppPackageUtils.getVersionCode(context, packageName),
                "cloned_vername" to AppPackageUtils.getVersionName(context, packageName),
                "cloned_binary" to (if (ApkAbiUtil.is64Bit(context, packageName)) "64" else "32"),
                "first_launch_duration" to if (startTime == 0L) null else System.currentTimeMillis() - startTime,
                "microg_is_ready" to (if (AppWhitelistUtil.isGmsInstalledFromHost(context, zone)) "yes" else "no")
            )
}
