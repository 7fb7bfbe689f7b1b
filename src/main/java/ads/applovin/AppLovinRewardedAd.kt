package ads.applovin

import android.app.Activity
import android.content.Context
import ad.cache.MoneyUtil
import ads.AdUnitIds
import ads.base.BaseAdNetwork
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * AppLovin MAX's rewarded ad that [AppLovinInitializer] hands out (createRewardAd), for the reward
 * place. Loads for a config, then shows once; the reward is granted when MAX reports the user
 * earned it before the ad closed.
 */
class AppLovinRewardedAd : BaseAdNetwork() {
    private var rewardedAd: MaxRewardedAd? = null
    private var showCallback: AdShowCallback? = null
    private var rewarded = false

    override fun isReady(): Boolean = rewardedAd?.isReady ?: false

    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.loadAd(context, config, callback)
        val tag = "AppLovinReward_${config.displayPlaceId}"
        val ad = MaxRewardedAd.getInstance(AdUnitIds.getPlaceCode(config.showPlaceId))
        ad.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                logger.d(tag) { "onAdLoaded" }
                callback.onLoaded(AdInfo(this@AppLovinRewardedAd, ad.networkName, MoneyUtil.toMicros(ad.revenue)))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                logger.d(tag) { "onAdLoadFailed: error = $error" }
                callback.onLoadFailed(AdError2(error.code, error.message))
            }

            override fun onAdDisplayed(ad: MaxAd) {
                showCallback?.onAdShow(AdShowInfo(ad.networkName))
            }

            override fun onAdHidden(ad: MaxAd) {
                showCallback?.onAdDismissed()
                if (rewarded) showCallback?.onRewarded() else showCallback?.onRewardFailed(AdError2.notRewarded())
            }

            override fun onAdClicked(ad: MaxAd) {
                showCallback?.onAdClick()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                showCallback?.onShowFailed(AdError2(error.code, error.message))
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                rewarded = true
            }
        })
        ad.setRevenueListener { paid ->
            val revenue = MoneyUtil.toMicros(paid.revenue)
            showCallback?.onAdPaid(AdRevenue(revenue))
            AdRevenueTracker.instance.trackImpression(context, paid, revenue)
        }
        rewardedAd = ad
        ad.loadAd()
    }

    override fun showAd(activity: Activity, callback: AdShowCallback) {
        val ad = rewardedAd
        if (ad == null || !ad.isReady) {
            callback.onShowFailed(AdError2.notLoaded())
            return
        }
        showCallback = callback
        rewarded = false
        ad.showAd(adConfig.adUnitId, activity)
    }
}
