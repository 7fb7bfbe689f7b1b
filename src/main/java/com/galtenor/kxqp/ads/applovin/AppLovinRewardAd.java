/*
 * Wraps an AppLovin incentivized interstitial as a reward ad: init and load both store the context
 * and listener and start a preload, show plays the ad when ready, and AppLovin callbacks become
 * RewardListener events. The inherited started flag marks a preload in flight; it is set before
 * the request and cleared by either load callback, so a second load in that window reports
 * REQUESTING instead of sending another request. Readiness comes from the AppLovin object itself,
 * and when nothing is ready show uses the same flag to pick between REQUESTING and NOT_LOADED.
 * destroy drops the ad object, after which isReady returns false and show does nothing.
 */
package com.galtenor.kxqp.ads.applovin;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.galtenor.kxqp.ads.base.BaseRewardAd;
import com.galtenor.kxqp.ads.base.BaseRewardAd.LoadState;
import com.galtenor.kxqp.ads.listener.RewardListener;

import java.util.Map;

public class AppLovinRewardAd extends BaseRewardAd {
    /**
     * Null before the first preload and again after destroy; isReady and show both treat null as
     * having no ad.
     */
    private AppLovinIncentivizedInterstitial incentivizedAd;

    public void loadRewardAd(Context context) {
        Log.d("AppLovinRewardAd", "loadRewardAd: ");
        if (!getStarted()) {
            setStarted(true);
            // Every new preload creates a new object, replacing any earlier one even if that one
            // was ready to display.
            incentivizedAd = AppLovinIncentivizedInterstitial.create(context);
            incentivizedAd.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    Log.d("AppLovinRewardAd", "adReceived: ");
                    setStarted(false);
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void failedToReceiveAd(int i) {
                    Log.d("AppLovinRewardAd", "failedToReceiveAd: errorCode = " + i);
                    setStarted(false);
                    if (listener != null) {
                        listener.onLoadFailed(LoadState.REQUEST_FAILED);
                    }
                }
            });
            // onLoadStart follows the preload call, so it is reported only when a request was
            // actually sent.
            if (listener != null) {
                listener.onLoadStart();
            }
        } else {
            // A preload is still running, which is reported through the show-failure callback with
            // REQUESTING.
            if (listener != null) {
                listener.onShowFailed(LoadState.REQUESTING);
            }
        }
    }

    /**
     * Pause and resume do nothing in this implementation.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Identical to init: both overwrite the context and listener before loading, so the latest
     * listener receives every later callback, including those of a preload that was started
     * earlier.
     */
    @Override
    public void load(Context context, RewardListener listener) {
        Log.d("AppLovinRewardAd", "preload: ");
        this.context = context;
        this.listener = listener;
        loadRewardAd(this.context);
    }

    @Override
    public void init(Context context, RewardListener listener) {
        Log.d("AppLovinRewardAd", "load: ");
        this.context = context;
        this.listener = listener;
        loadRewardAd(this.context);
    }

    @Override
    public boolean isReady() {
        if (incentivizedAd != null) {
            return incentivizedAd.isAdReadyToDisplay();
        }
        return false;
    }

    /**
     * With no ad object (never loaded, or destroyed) this returns silently, and the listener gets
     * no failure.
     */
    @Override
    public void show() {
        Log.d("AppLovinRewardAd", "show: ");
        if (incentivizedAd != null) {
            if (isReady()) {
                incentivizedAd.show(context, new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                        Log.d("AppLovinRewardAd", "userRewardVerified: ");
                        if (listener != null) {
                            listener.onRewarded();
                        }
                    }

                    // Going over quota is still passed on as rewarded, the same as a verified
                    // reward.
                    @Override
                    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                        Log.d("AppLovinRewardAd", "userOverQuota: ");
                        if (listener != null) {
                            listener.onRewarded();
                        }
                    }

                    // Rejection, failed validation and declining to view all map to REWARD_ERROR,
                    // so the listener cannot tell them apart.
                    @Override
                    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
                        Log.d("AppLovinRewardAd", "userRewardRejected: ");
                        if (listener != null) {
                            listener.onRewardFailed(LoadState.REWARD_ERROR);
                        }
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd ad, int errorCode) {
                        Log.d("AppLovinRewardAd", "validationRequestFailed: errorCode = " + errorCode);
                        if (listener != null) {
                            listener.onRewardFailed(LoadState.REWARD_ERROR);
                        }
                    }

                    @Override
                    public void userDeclinedToViewAd(AppLovinAd ad) {
                        Log.d("AppLovinRewardAd", "userDeclinedToViewAd: ");
                        if (listener != null) {
                            listener.onRewardFailed(LoadState.REWARD_ERROR);
                        }
                    }
                });
            } else {
                // Not ready: REQUESTING while a preload is running, otherwise NOT_LOADED, for
                // example after a failed preload has cleared the flag.
                if (getStarted()) {
                    if (listener != null) {
                        listener.onShowFailed(LoadState.REQUESTING);
                    }
                } else {
                    if (listener != null) {
                        listener.onShowFailed(LoadState.NOT_LOADED);
                    }
                }
            }
        }
    }

    /**
     * Only the ad reference is dropped; the context and listener stay set, and a later load
     * creates a new object.
     */
    @Override
    public void destroy() {
        Log.d("AppLovinRewardAd", "destroy: ");
        incentivizedAd = null;
    }

}
