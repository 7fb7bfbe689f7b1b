/*
 * Offers the AppLovin ad source as one lazily built instance. init sets the mediation provider to
 * max, grants consent, starts the SDK, sets hasInit and then runs the finish callback. The getters
 * return new AppLovin interstitial and native objects, plus the rewarded factory from
 * AppLovinRewarded.
 */
package com.galtenor.kxqp.ads.applovin

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.galtenor.kxqp.ads.base.BaseFactory
import com.galtenor.kxqp.ads.base.InterstitialAd2
import com.galtenor.kxqp.ads.base.NativeAdFactory
import com.galtenor.kxqp.ads.base.RewardAdFactory
import com.galtenor.kxqp.ads.callback.FinishCallback

class AppLovinFactory private constructor() : BaseFactory {

    override var hasInit: Boolean = false

    override fun init(context: Context, finishCallback: FinishCallback?) {
        val sdk: AppLovinSdk = AppLovinSdk.getInstance(context)
        sdk.mediationProvider = "max"

        AppLovinPrivacySettings.setHasUserConsent(true, context)
        AppLovinSdk.initializeSdk(context)
        // hasInit and the callback follow initializeSdk directly, on the calling thread.
        hasInit = true
        finishCallback?.onFinish()
    }

    override fun getSplashAd(): InterstitialAd2 {
        return AppLovinInterstitial()
    }

    override fun getNativeAd(): NativeAdFactory? {
        return AppLovinNative()
    }

    override fun getRewardAd(): RewardAdFactory? {
        return AppLovinRewarded.getRewardedAd()
    }

    companion object {
        private const val TAG = "AppLovinFactory"
        val instance: AppLovinFactory by lazy {
            AppLovinFactory()
        }
    }
}
