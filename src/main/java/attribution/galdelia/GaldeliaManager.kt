/*
 * Coordinates an attribution SDK as a process-wide singleton. init() runs once; a background IO
 * coroutine then resolves storage, creates the SDK and completes initState. startAttribution waits
 * up to 10 s on that signal, then sends opt-in or opt-out, connects, requests attribution and
 * starts a RetryStrategy that asks again. Each answer goes to handleAttribution, which acts on the
 * first one with a non-blank ad_network: it saves the tid, stops the retries, reports to BI unless
 * the tid was already reported, and calls the user callback. init must come before any call that
 * touches storage, biReporter or the SDK.
 */
package attribution.galdelia

import android.annotation.SuppressLint
import android.content.Context
import attribution.RetryStrategy
import com.galdelia.android.GaldeliaSDK
import com.galdelia.android.params.GaldeliaParams
import com.galdelia.android.store.SharedPrefsStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Manager for GaldeliaSDK attribution flow.
 *
 * Encapsulates initialization, attribution retry, BI reporting, and callback delivery.
 */
internal object GaldeliaManager {

    /**
     * The SDK is built from the application context, and the field is volatile so that the value
     * written on the IO coroutine is seen by other threads.
     */
    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var sdk: GaldeliaSDK? = null

    /**
     * Assigned inside the background coroutine, not in the synchronized block, so reading it
     * before that coroutine runs throws UninitializedPropertyAccessException.
     */
    private lateinit var storage: Storage
    private lateinit var reflector: ObjectUtil

    // Retry strategy (null until startAttribution completes)
    private var retryStrategy: RetryStrategy? = null

    /**
     * Set to true only when the SDK was created, so after initState completes, startAttribution
     * uses this flag to tell success from failure.
     */
    @Volatile
    private var sdkInitialized = false
    /**
     * Checked outside and inside the lock, so init runs only once; the error handler resets it so
     * init can be called again.
     */
    @Volatile
    private var initStarted = false

    /**
     * These flags change only while holding the object's lock; once set, neither is reset anywhere
     * in this object.
     */
    private var attributionStarted = false
    private var attributionReceived = false
    private var userOptIn = true
    private var initTime = 0L
    private var lastAttributionCallTime = 0L
    /**
     * Holds the persisted counter as returned by incrementAttributionCount, not an in-memory
     * tally.
     */
    private var attributionCount = 0

    private lateinit var biReporter: GaldeliaBIReporter

    // 缓存 tid
    private var cachedInstallationId: String? = null

    /**
     * 获取安装ID，通过 GaldeliaParams 读取
     */
    @JvmStatic
    fun getInstallationId(context: Context): String {
        // Reads the id straight from the shared-preferences store, so it works before init or even
        // when the SDK could not be created.
        val params = GaldeliaParams(SharedPrefsStore(context.applicationContext))
        return params.analyticsInstallationID
    }

    /**
     * 获取缓存的安装ID（从 SDK 实例获取）
     */
    fun getCachedInstallationId(): String? {
        // Caches only a non-null value; while sdk is null it returns null and asks again on the
        // next call.
        if (cachedInstallationId == null) {
            cachedInstallationId = sdk?.analyticsInstallationId
        }
        return cachedInstallationId
    }

    /**
     * A default config, used until init replaces it; a startAttribution call made before init
     * waits on an initState that nothing completes, so it gives up after 10 s.
     */
    private var config: GaldeliaConfig = GaldeliaConfig()

    // Init state completion signal.
    // Initialized as non-completed so startAttribution can safely await it.
    // Completed by init() or its error handler.
    @Volatile
    private var initState: CompletableDeferred<Unit> = CompletableDeferred()

    /**
     * Reads an Android system property by reflection with "" as the default; any failure also
     * returns "", so callers treat empty as unset.
     */
    private fun getSystemProperty(key: String): String {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            val value = method.invoke(null, key, "") as? String
            return value ?: ""
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Only read here: saveLastSuccessTid writes the v2 key alone.
     */
    private fun readLastSuccessTid(): String? =
        storage.getString("last_success_tid", null)

    private fun readLastSuccessTidV2(): String? =
        storage.getString("last_success_tid_v2", null)

    /**
     * Read, add one, write back: a stored 2 becomes 3, which is saved and returned.
     */
    private fun incrementAttributionCount(): Int {
        val count = storage.getInt("attribution_count", 0) + 1
        storage.putInt("attribution_count", count)
        return count
    }

    @JvmStatic
    fun init(applicationContext: Context, apiKey: String, config: GaldeliaConfig) {
        if (initStarted) return
        synchronized(this) {
            if (initStarted) return
            initStarted = true
            // A deferred left completed by a failed run is replaced, so new callers block again
            // until this attempt ends.
            if (initState.isCompleted) initState = CompletableDeferred()
            this.config = config
            biReporter = GaldeliaBIReporter(config)
            reflector = ObjectUtil(config.logger)
            initTime = System.currentTimeMillis()

            val appContext = applicationContext.applicationContext
            val logger = config.logger

            // storage must be assigned before recordInitTime, which writes to it.
            config.scope.launch(Dispatchers.IO) {
                try {
                    // Resolve Storage
                    storage = config.resolveStorage(appContext)

                    // Initialize SDK instance
                    sdk = GaldeliaSDK.getInstance(appContext, apiKey)
                    // A null or empty user id is not passed to the SDK.
                    config.userId?.takeIf { it.isNotEmpty() }?.let { sdk?.setCustomerUserId(it) }

                    // Set AppStore type
                    sdk?.setAppStore(GaldeliaSDK.AppStoreType.googleplay)

                    // Record init time
                    GaldeliaManager.recordInitTime(initTime)

                    // Mark SDK as initialized so startAttribution can proceed
                    synchronized(this@GaldeliaManager) {
                        // Set before initState completes, so a waiter that resumes already sees
                        // true.
                        sdkInitialized = true
                    }

                    // Complete the deferred to unblock any waiting startAttribution call
                    initState.complete(Unit)

                    if (logger.isEnabled) logger.d("GaldeliaManager", "\u2705 GaldeliaSDK initialized at $initTime with Application Context")
                } catch (e: Exception) {
                    // initState is completed here too, so waiters resume at once instead of
                    // waiting out the timeout; they then stop at the sdkInitialized check.
                    if (logger.isEnabled) logger.e("GaldeliaManager", "\u274c Failed to initialize GaldeliaSDK", e)
                    // Reset initStarted to allow retry
                    synchronized(this@GaldeliaManager) { initStarted = false }
                    // Complete so waiting startAttribution unblocks
                    initState.complete(Unit)
                }
            }
        }
    }

    @JvmStatic
    fun startAttribution(optIn: Boolean) {
        // A null from withTimeoutOrNull means initState did not complete within 10 s.
        config.scope.launch {
            // Wait for init to complete with timeout protection.
            val initResult = withTimeoutOrNull(10000L) {
                initState.await()
            }
            val logger = config.logger
            if (initResult == null) {
                if (logger.isEnabled) logger.c("GaldeliaManager", "\u274c init() not called or init timed out (10s), aborting startAttribution()")
                return@launch
            }

            try {
                // Check SDK initialization
                if (!sdkInitialized) {
                    if (logger.isEnabled) logger.c("GaldeliaManager", "\u274c GaldeliaSDK not initialized, please call init() first")
                    return@launch
                }

                // Check if already started (with lock)
                synchronized(this@GaldeliaManager) {
                    // Only the first call that reaches this point after a successful init goes on;
                    // later calls return here.
                    if (attributionStarted) {
                        if (logger.isEnabled) logger.w("GaldeliaManager", "\u26a0\ufe0f Attribution already started, ignoring duplicate call")
                        return@launch
                    }
                    attributionStarted = true
                    // The timestamp is taken under the lock, then stored and later used for
                    // getDuration.
                    lastAttributionCallTime = System.currentTimeMillis()
                    userOptIn = optIn
                }

                // Record and increment attribution count
                recordLastAttributionCallTime(lastAttributionCallTime)
                attributionCount = incrementAttributionCount()

                if (logger.isEnabled) logger.d("GaldeliaManager", "\ud83d\ude80 Starting attribution flow, userOptIn=$userOptIn, count=$attributionCount")

                // Call optIn/optOut first, then connect()
                try {
                    // Opt-in and connect are wrapped in separate try blocks, so if one throws, the
                    // other still runs.
                    if (optIn) {
                        sdk?.optIn()
                        if (logger.isEnabled) logger.d("GaldeliaManager", "\u2705 optIn() called")
                    } else {
                        sdk?.optOut()
                        if (logger.isEnabled) logger.d("GaldeliaManager", "\u2705 optOut() called")
                    }
                } catch (e: Exception) {
                    if (logger.isEnabled) logger.e("GaldeliaManager", "\u274c Failed to call optIn/optOut()", e)
                }

                // Call connect()
                try {
                    sdk?.setCacheEventSetting(true)
                    sdk?.connect()
                    if (logger.isEnabled) logger.d("GaldeliaManager", "\u2705 connect() called")
                } catch (e: Exception) {
                    if (logger.isEnabled) logger.e("GaldeliaManager", "\u274c Failed to call connect()", e)
                }

                // Request attribution info immediately
                requestAttributionInfo("initial")

                // Start background retry strategy
                startRetryStrategy()

            } catch (e: Exception) {
                if (logger.isEnabled) logger.e("GaldeliaManager", "\u274c Unexpected error in startAttribution()", e)
            }
        }
    }

    /**
     * A local copy keeps the null check and the use on the same instance.
     */
    private fun startRetryStrategy() {
        val sdkInstance = sdk
        val logger = config.logger

        if (sdkInstance == null) {
            if (logger.isEnabled) logger.c("GaldeliaManager", "\u274c GaldeliaSDK is null, cannot start retry strategy")
            return
        }

        // Each retry asks again under its own trigger name, e.g. attempt 2 gives "retry_check_2".
        val strategy = RetryStrategy(
            galdeliaSDK = sdkInstance,
            reflector = reflector,
            logger = logger,
            onRetryAttributionRequest = { attempt ->
                requestAttributionInfo("retry_check_$attempt")
            },
            onAttributionReceived = {
                if (logger.isEnabled) logger.d("GaldeliaManager", "\ud83d\udcca Attribution received callback from retry strategy")
            }
        )

        // Kept so handleAttribution can stop the retries with markAttributionReceived.
        retryStrategy = strategy
        strategy.start()
    }

    /**
     * Can be called several times by the first request and by retries; only the first call with a
     * non-blank ad_network goes past the lock.
     */
    private fun handleAttribution(data: Map<String, String>?, skipReport: Boolean) {
        val logger = config.logger

        // Use synchronized block for thread-safe check-and-set
        synchronized(this) {
            // First check: ensure non-blank ad_network field, ignore empty callbacks
            val adNetwork = data?.get("ad_network")
            // An empty answer returns before attributionReceived is set, so a later retry can
            // still deliver attribution.
            if (adNetwork.isNullOrBlank()) {
                if (logger.isEnabled) logger.w("GaldeliaManager", "\u26a0\ufe0f Attribution callback received, ad_network is empty, ignoring callback")
                return
            }

            // Second check: prevent multiple processing (thread-safe within synchronized block)
            if (attributionReceived) {
                if (logger.isEnabled) logger.w("GaldeliaManager", "\u26a0\ufe0f Attribution already received, ignoring duplicate callback")
                return
            }
            attributionReceived = true
        }

        // Example: init at 1000, start at 3000, answer at 5000 gives total 4000 and get 2000.
        val currentTime = System.currentTimeMillis()
        val totalDuration = currentTime - initTime
        val getDuration = currentTime - lastAttributionCallTime

        // Extract parameters
        val tid = sdk?.analyticsInstallationId
        var campaignName = data?.get("campaign_name")
        var remoteCampaignId = data?.get("remote_campaign_id")

        // Debug mode: override remoteCampaignId and campaignName from system properties
        // Usage: adb shell setprop debug.galdelia_remote_campaign_id "xxx"
        //        adb shell setprop debug.galdelia_campaign_name "xxx"
        if (logger.isEnabled) {
            // Only when logging is on, a non-empty system property replaces the value from the
            // SDK; it changes both the BI report and the user callback.
            getSystemProperty("debug.galdelia_remote_campaign_id").takeIf { it.isNotEmpty() }?.let {
                logger.d("GaldeliaManager", "\ud83d\udc1b Debug override remote_campaign_id=$it (via setprop debug.galdelia_remote_campaign_id)")
                remoteCampaignId = it
            }
            getSystemProperty("debug.galdelia_campaign_name").takeIf { it.isNotEmpty() }?.let {
                logger.d("GaldeliaManager", "\ud83d\udc1b Debug override campaign_name=$it (via setprop debug.galdelia_campaign_name)")
                campaignName = it
            }
        }
        val campaignId = data?.get("campaign_id")
        val advertisingId = data?.get("advertising_id")
        val adNetwork = data?.get("ad_network")

        if (logger.isEnabled) logger.d("GaldeliaManager", "\u2705 Attribution received: tid=$tid, campaign_name=$campaignName, remote_campaign_id=$remoteCampaignId, campaign_id=$campaignId, advertising_id=$advertisingId, adNetwork=$adNetwork")
        if (logger.isEnabled) logger.d("GaldeliaManager", "\u23f1\ufe0f Duration: total=${totalDuration}ms, get=${getDuration}ms, count=$attributionCount")

        // Update last success tid
        if (!tid.isNullOrEmpty()) saveLastSuccessTid(tid)

        // Cancel retry strategy since attribution succeeded
        retryStrategy?.markAttributionReceived()

        // BI report
        if (!skipReport) {
            // skipReport turns off only the BI report; the user callback below still runs.
            biReporter.reportSuccess(tid, campaignName, remoteCampaignId, campaignId, advertisingId, adNetwork, totalDuration, getDuration, attributionCount, userOptIn)
        }

        // User callback
        config.attributionCallback?.onResult(
            AttributionResult(
                remoteCampaignId = remoteCampaignId,
                campaignName = campaignName,
                adNetwork = adNetwork
            )
        )
    }

    fun requestAttributionInfo(trigger: String) {
        val logger = config.logger
        try {
            // Skip report if tid already matches the last reported value.
            val tid = sdk?.analyticsInstallationId
            // True only when the tid is non-empty and matches either stored key. Example: the v2
            // key holds "abc" and the SDK tid is "abc", so the report is skipped. A null or empty
            // tid never skips.
            val effectiveSkipReport = !tid.isNullOrEmpty() && (tid == readLastSuccessTid() || tid == readLastSuccessTidV2())
            if (logger.isEnabled) logger.d("GaldeliaManager", "\u2705 getAttributionInfo() called, trigger=$trigger, effectiveSkipReport=$effectiveSkipReport")
            // When sdk is null there is no request, so no callback comes.
            sdk?.getAttributionInfo { data ->
                handleAttribution(data, effectiveSkipReport)
            }
        } catch (e: Exception) {
            if (logger.isEnabled) logger.e("GaldeliaManager", "\u274c Failed to call getAttributionInfo(), trigger=$trigger", e)
        }
    }

    /**
     * Uses the same duration formula as handleAttribution; if startAttribution never ran,
     * lastAttributionCallTime is 0, so getDuration equals the current epoch milliseconds.
     */
    fun reportTimeout() {
        val logger = config.logger
        val currentTime = System.currentTimeMillis()
        val totalDuration = currentTime - initTime
        val getDuration = currentTime - lastAttributionCallTime

        if (logger.isEnabled) logger.w("GaldeliaManager", "\u23f1\ufe0f Timeout: total=${totalDuration}ms, get=${getDuration}ms, count=$attributionCount")

        // Report timeout
        biReporter.reportTimeout(totalDuration, getDuration, attributionCount, userOptIn)
    }

    private fun saveLastSuccessTid(tid: String) {
        storage.putString("last_success_tid_v2", tid)
    }

    /**
     * These forwarders, down to the TopOn one, do nothing while sdk is null.
     */
    fun trackAdImpression(adRevenueAdNetwork: String, adImpressionData: JSONObject) {
        sdk?.eventAdImpression(adRevenueAdNetwork, adImpressionData)
    }

    fun trackAdImpressionIronSource(json: JSONObject) {
        sdk?.eventAdImpressionIronSource(json)
    }

    fun trackAdImpressionAdMob(adValue: Any, ad: Any) {
        sdk?.eventAdImpressionAdMob(adValue, ad)
    }

    fun trackAdImpressionAppLovin(maxAd: Any) {
        sdk?.eventAdImpressionAppLovin(maxAd)
    }

    fun trackAdImpressionTopOn(atAdInfo: Any) { sdk?.eventAdImpressionTopOn(atAdInfo) }

    /**
     * Called from the init coroutine, after storage has been assigned.
     */
    private fun recordInitTime(time: Long) { storage.putLong("init_time", time) }
    private fun recordLastAttributionCallTime(time: Long) { storage.putLong("last_attribution_call_time", time) }

}
