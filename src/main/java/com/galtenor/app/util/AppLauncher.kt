/*
 * Starts cloned apps from four entry points: private zone, shortcut, icon click and auto start.
 * Each entry point moves to a worker thread, builds a LaunchConfig and passes it to dispatchStart.
 * A chain of checks then runs, where each success callback calls the next check and every failure
 * only closes a live ShortCutActivity; the last success reaches handleStartConfig. That step may
 * divert to the lock screen or a splash ad. Otherwise, or once the ad ends, finishStart hands
 * arm64 apps to an activity in a separate package and sends the rest to AppStartManager. Launch
 * notifications go to the shared LaunchDispatcher, whose flush is debounced through one handler
 * and one task.
 */
package com.galtenor.app.util

import adevent.AdEventType
import ads.AdManagerOfSplash
import ads.AdStatisticTracker
import ad.stats.PreAdConfig
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.illustration.AppInfo
import app.illustration.AppLockManager
import com.galtenor.kxqp.ShortCutActivity
import com.galtenor.kxqp.permission.PermissionManager
import com.galtenor.kxqp.phone.PhoneDeviceHelper
import com.galtenor.kxqp.ui.LockAppActivity
import com.plugin.loader.host.LaunchCoordinator
import java.util.concurrent.TimeUnit
import launch.AppStartManager
import prefs.PrefsHelper

object AppLauncher {

    /**
     * Main-looper handler whose only job is to carry the delayed flushTask.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()) {}
    /**
     * Kept as a single instance so that removeCallbacks in scheduleIdleFlush can find and cancel a
     * flush posted earlier.
     */
    private val flushTask = Runnable { flushPendingTasks() }

    @JvmStatic
    fun launchPrivateZone(context: Context?, appInfo: AppInfo?) {
        // Runs inline when already off the main thread, otherwise on a background thread, so
        // callers on the UI thread return at once.
        runOffMainThread {
            startPrivateZoneApp(context, appInfo)
        }
    }

    private fun startPrivateZoneApp(context: Context?, appInfo: AppInfo?) {
        // Both !! sit inside the try, so a null argument throws here, is printed, and the launch
        // is dropped without reporting. A private launch turns ads off, which forces toLock to
        // false and makes checkPermissionsAndStart use the ApkPathUtil/Arm32Checker test instead
        // of LaunchCoordinator.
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
        // Reporting does not depend on the check chain: a failed check only finishes a
        // ShortCutActivity and throws nothing, so these calls still run.
        dispatchStart(config)
        LaunchReporter.reportClonedAppLaunch(context, appInfo, "private_zone")
    }

    @JvmStatic
    fun launchShortcut(context: Context?, appInfo: AppInfo?) {
        runOffMainThread {
            startShortcutApp(appInfo, context)
        }
    }

    private fun startShortcutApp(appInfo: AppInfo?, context: Context?) {
        // appInfo is dereferenced before the try, so it must be non-null here; a null value is not
        // caught below.
        AppLifecycleTracker.onPackagePaused(appInfo!!.appPackageName)
        val config = try {
            // Place 3 is the value that onBundleChecked and startLockActivity compare against.
            // useAd keeps the builder default of true, so this path can show a splash ad.
            LaunchConfigBuilder()
                .withContext(context!!)
                .withAppInfo(appInfo)
                .withPlaceId(3)
                .withRefer("shortcut")
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        dispatchStart(config)
        LaunchReporter.reportLaunch(context, appInfo, true)
        LaunchReporter.reportClonedAppLaunch(context, appInfo, "shortcut")
        ActionReporter.report(2)
    }

    /**
     * Runs on the main thread through flushTask, 100 seconds after the latest launch notification.
     */
    private fun flushPendingTasks() {
        val dispatcher = LaunchDispatcher.getInstance()
        dispatcher.flush()
    }

    @JvmStatic
    fun autoStartApp(context: Context, uid: Int, packageName: String, refer: String) {
        "autoStartApp: uid = $uid packageName = $packageName"
        // Goes straight to autoStartWithRefer; unlike autoStartAppIfEnabled, this path never reads
        // auto_start_flag.
        val info = AppInfoFactory.create(context, uid, packageName)
        autoStartWithRefer(context, info, refer)
    }

    private fun autoStartAppInternal(appInfo: AppInfo?, context: Context?, refer: String) {
        AppLifecycleTracker.onPackagePaused(appInfo!!.appPackageName)
        val config = try {
            // useAnim true makes handleStartConfig always notify the dispatcher. autoStart true
            // becomes forceRestart in sendStartConfig.
            LaunchConfigBuilder()
                .withContext(context!!)
                .withAppInfo(appInfo)
                .withPlaceId(2)
                .withUseAd(false)
                .withUseAnim(true)
                .withAutoStart(true)
                .withRefer(refer)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        dispatchStart(config)
        LaunchReporter.reportHomeLaunch(context, appInfo)
        LaunchReporter.reportClonedAppLaunch(context, appInfo, refer)
        // Clearing the flag after an auto start makes later autoStartAppIfEnabled calls no-ops.
        // For example, an unset flag reads as true, so the launch runs and false is stored; the
        // next call is skipped.
        if (isAutoStartEnabled(context)) {
            disableAutoStart(context)
        }
    }

    @JvmStatic
    fun autoStartAppIfEnabled(context: Context, uid: Int, packageName: String, refer: String) {
        if (isAutoStartEnabled(context)) {
            autoStartApp(context, uid, packageName, refer)
        }
    }

    /**
     * Reached only for non-arm64 apps. When Arm32Checker is available, it queries once, then
     * resets and queries again if the result is null. The callback runs in both branches whatever
     * the query returned.
     */
    private fun checkAppBundle(context: Context, appInfo: AppInfo, callback: () -> Unit) {
        if (Arm32Checker.isAvailable(context)) {
            var bundle = Arm32Checker.query(context, Arm32Checker.buildQuery(context, appInfo.appPackageName), null)
            "onResult: bundle = $bundle"
            if (bundle == null) {
                // Reset once and query again
                Arm32Checker.reset(context)
                bundle = Arm32Checker.query(context, Arm32Checker.buildQuery(context, appInfo.appPackageName), null)
                "onResult: bundle1 = $bundle"
            }
            callback.invoke()
        } else {
            callback.invoke()
        }
    }

    /**
     * Debounce: each call cancels the pending flush and reposts it 100,000 ms later. Three
     * launches 30 s apart therefore cause one flush, 100 s after the third.
     */
    private fun scheduleIdleFlush() {
        mainHandler.removeCallbacks(flushTask)
        mainHandler.postDelayed(flushTask, TimeUnit.SECONDS.toMillis(100))
    }

    @JvmStatic
    fun isAutoStartEnabled(context: Context): Boolean {
        // A missing key reads as true, so auto start stays on until autoStartAppInternal writes
        // false.
        return PrefsHelper.getBoolean(context, "sundry_config", "auto_start_flag", true)
    }

    private fun reportStartConfig(config: LaunchConfig) {
        runOffMainThread {
            sendStartConfig(config)
        }
    }

    /**
     * Final start request. The uid is passed as the space, the package and APK path come from
     * AppInfo, autoStart sets forceRestart and refer becomes the source.
     */
    private fun sendStartConfig(config: LaunchConfig) {
        val launcher = AppStartManager.getInstance()
        val request = AppStartManager.LaunchRequest()
            .setAddSpace(config.appInfo.uid)
            .setPkgName(config.appInfo.appPackageName)
            .setApkPath(config.appInfo.path)
            .setUseDummy(true)
            .setForceRestart(config.autoStart)
            .setSource(config.refer)
        launcher.startApp(config.context, request)
    }

    private fun runOffMainThread(runnable: Runnable) {
        // Looper.myLooper() is null on a thread without a looper, which also counts as off-main
        // and runs inline.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runnable.run()
        } else {
            ThreadUtil.runOnBackground(runnable)
        }
    }

    private fun runOnUiThread(runnable: Runnable) {
        // Mirror of runOffMainThread: inline on the main thread, otherwise posted to it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            ThreadUtil.runOnMain(runnable)
        }
    }

    private fun finishShortCutActivity(context: Context) {
        // Does nothing unless the context is a ShortCutActivity that is still alive, so every
        // failure handler can call it without checking first.
        if (context is ShortCutActivity && AppStateChecker.isAlive(context)) {
            context.finish()
        }
    }

    private fun disableAutoStart(context: Context) {
        PrefsHelper.putBoolean(context, "sundry_config", "auto_start_flag", false)
    }

    /**
     * Marks the app as launching in the dispatcher, then restarts the flush timer.
     */
    private fun onAppLaunched(context: Context, appInfo: AppInfo) {
        notifyAppLaunch(context, appInfo)
        scheduleIdleFlush()
    }

    private fun notifyAppLaunch(context: Context, appInfo: AppInfo) {
        val dispatcher = LaunchDispatcher.getInstance()
        dispatcher.setAppInfo(appInfo)
            .setLaunching(true)
            .setFinished(false)
            .dispatch(context)
    }

    /**
     * One launch's settings, built by LaunchConfigBuilder. Each Lazy field is computed on its
     * first .value and then cached, so the running value read in handleStartConfig is reused
     * unchanged in onBundleChecked after the start.
     */
    class LaunchConfig {
        val context: Context
        val appInfo: AppInfo
        val placeId: Int
        val useAnim: Boolean
        val useAd: Boolean
        val autoStart: Boolean
        val isPrivate: Boolean
        val showAd: Lazy<Boolean>
        val toLock: Lazy<Boolean>
        val running: Lazy<Boolean>
        val refer: String

        constructor(
            context: Context,
            appInfo: AppInfo,
            placeId: Int,
            useAnim: Boolean,
            useAd: Boolean,
            autoStart: Boolean,
            isPrivate: Boolean,
            showAd: Lazy<Boolean>,
            toLock: Lazy<Boolean>,
            running: Lazy<Boolean>,
            refer: String,
        ) {
            this.context = context
            this.appInfo = appInfo
            this.placeId = placeId
            this.useAnim = useAnim
            this.useAd = useAd
            this.autoStart = autoStart
            this.isPrivate = isPrivate
            this.showAd = showAd
            this.toLock = toLock
            this.running = running
            this.refer = refer
        }

        /**
         * Copies the builder's fields, including the Lazy objects that build() just created.
         */
        constructor(builder: LaunchConfigBuilder) {
            this.context = builder.context
            this.appInfo = builder.appInfo
            this.placeId = builder.placeId
            this.useAnim = builder.useAnim
            this.useAd = builder.useAd
            this.autoStart = builder.autoStart
            this.isPrivate = builder.isPrivate
            this.showAd = builder.showAd
            this.toLock = builder.toLock
            this.running = builder.running
            this.refer = builder.refer
        }

        /**
         * Printing a Kotlin Lazy does not force it, so logging a config leaves running, showAd and
         * toLock unevaluated.
         */
        override fun toString(): String {
            return "Config(context=$context, appInfo=$appInfo, placeId=$placeId, " +
                    "useAnim=$useAnim, useAd=$useAd, autoStart=$autoStart, " +
                    "isPrivate=$isPrivate, showAd=$showAd, toLock=$toLock, " +
                    "running=$running, refer='$refer')"
        }
    }

    /**
     * Defaults are placeId 2, useAd true and refer "unknown", with the other flags false. The
     * setters are private, so only the with* methods change these fields.
     */
    class LaunchConfigBuilder {
        lateinit var context: Context
        lateinit var appInfo: AppInfo
        lateinit var running: Lazy<Boolean>
        lateinit var showAd: Lazy<Boolean>
        lateinit var toLock: Lazy<Boolean>
        var useAnim: Boolean = false
            private set
        var autoStart: Boolean = false
            private set
        var isPrivate: Boolean = false
            private set
        var placeId: Int = 2
            private set
        var useAd: Boolean = true
            private set
        var refer: String = "unknown"
            private set

        fun withContext(context: Context): LaunchConfigBuilder {
            this.context = context
            return this
        }

        fun withAppInfo(appInfo: AppInfo): LaunchConfigBuilder {
            this.appInfo = appInfo
            return this
        }

        fun withUseAnim(useAnim: Boolean): LaunchConfigBuilder {
            this.useAnim = useAnim
            return this
        }

        fun withUseAd(useAd: Boolean): LaunchConfigBuilder {
            this.useAd = useAd
            return this
        }

        fun withAutoStart(autoStart: Boolean): LaunchConfigBuilder {
            this.autoStart = autoStart
            return this
        }

        fun withPlaceId(placeId: Int): LaunchConfigBuilder {
            this.placeId = placeId
            return this
        }

        fun withPrivate(isPrivate: Boolean): LaunchConfigBuilder {
            this.isPrivate = isPrivate
            return this
        }

        fun withRefer(refer: String): LaunchConfigBuilder {
            this.refer = refer
            return this
        }

        fun build(): LaunchConfig {
            // Reading an unset lateinit throws UninitializedPropertyAccessException, so build
            // fails unless withContext and withAppInfo were called; every caller catches this as
            // Exception.
            requireNotNull(context)
            requireNotNull(appInfo)
            // These lambdas capture this builder and read its fields only when first evaluated,
            // not when build runs.
            running = lazy { checkRunning(this) }
            showAd = lazy { checkPlaceAllowed(this) }
            toLock = lazy { checkShouldLock(this) }
            return LaunchConfig(this)
        }

        private fun checkRunning(builder: LaunchConfigBuilder): Boolean {
            return AppStartManager.getInstance().isProcessRunning(
                builder.appInfo.appPackageName,
                builder.appInfo.uid
            )
        }

        private fun checkPlaceAllowed(builder: LaunchConfigBuilder): Boolean {
            return AdManagerOfSplash.canShowSplashPublic(builder.context, builder.placeId)
        }

        private fun checkShouldLock(builder: LaunchConfigBuilder): Boolean {
            // A private launch is never locked; any other launch needs both the device lock
            // setting and the per-app lock.
            return !builder.isPrivate && DeviceUtil.isLockEnabled(builder.context) &&
                    AppLockManager.isLocked(builder.context, builder.appInfo)
        }
    }

    private fun dispatchStart(config: LaunchConfig) {
        "startApp: $config"
        // startCallback runs only if every check in the chain succeeds.
        checkPermissionsAndStart(config) {
            onStartReady(config)
        }
    }

    private fun onStartReady(config: LaunchConfig) {
        // Check callbacks can arrive on the UI thread, so this moves the start decision off main
        // before the lazy checks are evaluated.
        runOffMainThread {
            handleStartConfig(config)
        }
    }

    private fun handleStartConfig(config: LaunchConfig) {
        // A locked app only opens LockAppActivity, which skips ad tracking, dispatcher
        // notification and the start request.
        if (config.toLock.value) {
            startLockActivity(config)
            return
        }

        val context = config.context
        val useAnim = config.useAnim
        val placeId = config.placeId
        val adConfig = PreAdConfig(placeId)
        val useAd = config.useAd

        if (useAd) {
            // Event 1 is tracked for every launch with ads enabled, before the frequency check.
            AdStatisticTracker.trackEventById(context, 1, placeId)
        }

        if (useAd) {
            // When the place is frequency-limited, no further ad events are sent and showAd is
            // never evaluated; the launch falls through to the plain start.
            val limited = AdManagerOfSplash.isFrequencyLimited(context, placeId)
            if (!limited) {
                val builder = adConfig.createStatBuilder(AdEventType.FREQUENCY_CHECK)
                AdStatisticTracker.trackEvent(context, builder.build())
            }
            if (!limited) {
                val shouldShowAd = config.showAd.value
                if (shouldShowAd) {
                    AdStatisticTracker.trackEventById(context, 6, placeId)
                    val builder = adConfig.createStatBuilder(AdEventType.FREQUENCY_SUCCESS)
                    AdStatisticTracker.trackEvent(context, builder.build())
                    val builder2 = adConfig.createStatBuilder(AdEventType.CONFIG_LEGAL)
                    AdStatisticTracker.trackEvent(context, builder2.build())
                }
                if (shouldShowAd) {
                    // requestSplashOnResume receives context as Activity, so any launch that gets
                    // here must hold an Activity context or the cast throws ClassCastException.
                    // finishStart runs only from the ad callback, and the return stops the plain
                    // start below from running as well.
                    runOnUiThread { notifyStartLocked(context, config) }
                    // The launch continues once the splash ad is done
                    AdManagerOfSplash.requestSplashOnResume(context as Activity, placeId) {
                        finishStartConfig(config)
                    }
                    return
                }
            }
        }

        // Without an ad, the dispatcher is notified when animating or when the process was not
        // already running. For example, an icon click (useAnim false) on a running app skips the
        // notification and goes straight to finishStart.
        if (useAnim || !config.running.value) {
            runOnUiThread { notifyStartNoLock(context, config) }
        }
        finishStart(config)
    }

    private fun notifyStartLocked(context: Context, config: LaunchConfig) {
        onAppLaunched(context, config.appInfo)
    }

    private fun finishStartConfig(config: LaunchConfig) {
        finishStart(config)
    }

    private fun notifyStartNoLock(context: Context, config: LaunchConfig) {
        onAppLaunched(context, config.appInfo)
    }

    private fun checkPermissionsAndStart(config: LaunchConfig, startCallback: () -> Unit) {
        val context = config.context
        val appInfo = config.appInfo

        // A private launch starts when the APK path is supported or Arm32Checker is available. If
        // neither holds, only handleUnavailable runs and startCallback is never called.
        if (config.isPrivate) {
            val path = appInfo.path
            val arm32Supported = ApkPathUtil.isSupported(context, path) ||
                    Arm32Checker.isAvailable(context)
            if (!arm32Supported) {
                runOnUiThread { openPermissionSettings(context, appInfo) }
            } else {
                runOnUiThread { runStartChain(context, config, startCallback) }
            }
        } else {
            // Any other launch first goes through LaunchCoordinator.prepare, whose callback enters
            // the same check chain.
            runOnUiThread { checkPermissionThenRun(context, appInfo, config, startCallback) }
        }
    }

    private fun runStartChain(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        checkRuntimePermissions(context, config, startCallback)
    }

    private fun openPermissionSettings(context: Context, appInfo: AppInfo) {
        LaunchCoordinator.handleUnavailable(context, appInfo, null)
    }

    private fun checkPermissionThenRun(
        context: Context, appInfo: AppInfo,
        config: LaunchConfig, startCallback: () -> Unit,
    ) {
        val coordinator = LaunchCoordinator.getInstance()
        coordinator.prepare(context, appInfo) {
            continueStartChain(context, config, startCallback)
        }
    }

    private fun continueStartChain(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        checkRuntimePermissions(context, config, startCallback)
    }

    /**
     * Head of the check chain. Each step's first lambda runs the next step and its second finishes
     * a ShortCutActivity. The order is PermissionManager, ActionGate, ConditionChecker,
     * PhoneDeviceHelper, AssetPacksUtil, ObbUtil, then startCallback.
     */
    private fun checkRuntimePermissions(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        val appInfo = config.appInfo
        val uid = appInfo.uid
        val pkg = appInfo.appPackageName
        PermissionManager.checkPermissions(context, uid, pkg,
            { checkStorageDependencies(context, appInfo, config, startCallback) },
            { showPermissionFailure(context) }
        )
    }

    private fun checkStorageDependencies(
        context: Context, appInfo: AppInfo,
        config: LaunchConfig, startCallback: () -> Unit,
    ) {
        ActionGate.check(context, appInfo,
            { checkGameDependencies(context, appInfo, config, startCallback) },
            { showCheckFailure(context) }
        )
    }

    private fun checkGameDependencies(
        context: Context, appInfo: AppInfo,
        config: LaunchConfig, startCallback: () -> Unit,
    ) {
        ConditionChecker.check(context, appInfo,
            { checkAppRequirements(context, appInfo, config, startCallback) },
            { showSecondFailure(context) }
        )
    }

    private fun checkAppRequirements(
        context: Context, appInfo: AppInfo,
        config: LaunchConfig, startCallback: () -> Unit,
    ) {
        val pkg = appInfo.appPackageName
        PhoneDeviceHelper.check(context, pkg,
            { checkPackRequirements(context, config, startCallback) },
            { showAppFailure(context) }
        )
    }

    private fun checkPackRequirements(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        AssetPacksUtil.checkAssetsUpdate(context, config,
            { checkObbRequirements(context, config, startCallback) },
            { showPackFailure(context) }
        )
    }

    private fun checkObbRequirements(context: Context, config: LaunchConfig, startCallback: () -> Unit) {
        // Last check: its success invokes startCallback, which for dispatchStart is onStartReady.
        ObbUtil.checkObb(context, config,
            { invokeCallback(startCallback) },
            { showStartFailure(context) }
        )
    }

    private fun invokeCallback(callback: () -> Unit) {
        callback.invoke()
    }

    private fun showStartFailure(context: Context) {
        finishShortCutActivity(context)
    }

    private fun showPackFailure(context: Context) {
        finishShortCutActivity(context)
    }

    private fun showAppFailure(context: Context) {
        finishShortCutActivity(context)
    }

    private fun showSecondFailure(context: Context) {
        finishShortCutActivity(context)
    }

    private fun showCheckFailure(context: Context) {
        finishShortCutActivity(context)
    }

    private fun showPermissionFailure(context: Context) {
        finishShortCutActivity(context)
    }

    /**
     * Reached from the plain start or from the splash ad callback; the finishing work runs off the
     * main thread.
     */
    private fun finishStart(config: LaunchConfig) {
        runOffMainThread { dispatchFinish(config) }
    }

    private fun dispatchFinish(config: LaunchConfig) {
        // arm64 apps are handed to the activity in the other package. All other apps run the Arm32
        // bundle check on the UI thread and then go to AppStartManager.
        if (config.appInfo.isArm64) {
            startPermissionRequest(config)
        } else {
            runOnUiThread { checkBundleAndFinish(config) }
        }
    }

    private fun checkBundleAndFinish(config: LaunchConfig) {
        checkAppBundle(config.context, config.appInfo) {
            onBundleChecked(config)
        }
    }

    private fun onBundleChecked(config: LaunchConfig) {
        reportStartConfig(config)
        // For a shortcut launch (place 3) of a process that was already running before the launch,
        // the ShortCutActivity is closed right after reportStartConfig is called.
        if (config.placeId == 3 && config.running.value) {
            finishShortCutActivity(config.context)
        }
    }

    private fun startPermissionRequest(config: LaunchConfig) {
        val intent = Intent()
        // Explicit component in the package named after this app's package plus ".b64".
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. If the target is missing,
        // startActivity throws, the exception is only printed and the launch ends there.
        intent.setComponent(ComponentName(config.context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"))
        intent.setPackage(config.context.getPackageName() + ".b64")
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("from", 2)
        intent.putExtra("type", 2)
        intent.putExtra("path", config.appInfo.path)
        intent.putExtra("pkg", config.appInfo.appPackageName)
        intent.putExtra("uid", config.appInfo.uid)
        intent.putExtra("isPrivate", config.isPrivate)
        try {
            config.context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun launchFromIconClick(context: Context?, appInfo: AppInfo?) {
        runOffMainThread {
            launchFromIconClickInternal(appInfo, context)
        }
    }

    private fun launchFromIconClickInternal(appInfo: AppInfo?, context: Context?) {
        // Same as the shortcut path except place 2 and no ShortCutActivity handling later; appInfo
        // must again be non-null before the try.
        AppLifecycleTracker.onPackagePaused(appInfo!!.appPackageName)
        val config = try {
            LaunchConfigBuilder()
                .withContext(context!!)
                .withAppInfo(appInfo)
                .withPlaceId(2)
                .withRefer("click_icon")
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        dispatchStart(config)
        LaunchReporter.reportLaunch(context, appInfo, false)
        LaunchReporter.reportClonedAppLaunch(context, appInfo, "click_icon")
        ActionReporter.report(1)
    }

    private fun startLockActivity(config: LaunchConfig) {
        val intent = Intent(config.context, LockAppActivity::class.java)
        intent.setPackage(config.context.getPackageName())
        val bundle = Bundle()
        bundle.putString("path", config.appInfo.path)
        bundle.putString("iconPath", config.appInfo.iconPath)
        bundle.putString("packageName", config.appInfo.appPackageName)
        bundle.putInt("uid", config.appInfo.uid)
        bundle.putBoolean("arm64", config.appInfo.isArm64)
        // Set only for place 3, the value the shortcut entry uses.
        bundle.putBoolean("fromShortCut", config.placeId == 3)
        intent.putExtras(bundle)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in its own task.
        if (config.context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        config.context.startActivity(intent)
    }

    fun autoStartWithRefer(context: Context?, appInfo: AppInfo?, refer: String) {
        runOffMainThread {
            autoStartAppInternal(appInfo, context, refer)
        }
    }
}
