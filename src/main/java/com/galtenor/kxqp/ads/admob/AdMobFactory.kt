/*
 * Supplies the AdMob-backed loaders for each ad format through one lazily created instance. init
 * starts the AdColony helper, MobileAds and AdMobSdkHelper in that order, then sets hasInit and
 * notifies the optional callback. Every getter builds a new loader object on each call, so callers
 * share no loader state through the factory.
 */
package com.galtenor.kxqp.ads.admob

import android.content.Context
import com.galtenor.kxqp.ads.admob.mediation.AdMobSdkHelper
import com.galtenor.kxqp.ads.base.BaseFactory
import com.galtenor.kxqp.ads.base.IconAdFactory
import com.galtenor.kxqp.ads.base.InterstitialAd2
import com.galtenor.kxqp.ads.base.NativeAdFactory
import com.galtenor.kxqp.ads.base.RewardAdFactory
import com.galtenor.kxqp.ads.base.ViewAdFactory
import com.galtenor.kxqp.ads.callback.FinishCallback
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.ads.MobileAds

class AdMobFactory private constructor() : BaseFactory {

    override var hasInit: Boolean = false

    override fun init(context: Context, callback: FinishCallback?) {
        AdMobSdkHelper.initAdColony(context)
        MobileAds.initialize(context)
        AdMobSdkHelper.initSdk(context)
        // hasInit is set only after all three SDK calls return, and the callback fires after that.
        hasInit = true
        callback?.onFinish()
    }

    private fun getDeviceId(context: Context): String? {
        val bytes = CommonUtil.getDeviceMd5(context)
        LogUtil.d(TAG, "getDeviceId: devices = $bytes")
        return bytes
    }

    /**
     * The splash slot is served by the interstitial loader, not by AdMobAppOpenAd.
     */
    override fun getSplashAd(): InterstitialAd2 {
        return AdMobInterstitialLoader()
    }

    override fun getNativeAd(): NativeAdFactory {
        return AdMobNativeAd()
    }

    override fun getRewardAd(): RewardAdFactory {
        return AdMobRewardAd()
    }

    override fun getBannerAd(): ViewAdFactory {
        return AdMobBannerAd()
    }

    override fun getInterRewardAd(): RewardAdFactory {
        return AdMobRewardedInterstitialLoader()
    }

    override fun getIconAd(): IconAdFactory {
        return AdMobNativeIcon()
    }

    override fun getAppOpen(): InterstitialAd2 {
        return AdMobAppOpenAd()
    }

    companion object {
        private const val TAG = "AdMobFactory"
        /**
         * by lazy builds the single instance on first access, and the private constructor blocks
         * any other instances.
         */
        val instance: AdMobFactory by lazy { AdMobFactory() }
    }
}
