package ads.nativeicon

import android.content.Context
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.PreloadedAd
import callback.NativeAdCallback
import com.galtenor.kxqp.ads.api.ApiNativeVideoIml

/**
 * The app's own api ads' native banner loader that [ApiAdSdk] hands out (createNativeLoader): the
 * config's api bean picks its form, an image (adType 1) or a VAST video (adType 3). The loaded
 * form reports this loader as the loaded ad, and shows through it.
 */
class ApiNative : BaseAdLoader() {
    private var impl: BaseAdLoader? = null

    override fun isReady(): Boolean = impl?.isReady() ?: false

    override fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.load(context, config, callback)
        val loader = if (config.apiBean?.adType == 3) ApiNativeVideoIml(this) else ApiNativeImageIml(this)
        impl = loader
        // The start of the load was reported above.
        loader.load(context, config, object : LoadCallback by callback {
            override fun onAdStartLoad() {}
        })
    }

    override fun show(context: Context, callback: NativeAdCallback) {
        impl?.show(context, callback) ?: callback.onAdError(AdError2.notLoaded())
    }
}
