package com.galtenor.kxqp.ads.admob

import android.app.Activity
import com.galtenor.kxqp.ads.base.ValueAd
import com.galtenor.kxqp.ads.callback.AppOpenAdListener
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Description: 支持先创建，后加载的模式
 */
class AdMobRewardSlot : ValueAd<RewardedAd>() {
    /**
     * Nothing is shown unless the slot is in use. value!! throws if the slot holds no ad.
     * onAdClosed fires from showRewardedAd when the ad is dismissed.
     */
    override fun showAd(activity: Activity, callback: AppOpenAdListener) {
        if (isUsing) {
            AdMobRewardAd.showRewardedAd(activity, value!!, callback)
            markUsed()
        }
    }
}
