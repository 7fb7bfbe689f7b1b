/*
 * Runs one parallel ad-bidding round for a placement and reports a single result through onNext.
 * fetchParallelPublic starts it: fetchParallel builds one AdConfig per cached bean plus a
 * placeholder "api" config, loads the prepared ones concurrently through standardParallel, and
 * opens a ParallelAdSession whose result bean replaces the placeholder. Every load outcome, timer
 * and session callback goes through the synchronized handleResult. Once every config's status is
 * ready, it picks a winner or falls back to the placeholder. The finished flag and the one-shot
 * keys in keyList are shared by all callbacks and never reset, so an instance serves one round.
 */
package ads

import ad.stats.AdConfig
import ad.stats.AdError
import ad.stats.AdInfo
import ad.stats.PreAdConfig
import android.content.Context
import callback.AdInteractionListener
import callback.AdLoadCallback
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.parallel.ParallelAdSession
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.AppLogger
import com.galtenor.app.util.OneShotGate
import event.AdCheckEvent
import event.AdEventType
import kotlinx.coroutines.Job
import loader.AdCacheObject
import loader.AdLoaderBase
import utils.CoroutineLauncher
import utils.ObjectUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * standardParallel does the actual per-config loading; this class decides timing, ordering and
 * which config wins.
 */
class ParallelAdManager<A : AdCacheObject, S : AdInteractionListener>(private val standardParallel: AdLoaderBase<A, S>) {

    private var tag = "AdManagerP"
    /**
     * Set once the round's result has been delivered, so that later callbacks cannot call onNext a
     * second time.
     */
    private var finished: Boolean = false // 是否完成
    private var parallelClient: ParallelAdSession = ParallelAdSession()
    private lateinit var cacheAdConfigList: CopyOnWriteArrayList<AdConfig>

    private var timeoutJob: Job? = null
    private var fetchTimeoutJob: Job? = null

    private lateinit var fakeApiAdConfig: AdConfig

    /**
     * One-shot report keys consumed by runIfPending; each listed event can be reported at most
     * once per manager.
     */
    private val keyList = CopyOnWriteArrayList(listOf(8, 9, 10, 23))

    @Synchronized
    private fun getBestAdConfig(context: Context): AdConfig? {
        // 收集所有成功缓存
        val runTimeBestAdConfig = cacheAdConfigList.filter { it.status.isSuccess }.maxByOrNull { it.bean.price }

        // A pooled config cached under the placeholder's PreAdConfig, fetched with platform 2,
        // competes with the runtime winner.
        val cacheBestAdConfig = CachePoolUtil.fetchCachedAd(context, fakeApiAdConfig.preAdConfig, 2)

        // The runtime winner (highest bean.price among successful configs) is preferred whenever
        // one exists; the cached config is used only when no runtime config succeeded. Whichever
        // is picked must pass isValid, or the result is null.
        val bestAdConfig = listOfNotNull(runTimeBestAdConfig, cacheBestAdConfig)
            .firstOrNull()
            ?.takeIf { it.isValid() }
        AppLogger.info(
            tag, "getBestAdConfig: " + when (bestAdConfig) {
                null -> "NULL"
                runTimeBestAdConfig -> "RUNTIME_WIN"
                cacheBestAdConfig -> "CACHE_WIN"
                else -> null
            }
        )
        // A pooled winner is given the placeholder's placeId and platform 2, and is consumed from
        // the pool so it cannot be served again.
        if (bestAdConfig != null && bestAdConfig == cacheBestAdConfig) {
            // 数据统一
            bestAdConfig.withPlaceId(fakeApiAdConfig.placeId).withPlatform(2)
            // 置失效
            CachePoolUtil.consumeLoaded(bestAdConfig)
        }
        return bestAdConfig
    }

    // 加载广告
    private fun loadAdConfig(context: Context, config: AdConfig, onNext: (AdConfig) -> Unit) {
        // The onNext passed here is invoked by loadSingleAd when the config ends as loaded, failed
        // or timed out.
        config.startLoad {
            // 加载广告
            loadSingleAd(config, context, this@ParallelAdManager, onNext)
        }
    }

    private fun loadSingleAd(
        config: AdConfig,
        context: Context,
        manager: ParallelAdManager<A, S>,
        onNext: (AdConfig) -> Unit
    ) {
        // 广告配置状态管理
        val status = config.status
        // 广告内容与平台
        val bean = config.bean
        //初始化时间
        bean.timeout = min(bean.timeout, AdManager.getSplashTimeout(context,
            config.placeId
        ))
        // Remaining budget is the smaller timeout minus the time already spent since
        // config.startTime. For example, bean.timeout 5000 and a splash timeout of 3000, with 1000
        // ms already elapsed, leaves 2000 ms.
        val splashOutTime = bean.timeout - (System.currentTimeMillis() - config.startTime)

        // 已超时
        if (splashOutTime <= 0) {
            // 直接置超时
            status.markTimeout()
            // 回调
            onNext(config)
            // When the budget is already spent, no load is attempted and the config is reported as
            // timed out right away.
            return
        }
        // 设置定时任务，超时回调
        val timeoutJob = CoroutineLauncher.schedule(splashOutTime) {
            // 置超时
            status.markTimeout()
            // 回调
            onNext(config)
        }

        // 一次性闸门
        val oneShotGate = OneShotGate()
        // 加载广告
        config.startLoad {
            // 加载广告
            standardParallel.loadAd(context, config, object : AdLoadCallback {
                /**
                 * 广告加载完成
                 */
                override fun onAdLoaded(adInfo: AdInfo) {
                    // 已放弃
                    if (status.isCanceled) {
                        // Canceled status is set by the 60-second cache timeout, after which late
                        // SDK callbacks are ignored.
                        return
                    }
                    // 回调函数只执行一次
                    oneShotGate.tryRun {
                        // The gate lets only the first of loaded or failed act, so a platform that
                        // reports both cannot change the status twice.
                        onAdLoadedHandler(timeoutJob, config, adInfo, status, bean, context, manager, onNext)
                    }
                }

                /**
                 * 广告加载失败
                 */
                override fun onAdFailedToLoad(adError: AdError) {
                    // 已放弃
                    if (status.isCanceled) {
                        return
                    }
                    // 只执行一次
                    oneShotGate.tryRun {
                        onAdFailedHandler(timeoutJob, status, onNext, config, context)
                    }
                }

                /**
                 * 广告开始加载
                 */
                override fun onAdStartLoad() {
                    // 已放弃
                    if (status.isCanceled) {
                        return
                    }
                    // The runtime-start event (key 8) fires only for the first config to start,
                    // while event 20 is tracked for every config with reporting enabled.
                    status.markStarted()
                    // runtime start
                    manager.runIfPending(config, 8) {
                        reportStartStat(context, config, it)
                    }
                    if (config.reportEnabled) {
                        AdStatisticTracker.trackEvent(context, config.statBuilder(20).build())
                    }
                    config.preAdConfig.markCheck(AdCheckEvent.RUNTIME_START_REQUEST)
                }
            })
        }
    }

    // 上报广告开始加载
    private fun reportStartStat(context: Context, config: AdConfig, event: Int) {
        val builder = config.statBuilder(event)

        AdStatisticTracker.trackEvent(context, builder.build())
    }

    // 处理 onAdFailed
    private fun onAdFailedHandler(
        timeoutJob: Job, status: AdConfig.AdConfigStatus, onNext: (AdConfig) -> Unit,
        config: AdConfig, context: Context
    ) {
        // 取消超时任务
        timeoutJob.cancel()

        // 未超时
        if (status.isLoading) {
            // Still loading means the timer has not fired, so this path marks the failure and
            // advances the round.
            status.markFailed()
            onNext(config)
            if (config.reportEnabled) {
                AdStatisticTracker.trackEvent(context, config.statBuilder(22)
                    .timeGapSince(config.startTime)
                    .build())
            }
        } else {
            // The timer already called onNext for this config, so the late failure is only
            // recorded and not passed on.
            status.markFailedAfterTimeout()
            if (config.reportEnabled) {
                AdStatisticTracker.trackEvent(context, config.statBuilder(16)
                    .timeGapSince(config.startTime)
                    .build())
            }
        }
    }

    // 处理 onAdLoaded
    private fun onAdLoadedHandler(
        timeoutJob: Job,
        config: AdConfig,
        adInfo: AdInfo,
        status: AdConfig.AdConfigStatus,
        bean: ParallelAdBean,
        context: Context,
        manager: ParallelAdManager<A, S>,
        onNext: (AdConfig) -> Unit
    ) {
        // 取消超时任务
        timeoutJob.cancel()
        config.price = adInfo.price
        // bean.price is what getBestAdConfig ranks by; when the bean carries no price, the SDK bid
        // is used instead. For example, bean.price 0 and bidPrice 1.5 gives 1.5.
        if (bean.price <= 0 && adInfo.bidPrice != 0.0) {
            bean.price = adInfo.bidPrice
        }
        // 未超时
        if (status.isLoading) {
            // The load finished within the budget, so the config is stored as a success with the
            // ad id and counts in the bidding.
            status.setLoaded(adInfo.id)
            if (config.reportEnabled) {
                AdStatisticTracker.trackEvent(context, config.statBuilder(21)
                    .value(bean.price)
                    .timeGapSince(config.startTime)
                    .build())
            }

            // runtime complete
            manager.runIfPending(config, 9) {
                reportRuntimeStat(context, config, it)
            }
            manager.fakeApiAdConfig.preAdConfig.reportCheck(AdCheckEvent.RUNTIME_AD_LOADED, config)
            manager.fakeApiAdConfig.preAdConfig.reportAction(AdEventType.AD_LOADED, config)

            onNext(config)
        } else {  // 超时加载，认为是无效广告
            // Loaded after its timer fired: the ad id is kept but the config is stored as timed
            // out, and onNext is not called again.
            status.setTimeout(adInfo.id)
            if (config.reportEnabled) {
                AdStatisticTracker.trackEvent(context, config.statBuilder(15)
                    .value(bean.price)
                    .timeGapSince(config.startTime)
                    .build())
            }
            manager.fakeApiAdConfig.preAdConfig.reportCheck(AdCheckEvent.RUNTIME_TIMEOUT_AD_LOADED, config)
        }
    }

    // 上报广告加载完成
    private fun reportRuntimeStat(context: Context, config: AdConfig, event: Int) {
        val builder = config.statBuilder(event)

        AdStatisticTracker.trackEvent(context, builder.build())
    }

    // fetch
    private fun fetchParallel(context: Context, preAdConfig: PreAdConfig, onNext: (AdConfig) -> Unit) {
        // Cached beans for this placement become the bidding candidates; the first one also
        // supplies src and name for the placeholder.
        val apiAdBeanList = CopyOnWriteArrayList(AdSocketClientProxy.getCacheAdBeans(context, preAdConfig.placeId))
        val apiAdBean = apiAdBeanList.firstOrNull()
        val apiAdSrc = ObjectUtils.orDefault(apiAdBean?.src, "")
        val apiAdName = ObjectUtils.orDefault(apiAdBean?.name, "")
        // api
        ParallelAdBean().let {
            it.type = "api"
            it.src = apiAdSrc
            it.name = apiAdName
            // Set before the placeholder config is built from this PreAdConfig.
            preAdConfig.startTimeMillis = System.currentTimeMillis()

            fakeApiAdConfig = AdConfig(preAdConfig, it)
        }

        // 独占
        if (AdSocketClientProxy.isExclusive() && !AdSocketClientProxy.getExclusivePlaceIds().contains(preAdConfig.placeId)) {
            onNext.invoke(fakeApiAdConfig)
            return
        }

        // With the API switched off, the placeholder is marked timed out up front, so the round
        // does not wait for the server.
        if (!AdSwitches.isApiEnabled(preAdConfig.placeId)) {
            fakeApiAdConfig.status.markTimeout()
        }
        // 初始化列表
        cacheAdConfigList = CopyOnWriteArrayList(apiAdBeanList.map {
            // A null bean in the cached list throws here.
            AdConfig(preAdConfig, it!!)
        })

        cacheAdConfigList.add(fakeApiAdConfig)
        AdStatisticTracker.trackEvent(context, fakeApiAdConfig.tocBuilder(7).build())

        // timeout
        startFetchTimeout(context, preAdConfig, onNext)
        // api
        val filter = cacheAdConfigList.filter { it.bean.isPrepared }
        // Only prepared configs are loaded. All other configs in the list must still become ready
        // through a timer or the server before isAllFinished returns true.
        loadSdk(context, filter, onNext)
        // connect
        parallelClient = ParallelAdSession()
        AdSocketClientProxy.getServerInfo(preAdConfig.placeId).let {
            parallelClient.setServerHost(it.first)
            parallelClient.setServerPort(it.second)
        }
        parallelClient.setPlaceId(preAdConfig.placeId)
        parallelClient.setPlaceIdText(preAdConfig.placeIdText)
        parallelClient.setPreAdConfig(preAdConfig)
        parallelClient.setApiSource(apiAdSrc)
        parallelClient.setParallelParam(DataStore.getParallelParam().get() as String)
        parallelClient.setListener(object : ParallelAdSession.Listener {
            override fun onFailure() {
            }

            override fun onAdApiDone(listData: List<ParallelAdBean>) {
                // A finished exchange without a result bean marks the placeholder timed out and
                // re-checks the round; a result bean is bid in the background.
                val bean = parallelClient.getResultBean()
                if (bean == null) {
                    fakeApiAdConfig.status.markTimeout()
                    handleResult(context, fakeApiAdConfig, onNext)
                } else {
                    CoroutineLauncher.launch {
                        onApiDone(preAdConfig, bean, context, onNext)
                    }
                }
            }

            override fun onAdListUpdate(listData: List<ParallelAdBean?>?) {
            }

            override fun onConnected() {
            }

            override fun onClosed() {
            }

            override fun onTimeout() {
            }
        })

        val connect = parallelClient.connect(context)
        // If the connection fails, the placeholder is settled as timed out right away, so the
        // round can end once the SDK loads do.
        if (!connect) {
            fakeApiAdConfig.status.markTimeout()
            handleResult(context, fakeApiAdConfig, onNext)
        }
    }

    private fun onApiDone(
        preAdConfig: PreAdConfig,
        bean: ParallelAdBean,
        context: Context,
        onNext: (AdConfig) -> Unit
    ) {
        // The real API config takes over the fake's status and replaces it in the list. The fake
        // config is still what a total failure returns.
        val adConfig = AdConfig(preAdConfig, bean).also {
            it.status.setStatus(fakeApiAdConfig.status)
        }
        cacheAdConfigList.remove(fakeApiAdConfig)
        cacheAdConfigList.add(adConfig)
        // runtime bidding
        loadAdConfig(context, adConfig) {
            handleResult(context, adConfig, onNext)
        }
    }

    private fun startFetchTimeout(context: Context, preAdConfig: PreAdConfig, onNext: (AdConfig) -> Unit) {
        val i = AdManager.getSplashTimeout(context,
            preAdConfig.placeId
        )
        // At the splash timeout, every pending config is forced to time out and the round is
        // evaluated with whatever has loaded.
        timeoutJob = CoroutineLauncher.schedule(i) {
            onFetchTimeout(context, onNext)
        }
        // After 60 seconds, all configs are canceled, so SDK callbacks that arrive even later are
        // dropped by loadSingleAd.
        fetchTimeoutJob = CoroutineLauncher.schedule(TimeUnit.SECONDS.toMillis(60)) {
            onCacheTimeout()
        }
    }

    private fun onFetchTimeout(context: Context, onNext: (AdConfig) -> Unit) {
        cacheAdConfigList.forEach {
            it.status.markTimeout()
        }
        // The placeholder is passed only as the trigger; checkAdResult and onCacheResult decide
        // from the whole list.
        handleResult(context, fakeApiAdConfig, onNext)
    }

    private fun onCacheTimeout() {
        cacheAdConfigList.forEach {
            it.status.markCancel()
        }
    }

    private fun loadSdk(context: Context, cacheAdConfigList: List<AdConfig>, onNext: (AdConfig) -> Unit) {
        // load sdk
        AppLogger.debug(tag, "loadSdkParallel: cacheAdConfigList = $cacheAdConfigList")

        // When no config needs loading (an empty list also passes all), the round is evaluated
        // immediately.
        if (cacheAdConfigList.all { it.status.isReady }) {
            handleResult(context, fakeApiAdConfig, onNext)
            return
        }
        cacheAdConfigList.forEach {
            // Each config loads in its own coroutine, so one slow platform does not delay the
            // others.
            CoroutineLauncher.launch {
                loadAdConfig(context, it) { config ->
                    handleResult(context, config, onNext)
                }
            }
        }
    }

    // 检查广告结果
    private fun checkAdResult(context: Context, onNext: (AdConfig) -> Unit) {
        // 检查全部结果
        if (finished) {
            // 回调过，则放弃
            return
        }
        // Nothing is decided until every config in the list is ready; finished is set before
        // onNext, so reentrant or later calls return early.
        if (isAllFinished()) {
            finished = true
            // 结束超时
            timeoutJob?.cancel()
            // 广告加载完成回调
            val bestAdConfig = getBestAdConfig(context)
            if (bestAdConfig != null && bestAdConfig.isValid()) {
                // 竞争力广告
                AppLogger.info(tag, "checkAdResult: AD_BIDDING_SUCCESS")
                // The winning bean is reported back through the socket proxy, and bidding-success
                // (key 23) is tracked once.
                AdSocketClientProxy.reportWin(bestAdConfig.placeId, bestAdConfig.bean)
                // report
                runIfPending(bestAdConfig, 23) {
                    reportBiddingWin(context, bestAdConfig, it)
                }
                fakeApiAdConfig.preAdConfig.consumeAction(AdEventType.BIDDING_SUCCESS) { action ->
                    bestAdConfig.statBuilderForAction(action)
                        .value(bestAdConfig.bean.price)
                        .timeGapSince(bestAdConfig.startTime)
                        .build()
                }
                onNext(bestAdConfig)
            } else {
                AppLogger.info(tag, "checkAdResult: AD_ALL_FAILED")
                // 全部失败
                runIfPending(fakeApiAdConfig, 10) {
                    reportFakeFailure(context, this@ParallelAdManager, it)
                }
                onNext(fakeApiAdConfig)
            }

            // Every non-winning config, successful or not, is handed to the cache pool together
            // with the placeholder.
            CachePoolUtil.addCacheBatch(fakeApiAdConfig, cacheAdConfigList.filter { it != bestAdConfig })
        }
    }

    private fun reportFakeFailure(context: Context, manager: ParallelAdManager<A, S>, event: Int) {
        AdStatisticTracker.trackEvent(context, manager.fakeApiAdConfig.tocBuilder(event)
            .timeGapSince(manager.fakeApiAdConfig.startTime)
            .build())
    }

    private fun reportBiddingWin(context: Context, config: AdConfig, event: Int) {
        AdStatisticTracker.trackEvent(context, config.statBuilder(event)
            .value(config.bean.price)
            .timeGapSince(config.startTime)
            .build())
    }

    private fun onCacheResult(config: AdConfig, onNext: (AdConfig) -> Unit) {
        // This is the caching-only path: each result is pooled individually, and no winner is
        // chosen.
        if (finished) {
            return
        }
        CachePoolUtil.addCache(config)
        if (isAllFinished()) {
            finished = true
            // The caller is told the round has ended by receiving the placeholder once every
            // config is ready.
            onNext(fakeApiAdConfig)
        }
    }

    /**
     * Serializes callbacks from concurrent load coroutines, timers and the session, so finished is
     * checked and set atomically. It is reentrant with the synchronized getBestAdConfig.
     */
    @Synchronized
    private fun handleResult(context: Context, config: AdConfig, onNext: (AdConfig) -> Unit) {
        // 此广告位只做缓存
        if (fakeApiAdConfig.placeId == 14) {
            onCacheResult(config, onNext)
        } else {
            checkAdResult(context, onNext)
        }
    }

    // 检查是否全部加载完成
    private fun isAllFinished(): Boolean {
        var isAllFinished = true
        cacheAdConfigList.forEach {
            if (!it.status.isReady) {
                isAllFinished = false
                // This skips only the current element, so the loop goes on, but the flag stays
                // false once cleared; an empty list yields true.
                return@forEach
            }
        }
        return isAllFinished
    }

    fun fetchParallelPublic(context: Context, preAdConfig: PreAdConfig, onNext: (AdConfig) -> Unit) {
        // The tag includes the placement text, so concurrent managers can be told apart in the
        // logs.
        tag = "AdManagerP_${preAdConfig.placeIdText}"
        // fetchParallel runs off the caller's thread; it must run before any other method, because
        // it initializes the lateinit fields.
        CoroutineLauncher.launch { fetchParallel(context, preAdConfig, onNext) }
    }

    // 使用锁优化
    @Synchronized
    fun runIfPending(config: AdConfig, stringKey2: Int, block: (Int) -> Unit) {
        // If reporting is off for the placement, the key is not consumed, so the block does not
        // run and stays pending.
        if (!AdSwitches.isReportEnabled(config.placeId)) {
            return
        }
        // remove returns true only for the first caller with a given key. For example, with key 9
        // the first in-time load reports and any later ones skip.
        if (keyList.remove(stringKey2)) {
            block(stringKey2)
        }
    }

    companion object
}
