package ads.base

import android.app.Activity
import android.content.Context
import adlistener.AdListener2
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd

/**
 * A banner of one network that a factory of [BaseAdFactory] hands out: loads for a config, then
 * hands its view over through [AdListener2.onAdInfoRelease].
 */
abstract class BannerAdapter : AdCacheObject {
    abstract fun loadBanner(context: Context, config: PreloadedAd, callback: LoadCallback)

    abstract fun showBanner(activity: Activity, callback: AdListener2)
}
