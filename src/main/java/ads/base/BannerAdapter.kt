package ads.base

import android.content.Context
import adlistener.AdListener2
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd

/**
 * A banner of one network that a factory of [BaseAdFactory] hands out: loads for a config, then
 * hands its view over through [AdListener2.onAdInfoRelease].
 */
abstract class BannerAdapter : AdCacheObject {
    /** The config of the last load. */
    lateinit var config: PreloadedAd
        private set

    fun config(): PreloadedAd = config

    /** The show callback, set once the view is handed over. */
    private var callback: AdListener2? = null

    fun getCallback(): AdListener2? = callback

    fun setCallback(callback: AdListener2?) {
        this.callback = callback
    }

    open fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        this.config = config
        callback.onAdStartLoad()
    }

    abstract fun obtainView(context: Context, callback: AdListener2)

    /** The banner channel's names for [load] and [obtainView]. */
    fun loadBanner(context: Context, config: PreloadedAd, callback: LoadCallback) = load(context, config, callback)

    fun showBanner(context: Context, callback: AdListener2) = obtainView(context, callback)
}
