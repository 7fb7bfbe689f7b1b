package ads.base

import android.app.Activity
import android.content.Context
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd

/**
 * Base of a network's interstitial ad adapter that a factory of [BaseAdFactory] hands out through
 * createLoader: the splash channel's full-screen ad (places 1, 2, 3, 8, 13, 14). Loads for a
 * config, then shows once.
 */
abstract class AdProviderBase : AdCacheObject {
    /** The config of the last load. */
    lateinit var config: PreloadedAd
        private set

    fun config(): PreloadedAd = config

    open fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        this.config = config
        callback.onAdStartLoad()
    }

    abstract fun show(activity: Activity, callback: AdShowCallback)
}
