package ad.cache

import android.app.Activity
import android.content.Context
import ad.event.AdEvent
import ads.base.AdChannel
import ads.base.AdProviderBase
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import android.os.Handler
import android.os.Looper
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.NetworkHelper
import app.meldara.VipPrefs
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The splash and interstitial channel: places 1 (main screen), 2 (app launch), 3 (shortcut),
 * 8 and 13 (home: the ad shown when the app comes back to the foreground). Full-screen ads load
 * in a parallel batch (AdManagerP) or come from the cache pool; VIP users and the first-day
 * shield get none.
 */
object AdManagerOfSplash : AdChannel<AdProviderBase, AdShowCallback>() {
    private const val TAG = "AdManagerOfSplash"
    override val channelName: String get() = TAG

    /**
     * Place of the ad shown when an activity that allows it comes back to the foreground: the home
     * interstitial ("splash"/"home"), whose unit is the networks' resume unit.
     */
    private const val RESUME_PLACE = 13

    private val lastShowTime = ConcurrentHashMap<Int, Long>()

    /** Raised when the app goes to the background (the process stops); the next resume check takes it. */
    private val cameBack = AtomicBoolean(false)

    init {
        DataStore.startedState.addListener { started -> if (!started) cameBack.set(true) }
    }

    private fun runOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun isAdFree(context: Context): Boolean = VipPrefs.isVip(context)

    /**
     * True when the place is held back for this launch: switched off by the server, or another
     * full-screen ad is on screen.
     */
    fun isPlaceHeldBack(context: Context, placeId: Int): Boolean {
        return AdManager.isDisabledPlace(context, placeId) || DataStore.adActivityShowing().value
    }

    /** The gates of a splash: no VIP, no new-user shield, a network, and the place's interval spent. */
    fun checkSplashPlace(context: Context, placeId: Int): Boolean {
        if (isAdFree(context) || AdManager.isAdBlocked(context, placeId)) return false
        if (!NetworkHelper.isNetworkAvailable()) return false
        val last = lastShowTime[placeId] ?: 0L
        val interval = TimeUnit.SECONDS.toMillis(AdManager.getIntervalSeconds(context, placeId))
        return last == 0L || Math.abs(System.currentTimeMillis() - last) >= interval
    }

    /** Shows the launch splash of [placeId]; [onDone] runs once when it closes or fails. */
    fun showSplashOnResume(activity: Activity, placeId: Int, onDone: () -> Unit) {
        show(activity, placeId, onClose = onDone, onFailed = onDone)
    }

    /**
     * The resume ad, checked on every resume of the base screens and once by ActivityTracker:
     * only the first check after the app has come back from the background goes on (a launch has
     * the home's splash instead). Screens in immersive mode, the base screens' default, take it;
     * the place's interval keeps it to one in a while.
     */
    fun checkResumeAd(activity: Activity, immersive: Boolean = true) {
        if (!immersive || !cameBack.getAndSet(false) || !checkSplashPlace(activity, RESUME_PLACE)) return
        show(activity, RESUME_PLACE, onClose = {}, onFailed = {})
    }

    /** The main screen's splash (place 1). */
    fun show(context: Context, onClose: () -> Unit, onFailed: () -> Unit) {
        show(context, 1, onClose, onFailed)
    }

    /**
     * Shows a full-screen ad of [placeId]: a cached one when the pool holds one, else the winner
     * of a parallel batch. [onFailed] runs when the gates refuse or no ad comes.
     */
    fun show(context: Context, placeId: Int, onClose: () -> Unit, onFailed: () -> Unit) {
        val activity = context as? Activity
        if (activity == null || !checkSplashPlace(context, placeId)) {
            onFailed()
            return
        }
        val preAdConfig = PreAdConfig(placeId).markStartTime()
        preAdConfig.report(context, AdEvent.SHOW_CHANCE)
        val cached = CachePoolUtil.fetchAd(context, preAdConfig, 1)
        if (cached != null) {
            showLoaded(activity, cached, onClose, onFailed)
            return
        }
        show(context, preAdConfig) { config ->
            if (config != null && config.hasBaseAd && config.loadStateHolder.hasAd()) {
                showLoaded(activity, config, onClose, onFailed)
            } else {
                runOnMain { onFailed() }
            }
        }
    }

    private fun showLoaded(activity: Activity, config: PreloadedAd, onClose: () -> Unit, onFailed: () -> Unit) = runOnMain {
        // One full-screen ad at a time (the flag that isPlaceHeldBack reads): an ad that is
        // ready while another is on screen, such as the home's splash beside its resume ad, is not shown.
        if (DataStore.adActivityShowing().value) {
            onFailed()
            return@runOnMain
        }
        DataStore.adActivityShowing().value = true
        launchShow(activity, config, object : AdShowCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                lastShowTime[config.showPlaceId] = System.currentTimeMillis()
            }

            override fun onAdDismissed() {
                DataStore.adActivityShowing().value = false
                runOnMain { onClose() }
            }

            override fun onAdShowError(adError: AdError2) {
                DataStore.adActivityShowing().value = false
                runOnMain { onFailed() }
            }
        })
    }

    override fun preloadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        loadNetworkAd(context, config.adType, config, callback)
    }

    /** The app's own api ad. */
    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        loadNetworkAd(context, AdFactoryResolver.API_AD_TYPE, config, callback)
    }

    private fun loadNetworkAd(context: Context, adType: Int, config: PreloadedAd, callback: LoadCallback) {
        val factory = AdFactoryResolver.getFactoryByType(adType)
        val network = factory?.createLoader()
        when {
            factory == null -> callback.onAdFailedToLoad(AdError2.factoryNotFound())
            network == null -> callback.onAdFailedToLoad(AdError2.adTypeNotSupported())
            else -> AdFactoryResolver.initFactory(context, factory) {
                config.runIfIdle { network.load(context, config, callback) }
            }
        }
    }

    override fun showRewardAd(activity: Activity, config: PreloadedAd, callback: AdShowCallback) {
        showInterstitial(activity, config, callback)
    }

    override fun showInterstitial(activity: Activity, config: PreloadedAd, callback: AdShowCallback) {
        AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.START_SHOW).build())
        config.baseAdAs<AdProviderBase>().show(activity, object : AdShowCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                config.setSubPlatform(adShowInfo.subPlatform)
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.SHOW_SUCCESS).build())
                callback.onAdShow(adShowInfo)
            }

            override fun onAdPaid(adPaidInfo: AdRevenue) {
                AdStatisticTracker.track(
                    activity, config.buildWithAction(AdEvent.AD_PAID).setValue(adPaidInfo.revenue).build()
                )
                callback.onAdPaid(adPaidInfo)
            }

            override fun onAdClick() {
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.CLICK).build())
                callback.onAdClick()
            }

            override fun onAdDismissed() {
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.AD_CLOSE).build())
                callback.onAdDismissed()
            }

            override fun onAdShowError(adError: AdError2) {
                callback.onAdShowError(adError)
            }
        })
    }
}
