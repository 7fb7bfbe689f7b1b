/*
 * Chooses a native ad implementation on each load from config.apiBean.type, supporting types 1 and
 * 3. It delegates both load and show to that implementation, and reports failure through the
 * callback when the bean is missing or the type is unknown.
 */
package ads2

import ad.stats.AdConfig
import ad.stats.AdError2
import android.content.Context
import adbase.BaseAdLoader
import com.galtenor.kxqp.ads.api.Type3NativeAd
import adcallback.AdDisplayCallback
import adcallback.AdLoadCallback

class NativeAdLoader: BaseAdLoader() {

    /**
     * Stays uninitialized until a load succeeds in picking a type, so calling show before that
     * throws.
     */
    private lateinit var mProxyNative: BaseAdLoader

    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        val bean = config.apiBean
        if (bean == null) {
            callback.onFailed(AdError2.noConfig())
            return
        }
        mProxyNative = when(bean.type) {
            1 -> Type1NativeAd(this)
            3 -> Type3NativeAd(this)
            else -> {
                callback.onFailed(AdError2.unsupportedType())
                return
            }
        }
        mProxyNative.load(context, config, callback)
    }

    override fun show(context: Context, callback: AdDisplayCallback) {
        mProxyNative.show(context, callback)
    }
}
