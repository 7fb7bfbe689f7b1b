/*
 * Wraps one GaldeliaSDK instance as a process-wide singleton that runs a single attribution flow
 * and forwards its result. init must run first: it builds the reporter, reflector and storage from
 * the config, creates the SDK with the application context and saves the init time.
 * startAttribution then works on the config's coroutine scope. It sets opt-in or opt-out,
 * connects, requests attribution once and hands follow-up polling to a RetryStrategy, which calls
 * back into requestAttributionInfo and reportTimeout. The first callback with a non-blank
 * ad_network is taken under the object lock: it saves the installation ID, stops the retries,
 * sends a BI event unless that ID was already reported, and notifies the config listener.
 */
package attribution

import android.annotation.SuppressLint
import android.content.Context
import com.galdelia.android.GaldeliaSDK
import com.galdelia.android.params.GaldeliaParams
import com.galdelia.android.store.SharedPrefsStore
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * GaldeliaSDK 归因管理器
 * 负责初始化、归因流程管理和 BI 上报
 */
object GaldeliaManager {
    
    /**
     * Holding the instance in a static field is fine here because init always hands GaldeliaSDK the
     * application context, never an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private var sdk: GaldeliaSDK? = null
    /**
     * Assigned in init from config.storage; every storage helper below goes through it, so none of
     * them may run before init has set it.
     */
    private lateinit var storage: PrefsStorage
    private lateinit var reflector: ConnectionReflector
    private var retryStrategy: RetryStrategy? = null
    /**
     * Becomes true only after the SDK instance is created and the init time is saved; if anything
     * in init throws, it stays false and a later init call tries again.
     */
    private var initialized = false
    /**
     * Set once inside the locked part of startAttribution, so the consent, connect and request
     * sequence runs at most once per process.
     */
    private var attributionStarted = false
    /**
     * Set by the first accepted attribution callback; every later callback is dropped.
     */
    private var attributionReceived = false
    /**
     * initTime and requestTime are wall-clock milliseconds, subtracted from the callback or
     * timeout time to give the total and request durations; both stay 0 until set.
     */
    private var initTime: Long = 0
    private var requestTime: Long = 0
    /**
     * Holds the stored call count after this process's increment, and is sent with both BI events.
     */
    private var attributionCount: Int = 0
    private lateinit var biReporter: BiReporter
    
    private var config: GaldeliaConfig = GaldeliaConfig()
    
    // 用户授权状态（从 startAttribution(userOptIn) 参数获取，用于 BI 上报）
    private var userOptIn: Boolean = true
    
    /**
     * 初始化 GaldeliaSDK（带参数）
     * @param applicationContext 应用上下文（会自动转换为 ApplicationContext）
     * @param apiKey Galdelia API Key
     * @param config Galdelia 配置对象（必需）
     */
    @JvmStatic
    fun init(applicationContext: Context, apiKey: String, config: GaldeliaConfig): GaldeliaManager {
        // Checked once without the lock for the common already-initialized path and again inside
        // it, so two racing callers cannot both create the SDK.
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    try {
                        this.config = config
                        this.biReporter = BiReporter(config)
                        this.reflector = ConnectionReflector(config.logger)
                        this.storage = config.storage(applicationContext)
                        initTime = System.currentTimeMillis()

                        // 确保直接传递 ApplicationContext 给 GaldeliaSDK
                        // 防止 GaldeliaSDK 内部保存 Activity Context 造成内存泄漏
                        val appContext = applicationContext.applicationContext
                        sdk = com.galdelia.android.GaldeliaSDK.getInstance(appContext, apiKey)
                        sdk?.setAppStore(GaldeliaSDK.AppStoreType.googleplay)

                        // 保存初始化时间
                        saveInitTime(initTime)
                        // Reached only when SDK creation and the init-time write have both
                        // succeeded.
                        initialized = true
                        
                        // 根据日志配置决定是否输出日志
                        val logger = config.logger
                        if (logger.isEnabled()) {
                            logger.debug("GaldeliaManager", "✅ GaldeliaSDK initialized at $initTime with Application Context")
                        }
                    } catch (e: Exception) {
                        val logger = config.logger
                        if (logger.isEnabled()) {
                            logger.error("GaldeliaManager", "❌ Failed to initialize GaldeliaSDK", e)
                        }
                        initialized = false
                    }
                }
            }
        }
        // Returns the singleton whether or not init succeeded, so callers cannot tell from the
        // return value that it worked.
        return this
    }

    /**
     * 从本地存储读取 Galdelia 的 analytics installation ID
     */
    @JvmStatic
    fun getAnalyticsInstallationId(context: Context): String {
        // Builds its own reader over the SDK's shared-preferences store, so it works before init
        // and never touches the sdk field.
        return GaldeliaParams(SharedPrefsStore(context.applicationContext)).analyticsInstallationID
    }

    /**
     * 调用 GaldeliaSDK 的 optIn()/optOut() + connect()，请求归因信息并启动重试策略
     * @param userOptIn 是否有追踪权限（true=允许追踪，false=拒绝追踪）
     */
    @JvmStatic
    fun startAttribution(userOptIn: Boolean) {
        val logger = config.logger
        // All work runs inside a coroutine on the config's scope, so this call returns at once and
        // failures show up only in the log.
        config.scope.launch {
            try {
                // Returning here leaves attributionStarted false, so a call made after a later
                // successful init still proceeds.
                if (!initialized) {
                    if (logger.isEnabled()) {
                        logger.error("GaldeliaManager", "❌ GaldeliaSDK not initialized, please call getInstance() first")
                    }
                    return@launch
                }
                // 线程安全：检查是否已经配置过（避免重复配置）
                if (attributionStarted) {
                    if (logger.isEnabled()) {
                        logger.warn("GaldeliaManager", "⚠️ Attribution already started, ignoring duplicate call")
                    }
                    return@launch
                }
                // The locked re-check makes the start sequence run once even when two coroutines
                // pass the unlocked check together.
                synchronized(this@GaldeliaManager) {
                    // 双重检查：防止重复调用
                    if (attributionStarted) {
                        return@launch
                    }
                    attributionStarted = true
                    requestTime = System.currentTimeMillis()
                    // 保存请求时间
                    saveAttributionTime(requestTime)
                    // 增加归因调用计数
                    attributionCount = nextAttributionCount()
                    // 记录用户授权状态（用于后续 BI 上报）
                    this@GaldeliaManager.userOptIn = userOptIn

                    if (logger.isEnabled()) {
                        logger.debug("GaldeliaManager", "🚀 Starting attribution flow, userOptIn=$userOptIn, count=$attributionCount")
                    }

                    // Consent and connect are wrapped in separate try blocks so that a failure in
                    // optIn or optOut still lets connect run.
                    try {
                        if (userOptIn) {
                            sdk?.optIn()
                            if (logger.isEnabled()) {
                                logger.debug("GaldeliaManager", "✅ optIn() called")
                            }
                        } else {
                            sdk?.optOut()
                            if (logger.isEnabled()) {
                                logger.debug("GaldeliaManager", "✅ optOut() called")
                            }
                        }
                    } catch (e: Exception) {
                        if (logger.isEnabled()) {
                            logger.error("GaldeliaManager", "❌ Failed to call optIn/optOut()", e)
                        }
                    }

                    try {
                        sdk?.setCacheEventSetting(true)
                        sdk?.connect()
                        if (logger.isEnabled()) {
                            logger.debug("GaldeliaManager", "✅ connect() called")
                        }
                    } catch (e: Exception) {
                        if (logger.isEnabled()) {
                            logger.error("GaldeliaManager", "❌ Failed to call connect()", e)
                        }
                    }

                    // 首次请求归因信息
                    requestAttributionInfo("initial")
                    // 启动多层重试策略
                    startRetryStrategy()
                }
            } catch (e: Exception) {
                if (logger.isEnabled()) {
                    logger.error("GaldeliaManager", "❌ Unexpected error in startAttribution()", e)
                }
            }
        }
    }
    //=======================================以下为TenjinManager使用的辅助方法==================================================
    /**
     * 启动重试策略（内部方法）
     */
    private fun startRetryStrategy() {
        val logger = config.logger
        // 创建重试策略
        retryStrategy = sdk?.let {
            RetryStrategy(
                galdeliaSDK = it,
                reflector = reflector,
                logger = logger,
                onRetryAttributionRequest = { retryCount ->
                    requestAttributionInfo("retry_check_$retryCount")
                },
                onAttributionReceived = {
                    if (logger.isEnabled()) {
                        logger.debug("GaldeliaManager", "📊 Attribution received callback from retry strategy")
                    }

                }
            )
        } ?: run {
            if (logger.isEnabled()) {
                logger.error("GaldeliaManager", "❌ GaldeliaSDK is null, cannot start retry strategy")
            }
            return
        }
        
        // 启动重试策略
        retryStrategy?.start()
    }
    
    // ==================== 存储方法 ====================
    
    private fun getLastSuccessTid(): String? = storage.getString("last_success_tid_v2", null)
    /**
     * Two keys are read for the last reported ID, the current one and the older last_success_tid,
     * but only the current key is ever written.
     */
    private fun getLegacyLastSuccessTid(): String? = storage.getString("last_success_tid", null)
    
    private fun nextAttributionCount(): Int {
        val next = storage.getInt("attribution_count", 0) + 1
        storage.putInt("attribution_count", next)
        return next
    }
    
    private fun saveAttributionTime(callTime: Long) = storage.putLong("last_attribution_call_time", callTime)
    private fun saveInitTime(initTime: Long) = storage.putLong("init_time", initTime)
    private fun saveLastSuccessTid(tid: String) = storage.putString("last_success_tid_v2", tid)
    // ==================== 私有方法 ====================
    
    /**
     * 获取一次性请求归因信息
     * @param trigger 触发来源标识，用于日志排查（例如：initial 或 retry_check_N）
     */
    fun requestAttributionInfo(trigger: String) {
        val logger = config.logger
        try {
            val currentTid = sdk?.analyticsInstallationId
            // Skips only for a non-empty current ID that equals either stored ID. For example,
            // stored abc and current abc means the result is saved but not reported; a null or
            // empty current ID never skips.
            val skipReportFlag = !currentTid.isNullOrEmpty() && (currentTid == getLegacyLastSuccessTid() || currentTid == getLastSuccessTid())
            // 每次调用都带原 trigger
            if (logger.isEnabled()) {
                logger.debug("GaldeliaManager", "✅ getAttributionInfo() called, trigger=$trigger, effectiveSkipReport=$skipReportFlag")
            }
            // Each call registers a new callback; duplicates from the initial and retry requests
            // are filtered in handleAttributionData.
            sdk?.getAttributionInfo { data ->
                handleAttributionData(data, skipReportFlag)
            }
        } catch (e: Exception) {
            if (logger.isEnabled()) {
                logger.error("GaldeliaManager", "❌ Failed to call getAttributionInfo(), trigger=$trigger", e)
            }
        }
    }
    
    /**
     * 统一的归因数据处理方法（包含防重复和 BI 上报逻辑）
     * @param data 归因数据回调
     * @param skipReport 当 TID 未变化时跳过 ad_report 上报（仍然回调上层）
     */
    private fun handleAttributionData(data: Map<String, String>?, skipReport: Boolean) {
        val logger = config.logger
        // 线程安全：防止重复处理
        synchronized(this) {
            val adNetwork = data?.get("ad_network")
            // A blank ad_network is rejected before the received flag is set, so such a callback
            // leaves later retries free to deliver a usable result.
            if (adNetwork.isNullOrBlank()) {
                if (logger.isEnabled()) {
                    logger.warn("GaldeliaManager", "⚠️ Attribution callback received, ad_network is empty, ignoring callback")
                }
                return
            }
            if (attributionReceived) {
                if (logger.isEnabled()) {
                    logger.warn("GaldeliaManager", "⚠️ Attribution already received, ignoring duplicate callback")
                }
                return
            }
            attributionReceived = true
        }
        
        // For example, init at 1000, start at 3000 and a callback at 8000 give a total of 7000 ms
        // and a request time of 5000 ms.
        val endTime = System.currentTimeMillis()
        val totalDuration = endTime - initTime
        val getAttributionInfoDuration = endTime - requestTime
        // The ID is read again here, so the saved value can differ from the one the skip check
        // used.
        val tid = sdk?.analyticsInstallationId
        
        // 提取归因数据
        val campaignName = data?.get("campaign_name")
        val remoteCampaignId = data?.get("remote_campaign_id")
        val campaignId = data?.get("campaign_id")
        val advertisingId = data?.get("advertising_id")
        val adNetwork = data?.get("ad_network")

        if (logger.isEnabled()) {
            logger.debug("GaldeliaManager", "✅ Attribution received: tid=$tid, campaign_name=$campaignName, remote_campaign_id=$remoteCampaignId, campaign_id=$campaignId, advertising_id=$advertisingId, adNetwork=$adNetwork")
        }
        if (logger.isEnabled()) {
            logger.debug("GaldeliaManager", "⏱️ Duration: total=${totalDuration}ms, get=${getAttributionInfoDuration}ms, count=$attributionCount")
        }
        // TID 未变更策略：保存 TID 但不上报 ad_report
        if (!tid.isNullOrEmpty()) {
            // 无论是否 skipReport，都更新最后成功 tid
            saveLastSuccessTid(tid)
        }
        // 通知重试策略已收到归因信息
        retryStrategy?.markAttributionReceived()
        // Skipping suppresses only the BI event. The listener is still called, with
        // remote_campaign_id as campaignId and ad_network in the advertisingId field.
        if (!skipReport) {
            biReporter.reportAttribution(
                tid,
                campaignName,
                remoteCampaignId,
                campaignId,
                advertisingId,
                adNetwork,
                totalDuration,
                getAttributionInfoDuration,
                attributionCount,
                userOptIn
            )
        }
        // 回调 AttributionResult
        config.listener?.onAttribution(
            AttributionResult(
                campaignId = remoteCampaignId,
                campaignName = campaignName,
                advertisingId = adNetwork
            )
        )
    }
    
    /**
     * 报告超时
     */
    fun reportTimeout() {
        // Called by RetryStrategy at its 60 s mark, with durations computed as on success. For
        // example, init at 0, start at 2000 and a timeout at 62000 give 62000 ms total and 60000
        // ms for the request.
        val logger = config.logger
        val endTime = System.currentTimeMillis()
        val totalDuration = endTime - initTime
        val getAttributionInfoDuration = endTime - requestTime
        if (logger.isEnabled()) {
            logger.warn("GaldeliaManager", "⏱️ Timeout: total=${totalDuration}ms, get=${getAttributionInfoDuration}ms, count=$attributionCount")
        }
        
        // 上报 BI 事件
        biReporter.reportTimeout(
            totalDuration = totalDuration,
            getAttributionInfoDuration = getAttributionInfoDuration,
            attributionCount = attributionCount,
            userOptIn = userOptIn
        )
    }
    
    // ==================== 广告收入追踪方法 ====================
    
    /**
     * 记录广告收入事件
     * 用于广告功能追踪，上传广告收入数据
     * @param adRevenueAdNetwork 广告商名称（例如："admob"、"applovin"）
     * @param adImpressionData 包含广告展示数据的 JSONObject
     */
    fun trackAdImpression(adRevenueAdNetwork: String, adImpressionData: JSONObject) {
        // This and the tracking methods below forward straight to the SDK, and do nothing while
        // sdk is null, before or after a failed init.
        sdk?.eventAdImpression(adRevenueAdNetwork, adImpressionData)
    }

    /**
     * AdMob 广告收入追踪
     * @param adValue AdValue 对象（需要是 com.google.android.gms.ads.AdValue 类型）
     * @param ad AdMob 广告对象
     */
    fun trackAdImpressionAdMob(adValue: Any, ad: Any) {
        // Both arguments are passed through untyped; no type check happens in this object.
        sdk?.eventAdImpressionAdMob(adValue, ad)
    }

    /**
     * AppLovin 广告收入追踪
     * @param maxAd MaxAd 对象（需要是 com.applovin.mediation.MaxAd 类型）
     */
    fun trackAdImpressionAppLovin(maxAd: Any) {
        sdk?.eventAdImpressionAppLovin(maxAd)
    }

    /**
     * IronSource 广告收入追踪
     * @param json JSONObject 对象（需要是 org.json.JSONObject 类型）
     */
    fun trackAdImpressionIronSource(json: JSONObject) {
        sdk?.eventAdImpressionIronSource(json)
    }

    /**
     * TopOn 广告收入追踪
     * @param atAdInfo ATAdInfo 对象（需要是 com.anythink.core.api.ATAdInfo 类型）
     */
    fun trackAdImpressionTopOn(atAdInfo: Any) {
        sdk?.eventAdImpressionTopOn(atAdInfo)
    }

    /**
     * 缓存 getAnalyticsInstallationId
     */
    fun getCachedInstallationId(): String? {
        // Keeps the first non-null ID; while sdk or its ID is null, each call asks again.
        if (_cachedInstallationId == null) {
            _cachedInstallationId = sdk?.analyticsInstallationId
        }
        return _cachedInstallationId
    }
    
    /**
     * Held in memory only, so each process reads the ID from the SDK at most once after it first
     * succeeds.
     */
    private var _cachedInstallationId: String? = null
}
