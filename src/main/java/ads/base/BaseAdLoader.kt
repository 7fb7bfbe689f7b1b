package ads.base

import android.content.Context
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd
import callback.NativeAdCallback

/**
 * A native ad of one network (native banner or native icon) that a factory of [BaseAdFactory]
 * hands out: loads for a config, then shows through the native callback.
 */
abstract class BaseAdLoader : AdCacheObject {
    private lateinit var config: PreloadedAd

    /** The show callback, attached when the ad is handed over. */
    var listener: NativeAdCallback? = null
        private set

    fun adConfig(): PreloadedAd = config

    fun attachCallback(callback: NativeAdCallback) {
        listener = callback
    }

    open fun loadAd(context: Context, adInfo: PreloadedAd, cb: LoadCallback) {
        config = adInfo
        cb.onAdStartLoad()
    }

    open fun fetchAd(context: Context, cb: NativeAdCallback) {}

    /** The channels' names for [loadAd] and [fetchAd]. */
    open fun load(context: Context, config: PreloadedAd, callback: LoadCallback) = loadAd(context, config, callback)

    open fun show(context: Context, callback: NativeAdCallback) = fetchAd(context, callback)
}
