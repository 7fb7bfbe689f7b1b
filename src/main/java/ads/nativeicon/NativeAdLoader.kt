package ads.nativeicon

import android.app.Activity
import android.content.Context
import ads.base.AdProviderBase
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.PreloadedAd
import com.galtenor.kxqp.ads.api.ApiInterstitialImageIml
import com.galtenor.kxqp.ads.api.ApiInterstitialVideoIml

/**
 * The app's own api ads' full-screen loader that [ApiAdSdk] hands out (createLoader): the
 * config's api bean picks its form, an image (adType 1) or a VAST video (adType 3). The loaded
 * form reports this loader as the loaded ad, and shows through it.
 */
class NativeAdLoader : AdProviderBase() {
    private var impl: AdProviderBase? = null

    override fun isReady(): Boolean = impl?.isReady() ?: false

    override fun getRevenue(): Double = config.apiBean?.price ?: 0.0

    override fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.load(context, config, callback)
        val loader = if (config.apiBean?.adType == 3) ApiInterstitialVideoIml(this) else ApiInterstitialImageIml(this)
        impl = loader
        // The start of the load was reported above.
        loader.load(context, config, object : LoadCallback by callback {
            override fun onAdStartLoad() {}
        })
    }

    override fun show(activity: Activity, callback: AdShowCallback) {
        impl?.show(activity, callback) ?: callback.onAdShowError(AdError2.notLoaded())
    }
}
