/*
 * Runs one batch of ad loads for a placement and picks one result to hand to onNext. dispatch
 * builds a PreloadedAd for each parallel bean plus one API-side entry, starts the placement and
 * 60-second timers, loads the SDK entries in their own coroutines, and opens an AdSocketClient
 * whose API result replaces the API-side entry. Each finished load, timeout or socket outcome goes
 * to checkAdResult. Once every entry's load state is finished, that call either pools the entries
 * or picks the best one and reports it. allFinished and pendingBlockIds are never reset, so each
 * instance serves a single batch.
 */
package ad.cache

import ads.AdSwitches
import android.content.Context
import ad.event.AdChainEvent
import ad.event.AdEvent
import ads.base.AdCacheObject
import ads.base.AdChannel
import ads.listener.AdEventListener
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import app.util.text.delaySchedule
import app.util.text.launchInScope
import app.util.text.orDefault
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.parallel.AdSocketClient
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.ads.util.AdMobPriceUtil
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.kxqp.util.SafeLogger
import kotlinx.coroutines.Job
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min

open class AdManagerP<A : AdCacheObject, S : AdEventListener>(
    private val channel: AdChannel<A, S>
) {
    /**
     * Set in dispatch's coroutine before any timer or load starts, so every later reader sees it
     * initialised. It holds the parallel-bean entries plus one API entry, and onApiAdLoaded swaps
     * that API entry while loads may still be reading the list.
     */
    private lateinit var cacheAdConfigList: CopyOnWriteArrayList<PreloadedAd>
    private lateinit var preAdConfig: PreAdConfig
    /**
     * The API-side entry built from the first bean's clientId and codeId. onNext receives it
     * whenever no single winner is returned.
     */
    private lateinit var fakeApiAdConfig: PreloadedAd

    private var tag = "AdManagerP"

    /**
     * Latches once a result has been delivered, so later load or timeout callbacks cannot call
     * onNext again.
     */
    private var allFinished = false
    /**
     * Replaced with a freshly configured client inside dispatch; the instance created here is
     * never connected.
     */
    private var parallelSession: AdSocketClient = AdSocketClient()

    /**
     * Fires at the placement's splash timeout and forces every entry into a timed-out state;
     * finishWithBestAd cancels it.
     */
    private var timeoutJob: Job? = null
    /**
     * A 60-second backstop that ends every entry's load state through tryEnd.
     */
    private var fetchTimeoutJob: Job? = null

    /**
     * 尚未执行的报告块 id。
     * 每个上报点只执行一次（先到先得），多个广告配置走到同一上报点时也只记录一次。
     */
    private var pendingBlockIds = CopyOnWriteArrayList<Int>(
        listOf(
            8,
            9,
            10,
            23
        )
    )

    /**
     * 竞价成功上报：价格取最终优胜广告配置的 `configPrice`。
     * 该上报点每批广告只触发一次（见 [pendingBlockIds]）。
     */
    private fun reportBiddingSuccess(context: Context, adConfig: PreloadedAd, actionId: Int) {
        val event = adConfig.buildTimedEvent(actionId)
            .setValue(adConfig.configPrice)
            .build()
        AdStatisticTracker.track(context, event)
    }

    /**
     * 全部失败上报：该上报点每批广告只触发一次（见 [pendingBlockIds]）。
     */
    private fun reportAllFailed(context: Context, actionId: Int) {
        val event = fakeApiAdConfig.buildLightEvent(actionId)
            .setStartTime(fakeApiAdConfig.rangeStart)
            .build()
        AdStatisticTracker.track(context, event)
    }

    /**
     * Used only when showPlaceId is 14. Every config reported here is added to the pool, and once
     * all entries are finished onNext receives fakeApiAdConfig rather than a chosen winner.
     */
    private fun checkCacheResult(adConfig: PreloadedAd, onNext: (PreloadedAd) -> Unit) {
        if (allFinished) {
            return
        }
        CachePoolUtil.addToPool(adConfig)

        if (isAllCacheFinished()) {
            allFinished = true
            onNext.invoke(fakeApiAdConfig)
        }
    }

    /**
     * Synchronized because load callbacks, timer jobs and socket callbacks call it from different
     * coroutines, and the allFinished check-then-set must not interleave.
     */
    @Synchronized
    private fun checkAdResult(
        context: Context,
        adConfig: PreloadedAd,
        onNext: (PreloadedAd) -> Unit
    ) {
        if (fakeApiAdConfig.showPlaceId == 14) {
            checkCacheResult(adConfig, onNext)
        } else {
            finishWithBestAd(context, onNext)
        }
    }


    /**
     * For example, with three entries where one is still loading, this returns false and
     * checkAdResult waits for the next report.
     */
    private fun isAllCacheFinished(): Boolean {
        return cacheAdConfigList.all {
            it.loadStateHolder.isLoadFinished()
        }
    }

    /**
     * Builds the runtime winner from the entries now in loaded state and asks CachePoolUtil for a
     * pooled ad. The runtime winner takes precedence, and the pool ad is used only when no runtime
     * entry survived the price filter.
     */
    @Synchronized
    private fun getBestAdConfig(context: Context): PreloadedAd? {
        // cache ad
        val hasAdList = HashSet<PreloadedAd>()
        for (adConfig in cacheAdConfigList) {
            if (adConfig.loadStateHolder.isLoadedState()) {
                hasAdList.add(adConfig)
            }
        }
        // Only entries that AdMobPriceUtil keeps for this placement can compete; an empty result
        // leaves runTimeBestAdConfig null.
        val filteredAdList = AdMobPriceUtil.applyPriceFilter(hasAdList, preAdConfig.placeId)
        SafeLogger.logSupplied(tag) { "getCache1: hasAdList size = " + filteredAdList.size + " hasAdList = " + filteredAdList }
        // The entry with the highest configPrice after filtering is the runtime winner.
        val runTimeBestAdConfig = filteredAdList.maxByOrNull { it.configPrice }
        // The winner is given the configPrice of an adType 102 entry among the filtered ads, or
        // 0.0 if there is none.
        runTimeBestAdConfig?.updateTopOnMaxPrice {
            bestPrice(filteredAdList)
        }

        // landing ad from pool.
        val cacheBestAdConfig = CachePoolUtil.fetchCachedAd(context, preAdConfig, 2)

        // The runtime winner is checked before the pool ad. If the runtime winner lacks a base ad,
        // the result is null even when the pool ad has one.
        val bestAdConfig = listOfNotNull(runTimeBestAdConfig, cacheBestAdConfig).firstOrNull()
            ?.takeIf { it.hasBaseAd }
        bestAdConfig?.mergeMaxPrice(runTimeBestAdConfig, cacheBestAdConfig)

        // A pooled winner is relabelled with this batch's showPlaceId and position 2, then put
        // back through putInPool.
        if (bestAdConfig != null && bestAdConfig == cacheBestAdConfig) {
            bestAdConfig.setShowPlaceId(fakeApiAdConfig.showPlaceId)
                .setPosition(2)
            CachePoolUtil.putInPool(bestAdConfig)
        }
        SafeLogger.logLazyDetail(tag) {
            val which = when (bestAdConfig) {
                null -> "NULL"
                runTimeBestAdConfig -> "RUNTIME_WIN"
                cacheBestAdConfig -> "CACHE_WIN"
                else -> null
            }
            "getBestAdConfig: $which"
        }

        return bestAdConfig
    }

    /**
     * If several adType 102 entries exist, the price comes from whichever one the set yields
     * first. For example, a set holding an adType 102 entry priced 1.5 and no other 102 entry
     * returns 1.5.
     */
    private fun bestPrice(hasAdList: Set<PreloadedAd>): Double {
        val reqAdApiList = hasAdList.filter {
            it.adType == 102
        }
        return reqAdApiList.firstOrNull()?.configPrice ?: 0.0
    }


    // 加载单个配置
    private fun loadConfig(
        context: Context,
        adConfig: PreloadedAd,
        onNext: (PreloadedAd) -> Unit
    ) {
        // runIfIdle gates the start of loadSingle. loadSingle gates the SDK request through
        // runIfIdle again.
        adConfig.runIfIdle { loadSingle(adConfig, context, onNext) }
    }

    /** 单次加载执行体 */
    private fun loadSingle(
        adConfig: PreloadedAd,
        context: Context,
        onNext: (PreloadedAd) -> Unit
    ) {
        val holder = adConfig.loadStateHolder
        val parallelAdBean = adConfig.parallelAdBean
        // 将 bean 的超时预算限制在广告位的超时时间内
        parallelAdBean.timeout =
            min(
                parallelAdBean.timeout,
                AdManager.getSplashTimeout(context, adConfig.showPlaceId)
            )

        // Time left is the bean budget minus the time already spent since rangeStart. For example,
        // with a bean timeout of 5000 and a splash timeout of 3000, the budget becomes 3000; with
        // rangeStart 1200 ms ago, 1800 ms remain.
        val splashOutTime = parallelAdBean.timeout - (System.currentTimeMillis() - adConfig.rangeStart)

        // When the budget is already used up, the entry is timed out and reported at once, and no
        // SDK request is made.
        if (splashOutTime <= 0L) {
            // 已经超时，直接确保进入终态并回传
            holder.tryTimeout()
            onNext.invoke(adConfig)
            return
        }

        // This local job shadows the timeoutJob field. The load and failure callbacks cancel it,
        // so onNext runs from the timer only if no result arrived first.
        val timeoutJob = delaySchedule(splashOutTime) {
            // 在超时点确保终态推进
            holder.tryTimeout()
            onNext.invoke(adConfig)
        }

        // 确保加载结果回调只被处理一次
        val onceFlag = RunOnceFlag()
        // onceFlag makes only the first of onAdLoaded or onAdFailedToLoad take effect for this
        // entry.
        adConfig.runIfIdle {
            channel.showWithConfig(context, adConfig, object : LoadCallback {
                override fun onAdStartLoad() {
                    // Callbacks arriving after the state has ended, for example through the
                    // 60-second tryEnd, are ignored.
                    if (holder.isEnded()) return
                    holder.tryStartLoad()

                    // Action 8 is reported by whichever entry starts loading first in the batch.
                    // Bid ads also track action 20 each time.
                    runIfPending(adConfig, 8) { actionId ->
                        AdStatisticTracker.track(
                            context, adConfig.buildWithTocAction(actionId).build()
                        )
                    }
                    if (adConfig.isBidAd) {
                        AdStatisticTracker.track(
                            context, adConfig.buildWithTocAction(20)
                                .build()
                        )
                    }
                    // 运行时广告正式开始请求
                    preAdConfig.reportOnce(context, AdChainEvent.RUNTIME_START_REQUEST, adConfig)
                }

                // The result depends on whether the entry is still loading. If it is, the load
                // counts toward the batch and onNext is called. If the per-entry timer already
                // fired, the ad is kept through onTimeoutLoaded and no further onNext is made.
                override fun onAdLoaded(adInfo: AdInfo) {
                    if (holder.isEnded()) return
                    // onceFlag.runOnce { } 确保只被执行一次
                    onceFlag.runOnce {
                        timeoutJob.cancel()

                        adConfig.setSubPlatform(adInfo.subPlatform)
                        // A positive configured price is kept. Otherwise the SDK price is used;
                        // for example, with configPrice 0 and adInfo.price 0.8 the price becomes
                        // 0.8.
                        if (adConfig.configPrice <= 0 && adInfo.price != 0.0) {
                            adConfig.configPrice = adInfo.price
                        }
                        val isLoading = holder.isLoading()
                        if (isLoading) {
                            holder.onLoadSuccess(adInfo.loadedAd)
                            if (adConfig.isBidAd) {
                                AdStatisticTracker.track(
                                    context, adConfig.buildWithTocAction(21)
                                        .setValue(adConfig.configPrice)
                                        .setStartTime(adConfig.rangeStart)
                                        .build()
                                )
                            }
                            // 每批广告只执行一次：先到先得，去重交给 runIfPending
                            runIfPending(adConfig, 9) { actionId ->
                                AdStatisticTracker.track(
                                    context, adConfig.buildWithTocAction(actionId).build()
                                )
                            }
                            preAdConfig.reportOnce(
                                context,
                                AdChainEvent.RUNTIME_AD_LOADED,
                                adConfig
                            )
                            preAdConfig.reportOnce(context, AdEvent.AD_LOADED, adConfig)
                            onNext.invoke(adConfig)
                        } else {
                            // A bid ad that loads after its timeout is tracked as action 15
                            // instead of 21.
                            holder.onTimeoutLoaded(adInfo.loadedAd)
                            // 超时后加载成功
                            if (adConfig.isBidAd) {
                                AdStatisticTracker.track(
                                    context, adConfig.buildWithTocAction(15)
                                        .setValue(adConfig.configPrice)
                                        .setStartTime(adConfig.rangeStart)
                                        .build()
                                )
                            }
                            preAdConfig.reportOnce(context, AdChainEvent.RUNTIME_TIMEOUT_AD_LOADED, adConfig)
                        }
                    }
                }

                // A failure while still loading marks the entry failed and reports it to onNext,
                // which the batch needs before it can finish. A failure after the timeout only
                // updates the state, and bid ads track 16 instead of 22.
                override fun onAdFailedToLoad(adError: AdError2) {
                    if (holder.isEnded()) return
                    onceFlag.runOnce {
                        timeoutJob.cancel()
                        val isLoading = holder.isLoading()
                        if (isLoading) {
                            holder.markLoadFailed()
                            onNext.invoke(adConfig)

                            if (adConfig.isBidAd) {
                                AdStatisticTracker.track(
                                    context, adConfig.buildWithTocAction(22)
                                        .setStartTime(adConfig.rangeStart)
                                        .build()
                                )
                            }
                        } else {
                            holder.markTimeoutLoadFailed()
                            if (adConfig.isBidAd) {
                                AdStatisticTracker.track(
                                    context,
                                    adConfig.buildWithTocAction(16)
                                        .setStartTime(adConfig.rangeStart)
                                        .build()
                                )
                            }
                        }
                    }
                }
            })
        }
    }

    // 并行加载配置列表
    private fun loadSdkParallel(
        context: Context,
        cacheAdConfigList: MutableList<PreloadedAd>,
        onNext: (PreloadedAd) -> Unit
    ) {
        SafeLogger.logText(tag, "loadSdkParallel: cacheAdConfigList = $cacheAdConfigList")
        // all returns true on an empty list, so a placement with no SDK beans goes straight to
        // checkAdResult.
        val isAllFinished = cacheAdConfigList.all {
            it.loadStateHolder.isLoadFinished()
        }

        if (!isAllFinished) {
            // 每个配置在各自的协程中加载
            cacheAdConfigList.map { adConfig ->
                launchInScope {
                    // Each entry's completion routes through checkAdResult, so the batch is
                    // evaluated after every finished load or timeout.
                    loadConfig(context, adConfig) { checkAdResult(context, it, onNext) }
                }
            }
        } else {
            // This report alone does not finish the batch, because finishWithBestAd still requires
            // every entry in cacheAdConfigList, including the API entry, to be finished.
            checkAdResult(context, fakeApiAdConfig, onNext)
        }
    }

    /**
     * Both timers are started before any load begins, so even a batch whose loads never call back
     * still reaches a result.
     */
    private fun startTimeout(
        context: Context, config: PreAdConfig, onNext: (PreloadedAd) -> Unit
    ) {
        val splashOutTime = AdManager.getSplashTimeout(context, config.placeId)
        timeoutJob = delaySchedule(splashOutTime) {
            fetchParallelTimeout(context, onNext)
        }

        // Unlike timeoutJob, this job is never cancelled, so tryEnd still runs on all entries
        // after 60 seconds.
        fetchTimeoutJob = delaySchedule(TimeUnit.SECONDS.toMillis(60)) {
            cacheTimeout()
        }
    }

    /**
     * tryTimeout moves every still-pending entry into a terminal state. The following
     * checkAdResult can then see all entries finished and deliver whatever has loaded.
     */
    private fun fetchParallelTimeout(context: Context, onNext: (PreloadedAd) -> Unit) {
        for (adConfig in cacheAdConfigList) {
            adConfig.loadStateHolder.tryTimeout()
        }
        checkAdResult(context, fakeApiAdConfig, onNext)
    }

    /**
     * This stops late SDK callbacks from changing any entry, since each callback first checks
     * isEnded.
     */
    private fun cacheTimeout() {
        for (adConfig in cacheAdConfigList) {
            adConfig.loadStateHolder.tryEnd()
        }
    }


    /**
     * Returns at once; all work runs in a launched coroutine, and onNext may be called from a load
     * callback, a timer or the socket listener.
     */
    fun dispatch(
        context: Context,
        config: PreAdConfig,
        onNext: (PreloadedAd) -> Unit
    ) {
        tag = "AdManagerP_${config.loadPlaceId}"
        launchInScope {
            val clientBeans = AdSocketClientProxy.getCacheParallelAdBeanList(context, config.placeId)
            val onLineParallelBeans = CopyOnWriteArrayList(
                clientBeans
            )

            // With no beans at all, the API entry gets empty clientId and codeId.
            val apiParallelBean = onLineParallelBeans.firstOrNull()
            val apiClientId = apiParallelBean?.clientId.orDefault("")
            val apiCodeId = apiParallelBean?.codeId.orDefault("")
            val apiAdBean = ParallelAdBean().apply {
                type = "api"
                clientId = apiClientId
                codeId = apiCodeId
            }

            config.markStartActionTime()
            preAdConfig = config
            fakeApiAdConfig = PreloadedAd(config, apiAdBean)

            // Outside the fixed set, the API entry starts out timed out, so the batch never waits
            // on the socket.
            if (!AdSwitches.isInFixedSet(config.placeId)) {
                fakeApiAdConfig.loadStateHolder.tryTimeout()
            }
            cacheAdConfigList =
                CopyOnWriteArrayList(onLineParallelBeans.map { PreloadedAd(config, it) })
            // The API entry joins the list only after the bean entries, and isAllCacheFinished
            // covers it too.
            cacheAdConfigList.add(fakeApiAdConfig)

            // 上报本次拉取开始
            AdStatisticTracker.track(
                context,
                fakeApiAdConfig.buildLightEvent(7).build()
            )

            // Event 7 above and the timers are set up before loading, so they measure the whole
            // batch.
            startTimeout(context, config, onNext)

            if (AdSwitches.isInSecondary(config.placeId)) {
                config.report(context, AdChainEvent.START_TIMEOUT)
            }

            // Only SDK beans are loaded here. Any other bean in cacheAdConfigList must reach a
            // finished state through a timeout.
            val loadList = cacheAdConfigList.filterTo(ArrayList()) { adConfig ->
                adConfig.parallelAdBean.isSdkAd
            }

            loadSdkParallel(context, loadList, onNext)

            parallelSession = AdSocketClient()
            val scenePosition = AdSocketClientProxy.scenePositionOf(config.placeId)
            parallelSession.adType = scenePosition.first
            parallelSession.adPosition = scenePosition.second
            parallelSession.placeId = config.placeId
            parallelSession.clientId = config.loadPlaceId
            parallelSession.preAdConfig = config
            parallelSession.clientAdTag = apiClientId
            parallelSession.uvTag = DataStore.uvTag().get() as String
            parallelSession.socketClientListener = (object : AdSocketClient.SocketClientListener {
                override fun onConnected() {
                }

                override fun onDisconnected() {
                }

                override fun onSessionIdReady() {
                }

                override fun onSdkAdLoaded(list: List<ParallelAdBean>?) {
                }

                // If there is no best API bean, the API entry is timed out and the batch
                // re-checked. Otherwise a new entry built from that bean replaces fakeApiAdConfig
                // in the list and is loaded like an SDK entry.
                override fun onApiAdLoaded(list: List<ParallelAdBean>?) {
                    val apiAdBean = parallelSession.getBestApiParallelAdBean()
                    if (apiAdBean == null) {
                        fakeApiAdConfig.loadStateHolder.tryTimeout()
                        checkAdResult(context, fakeApiAdConfig, onNext)
                    } else {
                        launchInScope {
                            val bestApiAdConfig = PreloadedAd(config, apiAdBean)
                            val holder = bestApiAdConfig.loadStateHolder
                            // 复制fakeApiAdConfig的加载状态
                            holder.copyStateFrom(fakeApiAdConfig.loadStateHolder)
                            cacheAdConfigList.remove(fakeApiAdConfig)
                            // 增加api加载
                            cacheAdConfigList.add(bestApiAdConfig)
                            loadConfig(context, bestApiAdConfig) {
                                checkAdResult(context, fakeApiAdConfig, onNext)
                            }
                        }
                    }
                }

                override fun onTimeout() {
                }

            })

            // If the socket cannot connect, onApiAdLoaded will not settle the API entry, so it is
            // timed out here so the batch can finish.
            val isConnect = parallelSession.connect(context)
            if (!isConnect) {
                fakeApiAdConfig.loadStateHolder.tryTimeout()
                checkAdResult(context, fakeApiAdConfig, onNext)
            }
        }
    }

    /**
     * 强制指定块只执行一次
     */
    @Synchronized
    fun runIfPending(
        adConfig: PreloadedAd,
        actionId: Int,
        block: (Int) -> Unit
    ) {
        // Outside the boxed fixed set nothing runs. Only ids still listed in pendingBlockIds (8,
        // 9, 10, 23) can run, and remove returns true just once per id, so a second call with the
        // same id does nothing.
        if (!AdSwitches.isInFixedSetBoxed(adConfig.showPlaceId)) {
            return
        }
        if (pendingBlockIds.remove(actionId)) {
            block(actionId)
        }
    }

    /**
     * Waits until every entry is finished, then picks a winner through getBestAdConfig. onNext
     * gets fakeApiAdConfig when nothing usable loaded, or the winner otherwise.
     */
    private fun finishWithBestAd(context: Context, onNext: (PreloadedAd) -> Unit) {
        if (allFinished) return
        if (isAllCacheFinished()) {
            allFinished = true
            // Cancelling the batch timer here keeps fetchParallelTimeout from running after a
            // result has already been delivered.
            timeoutJob?.cancel()
            val bestAdConfig = getBestAdConfig(context)
            if (bestAdConfig == null || !bestAdConfig.hasBaseAd) {
                SafeLogger.logTag(tag, "checkAdResult: AD_ALL_FAILED")
                runIfPending(fakeApiAdConfig, 10) { actionId ->
                    reportAllFailed(context, actionId)
                }
                onNext.invoke(fakeApiAdConfig)
            } else {
                SafeLogger.logTag(tag, "checkAdResult: AD_BIDDING_SUCCESS")
                // The winning bean is recorded against its showPlaceId through setAdLastWin.
                // Action 23 and BIDDING_SUCCESS then carry the winner's configPrice.
                AdSocketClientProxy.setAdLastWin(
                    bestAdConfig.showPlaceId, bestAdConfig.parallelAdBean
                )
                runIfPending(bestAdConfig, 23) {
                    reportBiddingSuccess(context, bestAdConfig, it)
                }
                preAdConfig.reportOnceWithBlock(context, AdEvent.BIDDING_SUCCESS) {
                    bestAdConfig.buildTimedActionEvent(it).setValue(bestAdConfig.configPrice).build()
                }
                onNext.invoke(bestAdConfig)
            }
            // Runs on both branches. Every entry except the winner, including fakeApiAdConfig's
            // slot, goes to addCacheAsync.
            CachePoolUtil.addCacheAsync(fakeApiAdConfig, cacheAdConfigList.filter {
                it != bestAdConfig
            })
        }
    }

    companion object
}
