/*
 * Tracks one ad request for a place and reports its lifecycle actions to AdStatisticTracker. Each
 * instance takes a fresh requestId, records start times through markStartTime and
 * markStartActionTime, and creates AdStatisticBean.Builders already filled with place, cache,
 * launch mode and request id. Every report method filters actions through shouldReport, and all
 * except reportOnceWithBlock rewrite runtime chain events into cache events for place 14 through
 * mapAction. The two reportOnce variants are synchronized and consume entries from the actions
 * list, so listed actions are tracked once per instance, while chain events at primary places pass
 * every time.
 */
package app.ads.model

import android.content.Context
import ad.cache.AdStatisticTracker
import ads.AdSwitches
import ad.event.AdAction
import ad.event.AdChainEvent
import ad.event.AdEvent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class PreAdConfig(placeId: Int) {

    companion object {
        /**
         * Seeded with the current time in ms, and incrementAndGet keeps ids unique when several
         * threads create instances.
         */
        private val idCounter = AtomicLong(System.currentTimeMillis())

        fun nextId(): Long {
            return idCounter.incrementAndGet()
        }
    }

    /**
     * Can change after creation through setPlaceId. loadPlaceId follows it, so builders created
     * afterwards use the new value as both load and show place.
     */
    var placeId: Int = placeId
        private set
    val loadPlaceId: Int
        get() = placeId
    // 请求ID，每个实例自增生成
    val requestId: Long = nextId()
    var coldLaunch: Boolean? = null
        private set
    var cache: Boolean? = null
        private set
    /**
     * Zero until markStartTime is called; withTimedAction passes whatever value is held.
     */
    var startTime = 0L
        private set
    var startActionTime = 0L
        private set
    /**
     * Actions the reportOnce methods may still report; each successful remove consumes one, which
     * limits that action to a single report.
     */
    private val actions: CopyOnWriteArrayList<AdAction> = CopyOnWriteArrayList(
        listOf(
            AdChainEvent.RUNTIME_START_REQUEST,
            AdChainEvent.RUNTIME_AD_LOADED,
            AdChainEvent.RUNTIME_TIMEOUT_AD_LOADED,
            AdEvent.AD_LOADED,
            AdEvent.BIDDING_SUCCESS,
        )
    )
    /**
     * Applied only when placeId is 14; other places report actions unchanged.
     */
    private val actionMap = mapOf(
        AdChainEvent.RUNTIME_START_REQUEST to AdChainEvent.CACHE_START_REQUEST,
        AdChainEvent.RUNTIME_AD_LOADED to AdChainEvent.CACHE_AD_LOADED,
        AdChainEvent.RUNTIME_TIMEOUT_AD_LOADED to AdChainEvent.CACHE_TIMEOUT_AD_LOADED,
    )
    private val mappedActions = actionMap.keys

    private fun mapAction(action: AdAction): AdAction {
        if (placeId == 14) {
            actionMap[action]?.let { return it }
        }
        return action
    }

    private fun shouldReport(action: AdAction): Boolean {
        // Any place in AdSwitches.isInAll passes. Place 14 passes only for the three runtime chain
        // events, so place 14 with AD_LOADED is dropped.
        return AdSwitches.isInAll(placeId) || (placeId == 14 && action in mappedActions)
    }

    private fun newBuilder(): AdStatisticBean.Builder {
        // placeId is read at call time and used for both the load and the show place.
        return AdStatisticBean.Builder(placeId)
            .setPlaceId(placeId)
            .setCache(cache)
            .setColdLaunch(coldLaunch)
            .setRequestId(requestId)
    }

    fun withTocAction(action: Int): AdStatisticBean.Builder {
        return newBuilder().setTocAction(action)
    }

    fun withAction(action: AdAction): AdStatisticBean.Builder {
        return newBuilder().setAction(action)
    }

    fun withTimedAction(action: AdAction): AdStatisticBean.Builder {
        return newBuilder().setAction(action).setStartTimes(startTime, startActionTime)
    }

    fun markStartTime(): PreAdConfig {
        startTime = System.currentTimeMillis()
        return this
    }

    fun markStartActionTime(): PreAdConfig {
        startActionTime = System.currentTimeMillis()
        return this
    }

    fun setCache(cache: Boolean?): PreAdConfig {
        this.cache = cache
        return this
    }

    fun setColdLaunch(coldLaunch: Boolean?): PreAdConfig {
        this.coldLaunch = coldLaunch
        return this
    }

    fun setPlaceId(placeId: Int): PreAdConfig {
        this.placeId = placeId
        return this
    }

    /**
     * Reports on every call; there is no once-only filtering here.
     */
    fun report(context: Context, action: AdAction) {
        if (shouldReport(action)) {
            AdStatisticTracker.track(context, withTimedAction(mapAction(action)).build())
        }
    }

    fun reportWithConfig(context: Context, action: AdAction, config: PreloadedAd) {
        if (shouldReport(action)) {
            AdStatisticTracker.track(context, config.buildTimedActionEvent(mapAction(action)).build())
        }
    }

    /**
     * The block receives the mapped action and returns the finished bean itself.
     */
    fun reportWithBlock(
        context: Context,
        action: AdAction,
        block: (AdAction) -> AdStatisticBean
    ) {
        if (shouldReport(action)) {
            AdStatisticTracker.track(context, block.invoke(mapAction(action)))
        }
    }

    @Synchronized
    fun reportOnce(context: Context, action: AdAction, config: PreloadedAd) {
        if (shouldReport(action)) {
            val reportOnce = when (action) {
                is AdChainEvent -> {
                    // The || chain short-circuits: for place 14 or a primary place, chain events
                    // always pass and the list is left untouched. Elsewhere remove is true only
                    // the first time, and chain events missing from the list are never tracked.
                    placeId == 14 || AdSwitches.isInPrimary(placeId) || actions.remove(
                        action
                    )
                }

                is AdEvent -> {
                    // Only AD_LOADED and BIDDING_SUCCESS are in the list, so each is tracked on
                    // its first call only; other AdEvents are never tracked here.
                    actions.remove(action)
                }

                else -> {
                    false
                }
            }
            if (reportOnce) {
                AdStatisticTracker.track(context, config.buildTimedActionEvent(mapAction(action)).build())
            }
        }
    }

    // 与reportOnce相同，但action不经mapAction转换直接交给block
    @Synchronized
    fun reportOnceWithBlock(
        context: Context,
        action: AdAction,
        block: (AdAction) -> AdStatisticBean
    ) {
        if (shouldReport(action)) {
            val reportOnce = when (action) {
                is AdChainEvent -> {
                    // There is no place-14 term here, so place 14 chain events depend on list
                    // removal unless AdSwitches counts the place as primary.
                    AdSwitches.isInPrimary(placeId) || actions.remove(action)
                }

                is AdEvent -> {
                    actions.remove(action)
                }

                else -> {
                    false
                }
            }
            if (reportOnce) {
                AdStatisticTracker.track(context, block.invoke(action))
            }
        }
    }

    override fun toString(): String {
        return "PreAdConfig(placeId=$placeId, coldLaunch=$coldLaunch, cache=$cache)"
    }

}
