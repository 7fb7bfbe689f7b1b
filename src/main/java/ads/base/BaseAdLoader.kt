package ads.base

import android.app.Activity
import android.content.Context
import ads.listener.LoadCallback
import app.ads.model.PreloadedAd
import callback.NativeAdCallback

/**
 * A native ad of one network (native banner or native icon) that a factory of [BaseAdFactory]
 * hands out: loads for a config, then shows through the native callback.
 */
abstract class BaseAdLoader : AdCacheObject {
    abstract fun load(context: Context, config: PreloadedAd, callback: LoadCallback)

    abstract fun show(activity: Activity, callback: NativeAdCallback)
}
