/*
 * Wraps one parallel ad source's configuration for a placement together with its load lifecycle,
 * the loaded ad object and the fields reported in statistics events. The inner LoadStateHolder
 * moves the state under a lock from NORMAL through LOADING or TIMEOUT to a loaded, failed or END
 * state, storing the ad and load time and notifying a listener on success. Readiness to show
 * combines that state with cache freshness and the ad object's own isReady check. Fluent setters
 * and updateFromConfig change the reporting fields, which toEventBuilder and the build methods
 * copy into AdStatisticBean builders, while compareTo orders instances by price or by state
 * priority.
 */
package app.ads.model

import ads.AdUnitIds
import ads.AdLoadState as LoadState
import ad.event.AdAction
import android.view.ViewGroup
import abtest.PriceInfo
import ads.base.AdCacheObject
import ads.base.BaseAdFactory
import app.util.text.isTrue
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.util.DynamicConfig
import kotlin.math.abs

class PreloadedAd(private val preAdConfig: PreAdConfig, val parallelAdBean: ParallelAdBean) : Comparable<PreloadedAd> {

    private var subPlatform: String? = null
    private var containerView: ViewGroup? = null
    private var position: Int? = null
    private var baseAd: AdCacheObject? = null
    var priceInfo: PriceInfo? = null
    private var topOnMaxPrice: Double = 0.0

    /**
     * Starts equal to loadPlaceId but can be changed through setShowPlaceId, while loadPlaceId
     * stays fixed; events carry both.
     */
    var showPlaceId: Int = preAdConfig.placeId
        private set
    val loadPlaceId: Int = preAdConfig.placeId
    private val requestId: Long = preAdConfig.requestId
    /**
     * Starts equal to requestId and is overwritten by updateFromConfig; events report this value,
     * while toString reports the unchanged requestId.
     */
    private var requestTime: Long = preAdConfig.requestId
    private var coldLaunch: Boolean? = preAdConfig.coldLaunch
    val rangeStart: Long = preAdConfig.startTime
    /**
     * rangeStart is fixed at construction, but rangeEnd follows the latest updateFromConfig; both
     * go into the timed event builders.
     */
    private var rangeEnd: Long = preAdConfig.startActionTime

    val apiBean: ApiBean? = parallelAdBean.apiBean
    private val adPlatform: String? = parallelAdBean.tag
    private val adSourceName: String? = parallelAdBean.uvTag
    var configPrice: Double = parallelAdBean.price

    val adType: Int = parallelAdBean.platform

    /**
     * Looked up from platform and placement as a fallback; adUnitId prefers the bean's remote id
     * whenever it is non-null.
     */
    private val localAdUnitId: String = AdUnitIds.getAdUnit(adType, preAdConfig.placeId)

    private val remoteAdUnitId: String? = parallelAdBean.adUnitId

    private val loadState = LoadStateHolder()

    private var cacheEnabled: Boolean? = preAdConfig.cache

    // True while the ad was loaded within the configured cache validity period.
    private fun isLoadFresh(): Boolean {
        val cacheExpiry = DynamicConfig.cacheExpiryMillis
        // Because of abs, a load time ahead of the clock also counts within the window; a
        // never-loaded holder has loadedTime 0, so it is fresh only if the expiry exceeds the
        // current epoch millis.
        return abs(System.currentTimeMillis() - loadState.loadedTime) <= cacheExpiry
    }

    val isInterstitial: Boolean get() = parallelAdBean.isInsert()

    val isBidAd: Boolean get() = parallelAdBean.isBidding()

    /**
     * All three checks must pass: LOADED or TIMEOUT_LOADED, a load inside the expiry window, and
     * an ad object that reports ready; a missing baseAd gives false.
     */
    val isReadyToShow: Boolean get() = loadState.isLoadedState() && isLoadFresh() && isBaseAdReady()

    // Runs the block only while loading has not reached a finished state.
    fun runIfIdle(block: () -> Unit) {
        // isLoadFinished counts TIMEOUT as finished, so the block runs only in NORMAL or LOADING.
        if (!loadState.isLoadFinished()) {
            block.invoke()
        }
    }

    fun setBaseAd(adCacheObject: AdCacheObject?) {
        baseAd = adCacheObject
    }

    fun setCache(cache: Boolean): PreloadedAd {
        cacheEnabled = cache
        return this
    }

    fun setPosition(position: Int): PreloadedAd {
        this.position = position
        return this
    }

    fun setContainerView(containerView: ViewGroup?): PreloadedAd {
        this.containerView = containerView
        return this
    }

    fun setPriceInfo(priceInfo: PriceInfo): PreloadedAd {
        this.priceInfo = priceInfo
        return this
    }

    fun setShowPlaceId(showPlaceId: Int): PreloadedAd {
        this.showPlaceId = showPlaceId
        return this
    }

    fun setSubPlatform(subPlatform: String?): PreloadedAd {
        this.subPlatform = subPlatform
        return this
    }

    fun updateTopOnMaxPrice(topOnMaxPriceSupplier: () -> Double): PreloadedAd {
        // The supplier is evaluated only for platforms on the new price logic; otherwise
        // topOnMaxPrice keeps its previous value, 0.0 by default.
        if (BaseAdFactory.isPangleUseNewTopOnPriceLogic(adType)) {
            topOnMaxPrice = topOnMaxPriceSupplier.invoke()
        }
        return this
    }

    fun updateFromConfig(preAdConfig: PreAdConfig): PreloadedAd {
        // Refreshes only the launch flag, range end and request time; placement ids, prices and
        // load state are kept.
        coldLaunch = preAdConfig.coldLaunch
        rangeEnd = preAdConfig.startActionTime
        requestTime = preAdConfig.requestId
        return this
    }

    fun applyCachedPrice(): PreloadedAd {
        // Revenue of 0 or less, including the 0.0 used when no ad object exists, keeps the
        // configured price; for example revenue 2.4 over configPrice 1.0 makes configPrice 2.4.
        if (parallelAdBean.isAdTrans && cacheEnabled.isTrue()) {
            val adPriceTrans = adPrice
            if (adPriceTrans > 0) {
                configPrice = adPriceTrans
            }
        }
        return this
    }

    // Keeps the higher of this ad's top-on max price and the one of the other cached ad.
    fun mergeMaxPrice(cache1: PreloadedAd?, cache2: PreloadedAd?): PreloadedAd {
        if (BaseAdFactory.isPangleUseNewTopOnPriceLogic(adType)) {
            // Reads the other cache: cache2 when this is cache1, otherwise cache1, with 0.0 for
            // null; equals is not overridden here, so this is an identity check. Own 1.2 against
            // other 3.0 becomes 3.0, own 3.0 against 1.2 stays 3.0.
            var onMaxPrice = if (this == cache1) (cache2?.topOnMaxPrice ?: 0.0) else (cache1?.topOnMaxPrice ?: 0.0)
            if (onMaxPrice > topOnMaxPrice) {
                topOnMaxPrice = onMaxPrice
            }
        }
        return this
    }

    fun <T: AdCacheObject> baseAdAs() = baseAd as T

    val hasBaseAd: Boolean get() = baseAd != null

    /**
     * Both loaded, or in the same state: ascending by configPrice, so 1.5 sorts before 2.0; on
     * equal price the later loadedTime sorts first. Otherwise the order comes from the states'
     * priority values.
     */
    override fun compareTo(other: PreloadedAd): Int = if ((loadState.isLoadedState() && other.loadState.isLoadedState()) || loadStatus == other.loadStatus) {
        configPrice.compareTo(other.configPrice)
            .takeIf { it != 0 }
            ?: other.loadState.loadedTime.compareTo(loadState.loadedTime)
    } else {
        // Mixed states fall back to the difference of the enums' priority values, so the smaller
        // priority sorts first.
        loadStatus.priority - other.loadStatus.priority
    }

    fun buildWithTocAction(action: Int): AdStatisticBean.Builder = toEventBuilder().setTocAction(action)

    fun buildWithAction(action: AdAction): AdStatisticBean.Builder = toEventBuilder().setAction(action)

    /**
     * Unlike toEventBuilder, this omits platform, sub-platform, unit id, check position, request
     * time and all prices.
     */
    fun buildLightEvent(action: Int): AdStatisticBean.Builder {
        return AdStatisticBean.Builder(loadPlaceId)
            .setPlaceId(showPlaceId)
            .setCache(cacheEnabled)
            .setTag(adPlatform)
            .setUvTag(adSourceName)
            .setColdLaunch(coldLaunch)
            .setTocAction(action)
    }

    /**
     * Adds the fixed start time and the latest range end to the full event.
     */
    fun buildTimedEvent(action: Int): AdStatisticBean.Builder {
        return toEventBuilder()
            .setTocAction(action)
            .setStartTimes(rangeStart, rangeEnd)
    }

    fun buildTimedActionEvent(action: AdAction): AdStatisticBean.Builder {
        return toEventBuilder()
            .setAction(action)
            .setStartTimes(rangeStart, rangeEnd)
    }

    fun getPreAdConfig(): PreAdConfig = preAdConfig

    val cachedAd: AdCacheObject? get() = baseAd

    /**
     * Hands the view over once: apply returns the current view after clearing the field, so a
     * second call returns null.
     */
    fun takeContainerView(): ViewGroup? = containerView.apply { containerView = null }

    val loadStatus: LoadState get() = loadState.state

    val adUnitId: String get() = remoteAdUnitId ?: localAdUnitId

    val preloadId: Int get() = loadPlaceId

    val loadStateHolder: LoadStateHolder get() = loadState

    private fun isBaseAdReady(): Boolean = baseAd?.isReady() ?: false

    private val adPrice: Double get() = baseAd?.getRevenue() ?: 0.0

    val displayPlaceId: Int get() = showPlaceId

    val startTime: Long get() = rangeStart

    /**
     * The builder copies the mutable fields as they are at call time, so setters only affect
     * events built afterwards; an empty adUnitId is sent as null.
     */
    fun toEventBuilder(): AdStatisticBean.Builder = AdStatisticBean.Builder(loadPlaceId)
        .setPlaceId(showPlaceId)
        .setCache(cacheEnabled)
        .setPlatform(adType)
        .setSubPlatform(subPlatform)
        .setAdUnitId(adUnitId.takeUnless { it == "" })
        .setTag(adPlatform)
        .setUvTag(adSourceName)
        .setColdLaunch(coldLaunch)
        .setCacheCheckPosition(position)
        .setRequestId(requestTime)
        .setPriceInfo(priceInfo)
        .setBiddingPrice(configPrice)
        .setTopOnMaxPrice(topOnMaxPrice)

    override fun toString(): String {
        return "AdConfig(requestId=$requestId, loadPlaceId=$loadPlaceId, showPlaceId=$showPlaceId, configPrice=$configPrice, coldLaunch=$coldLaunch, cache=$cacheEnabled, subPlatform=$subPlatform, localAdUnitId='$localAdUnitId', parallelAdBean=$parallelAdBean, adCacheObject=$baseAd, adState=$loadStatus)"
    }

    /**
     * Inner so the success paths can store the ad in the enclosing object via setBaseAd. Every
     * transition checks its expected source state under the lock and returns whether it changed
     * anything, so when load, timeout and end race, only the first matching call takes effect.
     */
    inner class LoadStateHolder {
        private var listener: (() -> Unit)? = null

        @Volatile
        var state: LoadState = LoadState.NORMAL
            private set

        /**
         * Set only when a load succeeds on either the normal or the timed-out path; otherwise it
         * stays 0.
         */
        var loadedTime = 0L
            private set

        private val lock = Any()

        fun isLoading(): Boolean = synchronized(lock) { state == LoadState.LOADING }
        private val isTimedOut: Boolean get() = synchronized(lock) { state == LoadState.TIMEOUT }
        private val isPendingLoad: Boolean get() = synchronized(lock) { state in listOf(LoadState.NORMAL, LoadState.LOADING, LoadState.TIMEOUT) }

        fun isLoadedState(): Boolean = synchronized(lock) { state in listOf(LoadState.LOADED, LoadState.TIMEOUT_LOADED) }

        /** True while the config may still hold an ad: loaded or not yet finished. */
        fun isCacheSupported(): Boolean = synchronized(lock) { state in listOf(LoadState.LOADED, LoadState.TIMEOUT_LOADED, LoadState.NORMAL, LoadState.LOADING, LoadState.TIMEOUT) }

        fun isEnded(): Boolean = synchronized(lock) { state == LoadState.END }

        fun hasAd(): Boolean = isLoadedState()

        fun isLoadFinished(): Boolean = synchronized(lock) {
            state in listOf(
                LoadState.LOADED, LoadState.LOAD_FAILED,
                LoadState.TIMEOUT_LOADED, LoadState.TIMEOUT_LOAD_FAILED,
                LoadState.END, LoadState.TIMEOUT
            )
        }

        fun tryEnd(): Boolean = synchronized(lock) {
            // END can be reached from NORMAL, LOADING or TIMEOUT; loaded and failed states keep
            // their result.
            if (isPendingLoad) {
                state = LoadState.END
                true
            } else false
        }

        fun markLoadFailed(): Boolean = synchronized(lock) {
            // isLoading locks the same monitor again; JVM monitors are reentrant, so this nested
            // call does not block.
            if (isLoading()) {
                state = LoadState.LOAD_FAILED
                true
            } else false
        }

        fun onLoadSuccess(baseAd: AdCacheObject): Boolean = synchronized(lock) {
            if (isLoading()) {
                state = LoadState.LOADED
                loadedTime = System.currentTimeMillis()
                setBaseAd(baseAd)
                // The listener runs on the caller's thread while the lock is still held.
                listener?.invoke()
                true
            } else false
        }

        /**
         * Only the first call from NORMAL succeeds; two concurrent calls return true and false.
         */
        fun tryStartLoad(): Boolean = synchronized(lock) {
            (state == LoadState.NORMAL).also {
                if (it) state = LoadState.LOADING
            }
        }

        /**
         * A timeout is recorded only before any result; from TIMEOUT a late result goes to
         * markTimeoutLoadFailed or onTimeoutLoaded.
         */
        fun tryTimeout(): Boolean = synchronized(lock) {
            (state == LoadState.NORMAL || state == LoadState.LOADING).also {
                if (it) state = LoadState.TIMEOUT
            }
        }

        fun markTimeoutLoadFailed(): Boolean = synchronized(lock) {
            if (isTimedOut) {
                state = LoadState.TIMEOUT_LOAD_FAILED
                true
            } else false
        }

        fun onTimeoutLoaded(baseAd: AdCacheObject): Boolean = synchronized(lock) {
            if (isTimedOut) {
                state = LoadState.TIMEOUT_LOADED
                loadedTime = System.currentTimeMillis()
                setBaseAd(baseAd)
                listener?.invoke()
                true
            } else false
        }

        /**
         * Replaces any earlier listener; the one set last fires on either success path and never
         * on failure.
         */
        fun onResult(loadSuccessListener: () -> Unit) {
            this.listener = loadSuccessListener
        }

        /**
         * Copies only the state, without the lock or transition checks; loadedTime and the
         * listener stay as they were.
         */
        fun copyStateFrom(other: LoadStateHolder) {
            this.state = other.state
        }
    }
}
