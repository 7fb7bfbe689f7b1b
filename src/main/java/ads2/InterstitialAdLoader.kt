/*
 * On each load, picks a concrete interstitial implementation from config.apiBean.type: type 1 or
 * type 3. It then forwards load and show to that implementation, passing itself as the owner. A
 * missing apiBean or any other type reports failure through the callback, and no delegate is
 * created.
 */
package ads2

import ad.stats.AdConfig
import ad.stats.AdError2
import android.app.Activity
import android.content.Context
import adbase.AdLoader3
import com.galtenor.kxqp.ads.api.Type1InterstitialAd
import com.galtenor.kxqp.ads.api.Type3InterstitialAd
import adcallback.AdLoadCallback
import adcallback.AdShowListener

class InterstitialAdLoader: AdLoader3() {

    /**
     * show throws UninitializedPropertyAccessException if no load has ever reached a supported
     * type.
     */
    private lateinit var mProxyInterstitial: AdLoader3

    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        val bean = config.apiBean
        if (bean == null) {
            callback.onFailed(AdError2.noConfig())
            return
        }
        // Each load replaces the previous delegate. A failed load leaves any earlier delegate in
        // place for show.
        mProxyInterstitial = when(bean.type) {
            1 -> Type1InterstitialAd(this)
            3 -> Type3InterstitialAd(this)
            else -> {
                callback.onFailed(AdError2.unsupportedType())
                return
            }
        }
        mProxyInterstitial.load(context, config, callback)
    }

    override fun show(activity: Activity, callback: AdShowListener) {
        mProxyInterstitial.show(activity, callback)
    }
}
