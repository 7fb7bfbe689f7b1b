/*
 * Runs the main app's startup. attachBaseContext launches crash handling and the AB group refresh,
 * and runs the stored-flag check inline. onCreate registers push handlers, support and lifecycle
 * callbacks. It then launches one coroutine that records the launch and sets up attribution. Only
 * when DataStore.agreed is true does that coroutine also start networking, BI and the tracking
 * SDKs, and it fetches remote config in every case. A separate statistics task creates a
 * persistent id and initializes StaticSdk. State is shared through DataStore and the "doa_config"
 * and "hello" preference files.
 */
package app.startup

import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.bi.BiManager
import app.net.api.ApiClient
import app.prefs.SpManager
import app.push.action.ActivityPromptHandler
import app.push.action.AutoDownloadHandler
import app.push.action.PayPromptHandler
import app.push.action.PushHandler
import app.push.action.RecommendHandler
import app.push.action.SilentPushHandler
import app.push.action.WebViewHandler
import app.util.text.launchInScope
import app.version.DeviceInfo2
import app.attribution.AttributionInitializer
import attribution.galdelia.GaldeliaManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.sdk.staticslio.StaticSdk
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.BiPublicParams
import com.galtenor.kxqp.util.IdentifierUtils
import com.galtenor.kxqp.util.LifecycleUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.NewUserHelper
import com.galtenor.kxqp.util.RemoteConfigUtil
import com.galtenor.kxqp.util.ServiceAbUtil
import com.galtenor.kxqp.util.SingularTracker
import com.galtenor.kxqp.util.StartupHotAppListUtil
import com.galtenor.kxqp.util.SwitchRegistrar
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.TiktokInitializer
import com.galtenor.kxqp.util.VmLoader
import com.galtenor.kxqp.util.ZenDeskSupport
import crash.CrashHandler
import doa.DoaChecker
import java.util.Random
import java.util.UUID
import kotlin.concurrent.thread

object MainApplication: ObjectUtil() {

    private val appKey = "YOUR_APP_KEY"

    /**
     * Initializes DataStore before any value is read. It then increments the stored launch count,
     * so 3 becomes 4. A random UUID is written only while no device id is stored yet.
     */
    private fun recordLaunch() {
        DataStore.initialize()
        DataStore.launchCount.value = DataStore.launchCount.value + 1
        if (DataStore.deviceUuid.value.isEmpty()) {
            DataStore.deviceUuid.value = UUID.randomUUID().toString()
        }
    }

    /**
     * A stored doa_flag of 1 kills the current process at once. Otherwise the DoaChecker test runs
     * once per install. The calling thread joins the worker, so attachBaseContext waits for its
     * result. VmLoader.checkAndLoadVm runs on every launch that gets past this point.
     */
    private fun checkDoaFlag(context: Context) {
        val childPid = SpManager.getSpInt(context, "doa_config", "doa_flag", 0)
        if (childPid == 1) {
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        val hasChecked = SpManager.getSpBoolean(context, "doa_config", "has_checked", false)
        if (!hasChecked) {
            try {
                // When the check hits, the worker never finishes and join() blocks for good
                val checkThread = thread {
                    if (DoaChecker.isBlocked(context)) {
                        while (true) {
                            try {
                                Thread.sleep(100)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                checkThread.join()
            } catch (ignore: InterruptedException) {
            }
            // Written only after join returns, so later launches skip the check entirely.
            SpManager.putSpBoolean(context, "doa_config", "has_checked", true)
        }
        VmLoader.checkAndLoadVm(context)
    }

    /**
     * Builds a 20-character id once and stores it under hello/statistics_cqid. An existing
     * non-empty id returns early. An Android id of five characters or fewer stores nothing, so the
     * next call tries again.
     */
    private fun ensureStatisticsId(context: Context) {
        val cqid = SpManager.getSpString(context, "hello", "statistics_cqid", "")
        if (!TextUtils.isEmpty(cqid)) {
            return
        }
        val ua = DeviceInfo2.getAndroidId(context)
        if (ua == null || ua.length <= 5) {
            return
        }
        val time = System.currentTimeMillis().toString()
        // Layout: first 3 and last 3 characters of the Android id, then the last 4 digits of the
        // current millis. Android id "abcdef12" with millis ending 5678 gives "abcf125678",
        // followed by 10 random characters.
        val builder = StringBuilder().apply {
            append(ua.substring(0, 3))
            append(ua.substring(ua.length - 3))
            append(time.substring(time.length - 4))
        }
        val random = Random()
        for (i in 0 until 10) {
            val num = random.nextInt(36)
            // Values 0 to 9 are appended as digits. Values 10 to 35 become 'a' to 'z', since 10+87
            // is 97 ('a') and 35+87 is 122 ('z').
            if (num > 9) {
                builder.append((num + 87).toChar())
            } else {
                builder.append(num)
            }
        }
        SpManager.putSpString(context, "hello", "statistics_cqid", builder.toString())
    }

    private fun postStartupTask() {
        AsyncExecutor.executeStatistic {
            initStatisticsProvider()
        }
    }

    /**
     * The provider authority is the package name plus ".staticslioprovider". The last argument is
     * 1 while extractInfo/gameCenterFirstStart is unset or true, and 0 once it is stored as false.
     */
    private fun initStatisticsProvider() {
        ServiceAbUtil.refreshAbIfFlagged()
        ensureStatisticsId(appContext)
        val isFirstStart = SpManager.getSpBoolean(appContext, "extractInfo", "gameCenterFirstStart", true)
        StaticSdk.getInstance(appContext).initBasicInfo(
            appContext.packageName,
            appContext.packageName + ".staticslioprovider",
            "200",
            if (isFirstStart) 1 else 0
        )
    }

    private fun registerModules() {
        PushHandler.register(
            SilentPushHandler(),
            AutoDownloadHandler(),
            PayPromptHandler(),
            ActivityPromptHandler(),
            WebViewHandler(),
            RecommendHandler()
        )
    }

    /**
     * Crash handling and the AB refresh run asynchronously. checkDoaFlag runs inline, so it can
     * end or hold up startup before onCreate is reached.
     */
    override fun attachBaseContext(app: Application, base: Context) {
        super.attachBaseContext(app, base)
        val logMessage = { "attachBaseContext: " }
        launchInScope {
            CrashHandler.getInstance().initialize(app)
        }
        checkDoaFlag(app)
        launchInScope {
            AbTestHelper.refreshLocalGroups()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val logMessage = { "onCreate: " }
        registerModules()
        ZenDeskSupport.init(appContext)
        LifecycleUtil.registerLifecycleCallbacks(appContext)
        // recordLaunch runs first, so DataStore is initialized before agreed and galdeliaAllowed are
        // read below.
        launchInScope {
            recordLaunch()
            AttributionInitializer.apply {
                init(appContext, appKey)
                consumePendingBiItemSet()
            }
            TiktokInitializer.initSdk(appContext)
            // Networking, BI and the third-party tracking SDKs start only when the stored
            // agreement flag is true. Otherwise they are skipped for this launch.
            if (DataStore.agreed.get()) {
                NetworkHelper.getInstance().initialize(appContext)
                // Registered before start, so the common fields are already in place when BI
                // starts.
                BiManager.setAttrCallback { baseParams ->
                    BiPublicParams.schedulePublicParamsUploadNoSuspend(baseParams)
                }
                BiManager.start(appContext)
                NewUserHelper.init()
                StartupHotAppListUtil.startInit(appContext)
                IdentifierUtils.getGAid(appContext)
                SingularTracker.initSingular(appContext)
                GaldeliaManager.startAttribution(DataStore.galdeliaAllowed)
                TiktokInitializer.startTrack()
            }
            // Remote config, API listeners and the ANR trace refresh run on every launch, whether
            // or not agreed is set.
            RemoteConfigUtil.fetchRemoteConfig()
            ApiClient.registerListeners()
            SwitchRegistrar.refreshAnrTrace(appContext)
        }
        // Posted after the coroutine is launched, so statistics setup does not wait for it and may
        // overlap with it.
        postStartupTask()
    }
}
