/*
 * Base class for one ad network channel: show() hands a placement config to a new AdManagerP built
 * around this channel, while subclasses supply the network-specific load and show steps.
 * showWithConfig picks the load method and launchShow picks the show method from the config's ad
 * kind. The busy flag is handed to subclasses only through getBusy().
 */
package ads.base

import android.app.Activity
import android.content.Context
import ad.cache.AdManagerP
import app.util.text.launchMain
import ads.listener.AdEventListener
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import java.util.concurrent.atomic.AtomicBoolean

abstract class AdChannel<A : AdCacheObject, S : AdEventListener> {

    private var busy = AtomicBoolean(false)

    protected abstract val channelName: String

    protected fun getBusy(): AtomicBoolean {
        return busy
    }

    /**
     * A new dispatcher is built on each call, so no dispatcher state carries over from one show()
     * to the next.
     */
    fun createDispatcher(): AdManagerP<A, S> {
        return AdManagerP(this)
    }

    fun show(context: Context, preAdConfig: PreAdConfig, onNext: (PreloadedAd?) -> Unit) {
        createDispatcher().dispatch(context, preAdConfig, onNext)
    }

    abstract fun preloadAd(context: Context, config: PreloadedAd, callback: LoadCallback)

    abstract fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback)

    fun showWithConfig(context: Context, config: PreloadedAd, callback: LoadCallback) {
        // Debug text only, never logged
        "${channelName}_${config.displayPlaceId}"

        // isBidAd is checked first, so a config flagged as both bid and interstitial goes to
        // preloadAd; a config that is neither fails at once without any network call.
        when {
            config.isBidAd -> preloadAd(context, config, callback)
            config.isInterstitial -> loadAd(context, config, callback)
            else -> callback.onAdFailedToLoad(AdError2.noShowableAd())
        }
    }

    protected fun launchShow(activity: Activity, config: PreloadedAd, callback: S) {
        "${channelName}_${config.displayPlaceId}"
        // Runs on the main thread, where the networks show their ads and the callbacks place views.
        // A config without a base ad fails before its type is checked.
        launchMain {
            when {
                !config.hasBaseAd -> callback.onAdShowError(AdError2.noShowableAd())
                // The same order as in showWithConfig, so a config is shown by the same kind of
                // path it was loaded by.
                config.isBidAd -> showRewardAd(activity, config, callback)
                config.isInterstitial -> showInterstitial(activity, config, callback)
                else -> callback.onAdShowError(AdError2.notBidOrInterstitial())
            }
        }
    }

    /**
     * Show incentive video ads
     */
    abstract fun showRewardAd(activity: Activity, config: PreloadedAd, callback: S)

    /**
     * Display interstitial ad
     */
    abstract fun showInterstitial(activity: Activity, config: PreloadedAd, callback: S)

}
