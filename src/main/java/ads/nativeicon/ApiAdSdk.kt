/*
 * A lazily created singleton factory that hands out the API ad loaders: ApiNative for native ads,
 * ApiNativeIcon for native icons and NativeAdLoader as the general provider.
 */
package ads.nativeicon

import ads.base.AdProviderBase
import ads.base.BaseAdFactory
import ads.base.BaseAdLoader
import android.content.Context

class ApiAdSdk private constructor() : BaseAdFactory() {

    companion object {
        val instance: ApiAdSdk by lazy { ApiAdSdk() }
    }

    override fun createNativeLoader(): BaseAdLoader? {
        return ApiNative()
    }

    override fun createNativeIconLoader(): BaseAdLoader? {
        return ApiNativeIcon()
    }

    override fun createLoader(): AdProviderBase {
        return NativeAdLoader()
    }

    override fun startInit(
        context: Context, successCallback: () -> kotlin.Unit, failedCallback: () -> kotlin.Unit
    ) {
        // Init needs no setup here, so it reports success at once and failedCallback is never
        // called.
        successCallback.invoke()
    }

}
