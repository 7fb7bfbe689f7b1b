package ads.base

import android.app.Activity
import android.content.Context
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd

/**
 * A full-screen ad of one network (splash, interstitial or rewarded): loads for a config, then
 * shows once.
 */
abstract class BaseAdNetwork : AdCacheObject {
    abstract fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback)

    abstract fun showAd(activity: Activity, callback: AdShowCallback)
}
