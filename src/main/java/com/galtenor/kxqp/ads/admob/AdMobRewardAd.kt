/*
 * Loads AdMob rewarded ads into slots and shows them. loadRewardAd returns an AdMobRewardSlot at
 * once and fills it when the asynchronous load callback fires, reporting success or failure to the
 * optional AppOpenAdListener. showRewardedAd later plays the ad and turns its dismissal into a
 * closed event plus either a rewarded or a show-failed event, depending on whether the reward
 * listener ran.
 */
package com.galtenor.kxqp.ads.admob

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.app.base.core.draggrid.AdIdProvider
import com.galtenor.kxqp.ads.admob.mediation.AdMobSdkHelper
import com.galtenor.kxqp.ads.base.RewardAdFactory
import com.galtenor.kxqp.ads.base.ValueAd
import com.galtenor.kxqp.ads.callback.AppOpenAdListener
import com.galtenor.kxqp.ads.model2.AdRequestStatus
import com.galtenor.kxqp.ads.model2.NativeAdSettings
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardAd : RewardAdFactory() {

    /**
     * Returns the slot from loadRewardAd right away, so callers get a ValueAd whose value stays
     * empty until the load succeeds.
     */
    override fun createAd(
        context: Context,
        adConfig: NativeAdSettings,
        callback: AppOpenAdListener?
    ): ValueAd<*> {
        return loadRewardAd(context, adConfig, callback)
    }

    fun loadRewardAd(
        context: Context,
        adConfig: NativeAdSettings,
        callback: AppOpenAdListener?
    ): AdMobRewardSlot {
        // TextUtils.isEmpty treats null and "" alike, so a config whose adUnitId is null or ""
        // falls back to the reward unit id from AdIdProvider; any non-empty id is used as given.
        val adUnitId = if (!TextUtils.isEmpty(adConfig.adUnitId)) adConfig.adUnitId else defaultAdUnitId(context)
        LogUtil.debug(TAG, "cache: adUnitId = $adUnitId")
        val rewardSlot = AdMobRewardSlot()
        RewardedAd.load(
            context,
            adUnitId,
            AdMobSdkHelper.createBasicRequest(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    super.onAdLoaded(rewardedAd)
                    LogUtil.debug(TAG, "onAdLoaded: ")
                    logAdapterResponses(rewardedAd)
                    // The slot holds the ad before the listener hears onAdLoaded.
                    rewardSlot.value = rewardedAd
                    callback?.onAdLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    val code = loadAdError.code
                    val message = loadAdError.message
                    LogUtil.debug(TAG, "onAdFailedToLoad $code, $message")
                    // Unlike the success path, the listener hears of the failure before the slot
                    // is marked failed, and it only gets requestFailed, not the SDK's code or
                    // message.
                    callback?.onAdLoadFailed(AdRequestStatus.requestFailed())
                    rewardSlot.markLoadFailed()
                }
            })
        rewardSlot.startLoading()
        return rewardSlot
    }

    private fun logAdapterResponses(rewardedAd: RewardedAd) {
        // Adapter responses are walked only when LogUtil.DEBUG is set, logging each mediation
        // adapter class tried and its error, if any.
        if (LogUtil.DEBUG) {
            for (adapterResponse in rewardedAd.responseInfo.adapterResponses) {
                LogUtil.debug(TAG, "onAdLoaded: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}")
            }
        }
    }

    companion object AdMobRewardCompanion {
        	private const val TAG = "AdMobReward"

	        /**
	         * The reward flag is set only by the reward listener passed to show. When the ad is
	         * dismissed, onAdClosed always fires, followed by onAdRewarded if a reward was
	         * earned, or onAdShowFailed with rewardError if not.
	         */
	        fun showRewardedAd(
            activity: Activity,
            rewardedAd: RewardedAd,
            callback: AppOpenAdListener?
        ) {
            // Each call gets a fresh flag, which both the reward listener and the dismissal
            // callback capture, so a reward from one show never carries into another.
            var rewarded = false
            rewardedAd.show(activity) {
                rewarded = true
            }
            rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    callback?.onAdClosed()
                    LogUtil.debug(TAG, "onAdDismissedFullScreenContent: rewarded = $rewarded")
                    if (rewarded) {
                        callback?.onAdRewarded()
                    } else {
                        callback?.onAdShowFailed(AdRequestStatus.rewardError())
                    }
                }

                override fun onAdShowedFullScreenContent() {
                }
            }
        }

        	/**
        	 * Supplies the fallback id used when the config has no ad unit id.
        	 */
        	private fun defaultAdUnitId(context: Context): String {
            return AdIdProvider.getRewardAdUnitId()
        }
	        }
}
