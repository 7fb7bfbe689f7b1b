/*
 * Supplies AdMob-backed loaders through the AdFactory contract and starts the AdMob SDK. Each
 * create method builds a new loader on every call. The single provider is reached through the
 * lazily built instance.
 */
package ads.admob

import android.content.Context
import loader.AdFactory
import loader.AdLoader2
import loader.AdLoader3
import loader.AdRewardProvider
import loader.BaseAdLoader
import com.google.android.gms.ads.MobileAds
import request.AdRequestFactory

class AdMobProvider private constructor() : AdFactory() {

    override fun createNativeFactory(): AdLoader3 {
        return AdMobAppOpen()
    }

    override fun createBannerFactory(): AdLoader2 {
        return AdMobBanner()
    }

    override fun createInterstitialFactory(): BaseAdLoader {
        return NativeAdLoader()
    }

    override fun createAppOpenFactory(): BaseAdLoader {
        return NativeIconAdLoader()
    }

    override fun createRewardedFactory(): AdRewardProvider {
        return AdMobRewarded()
    }

    override fun createSplashFactory(): AdLoader3 {
        return AdMobInterstitial()
    }

    /**
     * Runs AdRequestFactory.init, MobileAds.initialize and AdRequestFactory.preload in that order,
     * then calls successCallback on the same thread as soon as they return.
     */
    override fun initialize(context: Context, successCallback: () -> Unit, failedCallback: () -> Unit) {
        AdRequestFactory.init(context)
        MobileAds.initialize(context)
        AdRequestFactory.preload(context)
        successCallback.invoke()
    }

    companion object {
        /**
         * The private constructor plus lazy make this the only instance, created on first access.
         */
        val instance by lazy { AdMobProvider() }
    }
}
