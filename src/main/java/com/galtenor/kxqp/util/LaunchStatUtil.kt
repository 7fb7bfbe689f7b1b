/*
 * Reports app launch events through two channels: the StatReporter event builder for home-screen
 * and shortcut launches, and EventTracker for success, failure and cloned-launch events. The
 * StatReporter paths build their parameters and send on an IO thread through AsyncExecutor. The
 * EventTracker paths read isFirstAdd on the calling thread and pass a lambda that builds the
 * parameter map. buildLaunchParams supplies the shared field set, and the success and failure
 * reports add their own keys on top of it.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.bi.EventTracker
import app.manager.AppInfo
import app.prefs.SpManager
import stat.StatReporter

object LaunchStatUtil {
    /**
     * 在主页上启动应用
     */
    fun reportLaunch(context: Context?, appInfo: AppInfo?) {
        // Both StatReporter methods send event id 6000; type 1 marks a home-screen launch and type
        // 2 a shortcut launch.
        AsyncExecutor.executeIo {
            val params = AppReportUtil.buildAppReportWithType(context, appInfo, true)
            StatReporter.getInstance()
                .newEvent()
                .setName("在主界面启动应用")
                .setId(6000)
                .setType(1)
                .setParams(params)
                .build().send(context)
        }
    }

    /**
     * 在桌面快捷方式启动应用
     */
    fun reportLaunchFromShortcut(context: Context?, appInfo: AppInfo?, fromShortcut: Boolean) {
        AsyncExecutor.executeIo {
            val params = AppReportUtil.buildAppReportString(context, appInfo, fromShortcut, false)
            // fromShortcut selects both the parameters built by buildAppReportString and the event
            // type. With false, the event has the same name and type as reportLaunch.
            if (fromShortcut) {
                StatReporter.getInstance().newEvent()
                    .setName("在桌面快捷方式启动应用")
                    .setId(6000)
                    .setType(2)
                    .setParams(params)
                    .build().send(context)
            } else {
                StatReporter.getInstance().newEvent()
                    .setName("在主界面启动应用")
                    .setId(6000)
                    .setType(1)
                    .setParams(params)
                    .build().send(context)
            }
        }
    }

    /**
     * 打开应用 data: 启动成功 的事件
     */
    fun reportLaunchSuccess(context: Context, uid: Int, packageName: String, refer: String) {
        val isFirstAdd = FirstLaunchStats.isFirstAdd(context)
        // The stored start time is used only for a first add; otherwise 0 means no value.
        val firstStartTime = if (isFirstAdd) {
            SpManager.getSpLong(context, "statistic_flag", "first_start_time", 0L)
        } else {
            0L
        }
        EventTracker.logEventWithParams("da_launch_cloned_app_success") {
            val appName = PackageUtil.getAppLabel(context, packageName)
            buildLaunchParams(
                context,
                uid,
                packageName,
                appName,
                refer,
                isFirstAdd
            ).apply {
                put(
                    "first_launch_duration",
                    if (firstStartTime == 0L) null else System.currentTimeMillis() - firstStartTime
                )
                // Looks up the microG package inside the clone's own uid, not the host's.
                put("microg_is_ready", if (MicroGUtil.isMicroGInstalled(context, uid)) "yes" else "no")
            }
        }
    }

    /**
     * 打开应用 data: 启动失败 的事件
     */
    fun reportLaunchFailed(
        context: Context,
        uid: Int,
        packageName: String,
        refer: String,
        failedReason: Int
    ) {
        val isFirstAdd = FirstLaunchStats.isFirstAdd(context)
        EventTracker.logEventWithParams("da_launch_cloned_app_failed") {
            val appName = PackageUtil.getAppLabel(context, packageName)
            buildLaunchParams(context, uid, packageName, appName, refer, isFirstAdd).apply {
                put("failed_reason", failedReason)
                put("microg_is_ready", if (MicroGUtil.isMicroGInstalled(context, uid)) "yes" else "no")
            }
        }
    }

    /**
     * 打开已经被 多开的应用 的事件
     */
    fun reportLaunchCloned(context: Context, appInfo: AppInfo, refer: String) {
        val isFirstAdd = FirstLaunchStats.isFirstAdd(context)
        EventTracker.logEventWithParams("da_launch_cloned_app") {
            buildLaunchParamsFromInfo(context, appInfo, refer, isFirstAdd)
        }
    }

    /**
     * Builds the fields shared by every EventTracker launch event. zone is the clone's uid, and
     * cloned_binary is "64" only when ApkFileUtil finds an arm64 library in the package, otherwise
     * "32".
     */
    private fun buildLaunchParams(
        context: Context,
        uid: Int,
        packageName: String,
        appName: String?,
        refer: String,
        isFirstAdd: Boolean
    ): MutableMap<String, Any?> = mutableMapOf<String, Any?>(
        "refer" to refer,
        "is_first" to if (isFirstAdd) "yes" else "no",
        "zone" to uid,
        "package_name" to packageName,
        "clone_name" to appName,
        "cloned_vercode" to PackageUtil.getVersionCode(context, packageName),
        "cloned_vername" to PackageUtil.getVersionName(context, packageName),
        "cloned_binary" to if (ApkFileUtil.hasArm64Lib(context, packageName)) "64" else "32"
    ).apply {
        // add_refer is left out when the cached refer for this uid and package is empty.
        val addRefer: String = ReferCache.getHelperInstance(context).getRefer(uid, packageName)
        if (addRefer.isNotEmpty()) {
            put("add_refer", addRefer)
        }
    }

    /**
     * Maps AppInfo's uid, package name and app name onto buildLaunchParams, so cloned-launch
     * events carry the same fields as success and failure events.
     */
    private fun buildLaunchParamsFromInfo(
        context: Context,
        appInfo: AppInfo,
        refer: String,
        isFirstAdd: Boolean
    ): Map<String,Any?> = appInfo.let { info ->
        buildLaunchParams(
            context,
            info.uid,
            info.appPackageName,
            info.appName,
            refer,
            isFirstAdd,
        )
    }
}
