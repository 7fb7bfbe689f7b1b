/*
 * Starts an app described by an AppInfo through a fixed pipeline. Public entry points hand work to
 * a background thread, build a LaunchConfig with LaunchConfigBuilder and call startApp. startApp
 * then runs a chain of checks on the main thread, and each check calls the next one only on
 * success. When every check passes, startAppInternal opens the lock screen, or shows a splash ad
 * beside the launch animation dialog, or does a plain launch. It then records the launch, either
 * through the companion ".b64" package for arm64 apps or through AppLauncher. The object's shared
 * state is one main-thread Handler whose 100 s timeout closes the animation dialog, plus the
 * stored auto start flag.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import ad.cache.AdManagerOfSplash
import ad.cache.AdStatisticTracker
import ad.event.AdEvent
import app.ads.model.PreAdConfig
import app.applist.AppLauncher
import app.manager.AppInfo
import app.manager.LockedAppList
import app.prefs.SpManager
import com.galtenor.kxqp.ShortCutActivity
import com.galtenor.kxqp.permission.PermissionRequester
import com.galtenor.kxqp.phone.PermissionDialogManager
import com.galtenor.kxqp.ui.LockAppActivity
import com.tellatia.l6v.dragsort.Bit32InstallHelper
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * App 启动工具类
 * 统一处理启动配置、启动前检查、开屏广告与锁定界面
 */
object AutoStartLauncher {
    /**
     * Does not look at the auto start flag; callers that must respect it use autoStartAppIfEnabled
     * instead.
     */
    @JvmStatic
    fun autoStartApp(context: Context, uid: Int, packageName: String, refer: String) {
        val appInfo = ShareInfoFactory.create(context, uid, packageName)
        autoStartAppInfo(context, appInfo, refer)
    }

    @JvmStatic
    fun autoStartAppIfEnabled(context: Context, uid: Int, packageName: String, refer: String) {
        // The flag reads as true when it was never stored, and doAutoStart writes false after a
        // successful build, so later calls here launch nothing unless the flag is set back to
        // true.
        if (isAutoStartEnabled(context)) {
            autoStartApp(context, uid, packageName, refer)
        }
    }

    /**
     * Both arguments are nullable, but doAutoStart applies !! to them, so a null appInfo throws a
     * NullPointerException on the worker thread rather than here.
     */
    fun autoStartAppInfo(context: Context?, appInfo: AppInfo?, refer: String) {
        runIfOffMainThread(Runnable { doAutoStart(appInfo, context, refer) })
    }

    @JvmStatic
    fun isAutoStartEnabled(context: Context): Boolean {
        return SpManager.getSpBoolean(context, "sundry_config", "auto_start_flag", true)
    }

    private fun clearAutoStartFlag(context: Context) {
        SpManager.putSpBoolean(context, "sundry_config", "auto_start_flag", false)
    }

    /**
     * Places the launch at placeId 2, the same as auto start, with the default refer "click_icon".
     */
    @JvmStatic
    fun launchApp(context: Context?, appInfo: AppInfo?, refer: String = "click_icon") {
        runIfOffMainThread(Runnable { doLaunchApp(appInfo, context, refer) })
    }

    private fun doLaunchApp(appInfo: AppInfo?, context: Context?, refer: String) {
        PackageStatsTracker.recordBackground(appInfo!!.packageName)
        // When the config cannot be built, the error is printed and the method returns before the
        // launch and before any stats are sent.
        val config = tryBuildConfig(appInfo, context, 2, refer) { e -> e.printStackTrace() } ?: return
        startApp(config)
        // false marks this as a normal launch; doLaunchShortcut passes true for the same report.
        LaunchStatUtil.reportLaunchFromShortcut(context!!, appInfo, false)
        LaunchStatUtil.reportLaunchCloned(context, appInfo, refer)
        GradeDialogHelper.setGrade(1)
    }

    @JvmStatic
    fun launchShortcut(context: Context?, appInfo: AppInfo?) {
        runIfOffMainThread(Runnable { doLaunchShortcut(appInfo, context) })
    }

    /**
     * Uses placeId 3, which later sets fromShortCut for the lock screen and lets onUsageReported
     * finish a ShortCutActivity.
     */
    private fun doLaunchShortcut(appInfo: AppInfo?, context: Context?) {
        PackageStatsTracker.recordBackground(appInfo!!.packageName)
        val config = tryBuildConfig(appInfo, context, 3, "shortcut") { e -> e.printStackTrace() } ?: return
        startApp(config)
        LaunchStatUtil.reportLaunchFromShortcut(context!!, appInfo, true)
        LaunchStatUtil.reportLaunchCloned(context, appInfo, "shortcut")
        GradeDialogHelper.setGrade(2)
    }

    private fun doAutoStart(appInfo: AppInfo?, context: Context?, refer: String) {
        PackageStatsTracker.recordBackground(appInfo!!.packageName)
        // With autoStart true the config also turns the animation on and ads off, so auto starts
        // never reach the splash ad branch.
        val config = tryBuildConfig(appInfo, context, 2, refer, true) { e -> e.printStackTrace() } ?: return
        startApp(config)
        LaunchStatUtil.reportLaunch(context!!, appInfo)
        LaunchStatUtil.reportLaunchCloned(context, appInfo, refer)
        // The flag is cleared only after startApp has been called; a failed config build leaves it
        // set, so the next enabled call tries again.
        if (isAutoStartEnabled(context)) {
            clearAutoStartFlag(context)
        }
    }

    @JvmStatic
    fun launchPrivateZone(context: Context?, appInfo: AppInfo?) {
        runIfOffMainThread(Runnable { doLaunchPrivateZone(context, appInfo) })
    }

    /**
     * No placeId is set, so the builder default 2 applies. Ads are off, and isPrivate makes toLock
     * false and routes checkPermissionsAndStart through the assistant check.
     */
    private fun doLaunchPrivateZone(context: Context?, appInfo: AppInfo?) {
        val config = try {
            LaunchConfigBuilder()
                .withContext(context!!)
                .withAppInfo(appInfo!!)
                .withUseAd(false)
                .withPrivate(true)
                .withRefer("private_zone")
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        startApp(config)
        LaunchStatUtil.reportLaunchCloned(context!!, appInfo!!, "private_zone")
    }

    /**
     * Returns null on any exception, including the NullPointerException from a null context, after
     * passing it to onError. Setting autoStart also sets useAnim true and useAd false, as one
     * group.
     */
    private fun tryBuildConfig(
        appInfo: AppInfo,
        context: Context?,
        placeId: Int,
        refer: String,
        autoStart: Boolean = false,
        onError: (Exception) -> Unit
    ): LaunchConfig? {
        return try {
            LaunchConfigBuilder()
                .withContext(context!!)
                .withAppInfo(appInfo)
                .withPlaceId(placeId)
                .withRefer(refer)
                .also { if (autoStart) it.withAutoStart(true).withUseAnim(true).withUseAd(false) }
                .build()
        } catch (e: Exception) {
            onError(e)
            null
        }
    }

    private fun startApp(config: LaunchConfig) {
        // startAppCallback runs only after every check in the chain has passed; any failure ends
        // the launch silently apart from finishing a ShortCutActivity.
        checkPermissionsAndStart(config) { startAppCallback(config) }
    }

    private fun startAppCallback(config: LaunchConfig) {
        // The check chain finishes on the main thread, so this moves the launch decision back to a
        // background thread.
        runIfOffMainThread(Runnable { startAppInternal(config) })
    }

    private fun startAppInternal(config: LaunchConfig) {
        // toLock is computed on first read, here off the main thread, and covers the private flag,
        // VIP access and the locked app list.
        if (config.toLock.value) {
            startLockActivity(config)
            return
        }
        val context = config.context
        val placeId = config.placeId
        val preAd = PreAdConfig(placeId)
        if (config.useAd) {
            // Event 1 is counted whenever ads are enabled for the config, even when the place is
            // then held back or no splash is shown.
            AdStatisticTracker.trackEvent(context, 1, placeId)
            // The splash branch is taken only when isPlaceHeldBack returns false and showAd
            // is true. Every other combination falls through to the plain launch below.
            if (!AdManagerOfSplash.isPlaceHeldBack(context, placeId)) {
                AdStatisticTracker.track(
                    context,
                    preAd.withAction(AdEvent.FREQUENCY_CHECK).build()
                )
                if (config.showAd.value) {
                    AdStatisticTracker.trackEvent(context, 6, placeId)
                    AdStatisticTracker.track(
                        context,
                        preAd.withAction(AdEvent.FREQUENCY_SUCCESS).build()
                    )
                    AdStatisticTracker.track(
                        context,
                        preAd.withAction(AdEvent.CONFIG_LEGAL).build()
                    )
                    // The animation dialog is posted to the main thread first, then the splash is
                    // requested. This branch needs config.context to be an Activity, or the cast
                    // below throws.
                    runOnMainThread(Runnable {
                        launchAfterPermission(context, config)
                    })
                    // Usage is recorded from the splash completion callback rather than right
                    // away; the return below keeps it from being recorded a second time.
                    AdManagerOfSplash.showSplashOnResume(context as Activity, placeId) {
                        onLaunchDone(config)
                    }
                    return
                }
            }
        }
        // An auto start has useAnim true, so the dialog always shows. A click launch with useAnim
        // false shows it only when the process is not already running, and only then is running
        // evaluated.
        if (config.useAnim || !config.running.value) {
            runOnMainThread(Runnable { launchFallback(context, config) })
        }
        // Runs whether or not the dialog was shown, so a launch of an already running app is still
        // recorded.
        recordAppUsage(config)
    }

    private fun launchAfterPermission(context: Context, config: LaunchConfig) {
        launchAndSchedule(context, config.appInfo)
    }

    private fun onLaunchDone(config: LaunchConfig) {
        recordAppUsage(config)
    }

    private fun launchFallback(context: Context, config: LaunchConfig) {
        launchAndSchedule(context, config.appInfo)
    }

    private fun startLockActivity(config: LaunchConfig) {
        // setPackage keeps the intent inside this app. NEW_TASK is added below because Android
        // needs it to start an Activity from a non-Activity context.
        val intent = Intent(config.context, LockAppActivity::class.java)
        intent.setPackage(config.context.packageName)
        val bundle = Bundle()
        bundle.putString("path", config.appInfo.path)
        bundle.putString("iconPath", config.appInfo.iconPathValue)
        bundle.putString("packageName", config.appInfo.packageName)
        bundle.putInt("uid", config.appInfo.uid)
        bundle.putBoolean("arm64", config.appInfo.isArm64)
        // True only for the shortcut place 3.
        bundle.putBoolean("fromShortCut", config.placeId == 3)
        intent.putExtras(bundle)
        if (config.context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        config.context.startActivity(intent)
    }

    private fun launchAndSchedule(context: Context, appInfo: AppInfo) {
        // Every launch restarts the 100 s timeout that closes the animation dialog.
        launchFromTask(context, appInfo)
        scheduleTimeout()
    }

    private fun launchFromTask(context: Context, appInfo: AppInfo) {
        AppAnimationDialog.getInstance()
            .withAppInfo(appInfo)
            .withRunning(true)
            .withAdShown(false)
            .showDialog(context)
    }

    /**
     * Bound to the main looper, so the timeout runnable always runs on the main thread.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()) {}

    private fun scheduleTimeout() {
        // Removing first leaves at most one pending dismiss, so the 100 s (100000 ms) count starts
        // again from the latest launch.
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(100))
    }

    private val timeoutRunnable = Runnable { dismissLaunchDialog() }

    // 超时后关闭启动动画
    private fun dismissLaunchDialog() {
        AppAnimationDialog.getInstance().disMissDialog()
    }

    private fun checkPermissionsAndStart(config: LaunchConfig, startCallback: () -> Unit) {
        val context = config.context
        val appInfo = config.appInfo
        // A private launch goes on to the checks only when the APK is owned by the package or the
        // assistant is installed. Otherwise it prompts an install and startCallback is never
        // called.
        if (config.isPrivate) {
            if (ApkPathUtil.isPackageOwnedApk(context, appInfo.path) ||
                AssistantPermissionHelper.isAssistantInstalled(context)) {
                runOnMainThread(Runnable { startAfterCheck(context, config, startCallback) })
            } else {
                runOnMainThread(Runnable { promptAssistantInstall(context, appInfo) })
            }
        } else {
            // A non-private launch first passes Bit32InstallHelper.checkCanStart, which resumes
            // the chain through its callback.
            runOnMainThread(Runnable { startWithDownload(context, appInfo, config, startCallback) })
        }
    }

    private fun startAfterCheck(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        checkPermissionsThen(context, config, startCallback)
    }

    private fun promptAssistantInstall(context: Context, appInfo: AppInfo) {
        Bit32InstallHelper.promptInstall(context, appInfo, null)
    }

    private fun startWithDownload(context: Context, appInfo: AppInfo, config: LaunchConfig, startCallback: () -> Unit) {
        Bit32InstallHelper.getInstance()
            .checkCanStart(context, appInfo) { continueAfterDownload(context, config, startCallback) }
    }

    private fun continueAfterDownload(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        checkPermissionsThen(context, config, startCallback)
    }

    /**
     * The chain runs in this order: package permission, remove dialog, tip dialog, permission
     * dialog, asset packs, OBB, then startCallback. Each step receives a success lambda and a
     * failure lambda.
     */
    private fun checkPermissionsThen(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        val appInfo = config.appInfo
        PermissionRequester.requestPackagePermission(context, appInfo.uid, appInfo.packageName,
            { checkRequirements(context, appInfo, config, startCallback) },
            { onPermissionFailed(context) })
    }

    private fun checkRequirements(context: Context, appInfo: AppInfo, config: LaunchConfig, startCallback: () -> Unit) {
        CacheSupportHelper.showRemoveDialog(context, appInfo,
            { checkSecurity(context, appInfo, config, startCallback) },
            { onLicenseFailed(context) })
    }

    private fun checkSecurity(context: Context, appInfo: AppInfo, config: LaunchConfig, startCallback: () -> Unit) {
        AppTipDialogHelper.launchWithTip(context, appInfo,
            { checkAppRequirements(context, appInfo, config, startCallback) },
            { onSecurityFailed(context) })
    }

    private fun checkAppRequirements(context: Context, appInfo: AppInfo, config: LaunchConfig, startCallback: () -> Unit) {
        PermissionDialogManager.checkPermission(context, appInfo.packageName,
            { checkAssetPacks(context, config, startCallback) },
            { onAppRequirementFailed(context) })
    }

    private fun checkAssetPacks(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        AssetPacksUtil.checkAssetPacksUpdate(context, config,
            { checkObb(context, config, startCallback) },
            { onAssetFailed(context) })
    }

    private fun checkObb(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        ObbUtil.checkObbBeforeStart(context, config,
            { invokeCallback(startCallback) },
            { onObbFailed(context) })
    }

    private fun invokeCallback(callback: () -> Unit) {
        callback()
    }

    private fun onObbFailed(context: Context) {
        finishShortcutActivity(context)
    }

    private fun onAssetFailed(context: Context) {
        finishShortcutActivity(context)
    }

    private fun onAppRequirementFailed(context: Context) {
        finishShortcutActivity(context)
    }

    private fun onSecurityFailed(context: Context) {
        finishShortcutActivity(context)
    }

    private fun onLicenseFailed(context: Context) {
        finishShortcutActivity(context)
    }

    private fun onPermissionFailed(context: Context) {
        finishShortcutActivity(context)
    }

    /**
     * Does something only when the context is a live ShortCutActivity; any other context is left
     * as it is.
     */
    private fun finishShortcutActivity(context: Context) {
        if (context is ShortCutActivity) {
            if (CommonUtil.isActivityAlive(context)) {
                context.finish()
            }
        }
    }

    private fun recordAppUsage(config: LaunchConfig) {
        runIfOffMainThread(Runnable { doRecordUsage(config) })
    }

    private fun doRecordUsage(config: LaunchConfig) {
        // arm64 apps are handed to the companion package and skip reportUsage and AppLauncher
        // entirely.
        if (config.appInfo.isArm64) {
            launchPermissionRequest(config)
        } else {
            runOnMainThread(Runnable { reportUsage(config) })
        }
    }

    private fun reportUsage(config: LaunchConfig) {
        queryBundleThen(config.context, config.appInfo) { onUsageReported(config) }
    }

    private fun onUsageReported(config: LaunchConfig) {
        reportLaunch(config)
        // running is a Lazy, so if startAppInternal already read it, this reuses that earlier
        // answer instead of checking the process again.
        if (config.placeId == 3 && config.running.value) {
            finishShortcutActivity(config.context)
        }
    }

    private fun queryBundleThen(context: Context, appInfo: AppInfo, callback: () -> Unit) {
        // When the assistant is installed and the first query returns null, a pre-start request is
        // sent and the query repeated. The callback runs in every branch.
        if (AssistantPermissionHelper.isAssistantInstalled(context)) {
            val bundle = AssistantPermissionHelper.queryPermissionBundle(context, AssistantPermissionHelper.getPermissionList(context, appInfo.packageName), null)
            bundle ?: AssistantPermissionHelper.startPreStartRequest(context).also {
                AssistantPermissionHelper.queryPermissionBundle(context, AssistantPermissionHelper.getPermissionList(context, appInfo.packageName), null)
            }
            callback()
        } else callback()
    }

    private fun reportLaunch(config: LaunchConfig) {
        runIfOffMainThread(Runnable { doReportLaunch(config) })
    }

    private fun doReportLaunch(config: LaunchConfig) {
        // The launch is recorded with setDummy true, flagged only for auto starts, and tagged with
        // the config's refer as its source.
        AppLauncher.getInstance()
            .startApp(config.context, AppLauncher.StartParams()
                .setSpace(config.appInfo.uid)
                .setPkgName(config.appInfo.packageName)
                .setApkPath(config.appInfo.path)
                .setDummy(true)
                .setFlagged(config.autoStart)
                .setSource(config.refer))
    }

    private fun launchPermissionRequest(config: LaunchConfig) {
        val intent = Intent()
        // Targets the activity inside the package named as this app's package plus ".b64". Any
        // start failure, such as that package being absent, is only printed.
        intent.setComponent(ComponentName(
            config.context.packageName + ".b64",
            "com.galtenor.kxqp.sdk.PermissionRequestActivity"))
        intent.setPackage(config.context.packageName + ".b64")
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("from", 2)
        intent.putExtra("type", 2)
        intent.putExtra("path", config.appInfo.path)
        intent.putExtra("pkg", config.appInfo.packageName)
        intent.putExtra("uid", config.appInfo.uid)
        intent.putExtra("isPrivate", config.isPrivate)
        try {
            config.context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 不在主线程时直接执行，在主线程时切到后台线程执行
    private fun runIfOffMainThread(runnable: Runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runnable.run()
        } else {
            AsyncExecutor.execute2(runnable)
        }
    }

    private fun runOnMainThread(runnable: Runnable) {
        // When already on the main thread the runnable runs inline, so it finishes before the
        // caller continues.
        if (Looper.getMainLooper() == Looper.myLooper()) runnable.run()
        else AsyncExecutor.runOnMain(runnable)
    }

    /**
     * Holds the settings copied from the builder. The three Lazy fields are computed on first read
     * and then cached for the rest of the launch.
     */
    class LaunchConfig(
        val context: Context,
        val appInfo: AppInfo,
        val placeId: Int,
        val useAnim: Boolean,
        val useAd: Boolean,
        val autoStart: Boolean,
        val isPrivate: Boolean,
        val showAd: Lazy<Boolean>,
        val toLock: Lazy<Boolean>,
        val running: Lazy<Boolean>,
        val refer: String
    ) {
        constructor(builder: LaunchConfigBuilder) : this(
            builder.context,
            builder.appInfo,
            builder.placeId,
            builder.useAnim,
            builder.useAd,
            builder.autoStart,
            builder.isPrivate,
            builder.showAd,
            builder.toLock,
            builder.running,
            builder.refer
        )

        override fun toString(): String {
            return "Config(context=$context, appInfo=$appInfo, placeId=$placeId, " +
                "useAnim=$useAnim, useAd=$useAd, autoStart=$autoStart, " +
                "isPrivate=$isPrivate, showAd=$showAd, toLock=$toLock, " +
                "running=$running, refer='$refer')"
        }
    }

    /**
     * Defaults apply when a with call is skipped: placeId 2, ads on, animation off, refer
     * "unknown".
     */
    class LaunchConfigBuilder {
        lateinit var context: Context
        lateinit var appInfo: AppInfo
        var useAnim: Boolean = false
            private set
        var useAd: Boolean = true
            private set
        var autoStart: Boolean = false
            private set
        var isPrivate: Boolean = false
            private set
        var placeId: Int = 2
            private set
        var refer: String = "unknown"
            private set
        /**
         * These three are assigned only in build; reading them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var showAd: Lazy<Boolean>
        lateinit var toLock: Lazy<Boolean>
        lateinit var running: Lazy<Boolean>

        fun withContext(context: Context): LaunchConfigBuilder { this.context = context; return this }
        fun withAppInfo(appInfo: AppInfo): LaunchConfigBuilder { this.appInfo = appInfo; return this }
        fun withPlaceId(placeId: Int): LaunchConfigBuilder { this.placeId = placeId; return this }
        fun withPrivate(isPrivate: Boolean): LaunchConfigBuilder { this.isPrivate = isPrivate; return this }
        fun withAutoStart(autoStart: Boolean): LaunchConfigBuilder { this.autoStart = autoStart; return this }
        fun withRefer(refer: String): LaunchConfigBuilder { this.refer = refer; return this }
        fun withUseAnim(useAnim: Boolean): LaunchConfigBuilder { this.useAnim = useAnim; return this }
        fun withUseAd(useAd: Boolean): LaunchConfigBuilder { this.useAd = useAd; return this }

        fun build(): LaunchConfig {
            // Reading an unset lateinit throws at this point, so build fails fast when withContext
            // or withAppInfo was never called.
            Objects.requireNonNull(context)
            Objects.requireNonNull(appInfo)
            // The lazy lambdas read the builder's fields when they are first evaluated, not when
            // build runs.
            running = lazy { AppLauncher.getInstance().isProcessRunning(appInfo!!.packageName, appInfo!!.uid) }
            showAd = lazy {
                // placeId 2 also needs DynamicConfig.isAppStartInterEnabled before a splash is allowed. Other
                // places depend only on checkSplashPlace.
                if (placeId == 2) {
                    DynamicConfig.isAppStartInterEnabled && AdManagerOfSplash.checkSplashPlace(context!!, placeId)
                } else {
                    AdManagerOfSplash.checkSplashPlace(context!!, placeId)
                }
            }
            // Always false for private launches; the VIP check runs before the locked list lookup
            // and short-circuits it.
            toLock = lazy { !isPrivate && VipStatus.isVipAccess(context) && LockedAppList.isLocked(context, appInfo!!) }
            return LaunchConfig(this)
        }
    }
}
