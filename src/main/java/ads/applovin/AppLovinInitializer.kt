/*
 * Singleton ad factory for AppLovin that returns a new interstitial, rewarded or native object on
 * each call and starts SDK setup through AppLovinInitializer2, turning its success flag into
 * exactly one of the two callbacks.
 */
package ads.applovin

import android.content.Context
import ads.base.AdProviderBase
import ads.base.BaseAdFactory
import ads.base.BaseAdLoader
import ads.base.BaseAdNetwork

class AppLovinInitializer private constructor() : BaseAdFactory() {

    companion object {
        /**
         * lazy builds the single instance on the first get call and returns the same one
         * afterwards.
         */
        private val instance: Lazy<AppLovinInitializer> = lazy { AppLovinInitializer() }

        fun get(): AppLovinInitializer {
            return instance.value
        }
    }

    override fun createLoader(): AdProviderBase = InterstitialAdProvider()

    override fun createRewardAd(): BaseAdNetwork = AppLovinRewardedAd()

    override fun createNativeLoader(): BaseAdLoader = NativeAdProvider()

    override fun startInit(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        logger.d { "init: " }
        AppLovinInitializer2.whenInitialized(context) { success ->
            logger.d { "init: success = $success" }
            if (success) {
                successCallback.invoke()
            } else {
                failedCallback.invoke()
            }
        }
    }
}
