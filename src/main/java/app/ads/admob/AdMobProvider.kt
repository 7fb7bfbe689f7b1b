/*
 * A lazily created singleton factory that supplies an AdMob implementation for each ad format and
 * initializes the SDK. startInit runs AdMobManager.prepareInit, MobileAds.initialize and
 * finishInit in that order, then calls successCallback immediately without waiting for an SDK
 * completion listener.
 */
package app.ads.admob

import android.content.Context
import ads.base.AdProviderBase
import ads.base.BannerAdapter
import ads.base.BaseAdFactory
import ads.base.BaseAdLoader
import ads.base.BaseAdNetwork
import ads.manager.AdMobManager
import com.google.android.gms.ads.MobileAds

/**
 * AdMob 广告提供商，懒加载单例。
 */
class AdMobProvider private constructor() : BaseAdFactory() {

    companion object {
        // 用 LazyThreadSafetyMode.SYNCHRONIZED 默认模式，多线程并发首调安全
        val instance: AdMobProvider by lazy { AdMobProvider() }
    }

    /**
     * Each factory call creates a new instance, so no loaded ad state is shared between callers.
     */
    override fun createLoader(): AdProviderBase = AdMobInterstitial()
    override fun createRewardAd(): BaseAdNetwork = AdMobReward()
    override fun createBannerAdapter(): BannerAdapter = AdMobBanner()
    override fun createNativeLoader(): BaseAdLoader = AdMobNativeLoader()
    override fun createNativeIconLoader(): BaseAdLoader = AdMobNativeIconLoader()

    override fun startInit(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
    ) {
        AdMobManager.prepareInit(context)
        MobileAds.initialize(context)
        AdMobManager.finishInit(context)

        successCallback()
    }
}
