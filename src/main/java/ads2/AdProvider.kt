/*
 * A single shared AdFactory whose initialize needs no setup and reports success straight away.
 * Each create call returns a new native, banner or interstitial loader, so no loader state is
 * shared between callers.
 */
package ads2

import android.content.Context
import adbase.AdFactory
import adbase.AdLoader3
import adbase.BaseAdLoader

class AdProvider private constructor(): AdFactory() {

    companion object {
        /**
         * lazy defaults to synchronized initialization, so concurrent first calls to getInstance
         * still create only one AdProvider.
         */
        private val instanceHolder = lazy { createInstance() }

        private fun createInstance(): AdProvider {
            return AdProvider()
        }

        fun getInstance(): AdProvider {
            return instanceHolder.value
        }
    }

    override fun initialize(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        // failedCallback is never invoked.
        successCallback.invoke()
    }

    override fun createNativeLoader(): BaseAdLoader {
        return NativeAdLoader()
    }

    override fun createBannerLoader(): BaseAdLoader {
        return BannerAdLoader()
    }

    override fun createInterstitialLoader(): AdLoader3 {
        return InterstitialAdLoader()
    }
}
