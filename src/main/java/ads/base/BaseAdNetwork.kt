package ads.base

import android.app.Activity
import android.content.Context
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd

/**
 * A rewarded ad of one network, which a factory hands out through createRewardAd: loads for a
 * config, then shows once.
 */
abstract class BaseAdNetwork : AdCacheObject {
    /** The config of the last load. */
    lateinit var adConfig: PreloadedAd
        private set

    open fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        adConfig = config
        callback.onAdStartLoad()
    }

    abstract fun showAd(activity: Activity, callback: AdShowCallback)
}
