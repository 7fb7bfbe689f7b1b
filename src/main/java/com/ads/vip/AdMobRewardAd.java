/*
 * Loads and shows a single rewarded ad from the Google Mobile Ads SDK and reports each step to a
 * RewardListener. init and load both store the context and listener and call loadRewardAd, which
 * uses the inherited started flag so that only one request runs at a time. The loaded ad stays in
 * rewardedAd until its full-screen content is dismissed. show needs a prior successful load and
 * casts the stored context to Activity; onRewarded comes after onClosed, and only when the user
 * earned the reward during that showing.
 */
package com.ads.vip;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import ads.manager.AdMobManager;
import com.galtenor.kxqp.ads.base.BaseRewardAd;
import com.galtenor.kxqp.ads.listener.RewardListener;
import com.galtenor.kxqp.util.LogUtil;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * admob 激励广告
 */
public class AdMobRewardAd extends BaseRewardAd {
    private static final String TAG = "AdMobRewardAd";

    /**
     * google admob 广告ID
     */
    private final String adUnitId = AdUnitIds.adUnitIdSecond;
    /**
     * Non-null from a successful load until that ad's showing is dismissed; isReady depends only
     * on this field.
     */
    private RewardedAd rewardedAd;

    /**
     * Cleared at each show and set by the reward callback, so a reward from an earlier showing
     * never carries over.
     */
    private boolean rewardEarned;

    @Override
    public void init(Context context, RewardListener listener) {
        LogUtil.d(TAG, "preload: ");
        this.context = context;
        this.listener = listener;
        loadRewardAd(context);
    }

    @Override
    public void load(Context context, RewardListener listener) {
        LogUtil.d(TAG, "load: ");
        this.context = context;
        this.listener = listener;
        loadRewardAd(context);
    }

    public void loadRewardAd(Context context) {
        LogUtil.d(TAG, "loadRewardAd: ");

        // While a request is in flight, another call reports REQUESTING and returns instead of
        // starting a second request.
        if (getStarted()) {
            if (listener != null) {
                listener.onLoadFailed(LoadState.REQUESTING);
            }
            return;
        }
        setStarted(true);

        RewardedAd.load(context, adUnitId, AdMobManager.INSTANCE.createAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardAd) {
                super.onAdLoaded(rewardAd);
                LogUtil.d(TAG, "onAdLoaded: ");
                // The flag is cleared in both callbacks so that the next loadRewardAd call can
                // proceed.
                setStarted(false);
                rewardedAd = rewardAd;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogUtil.d(TAG, "onAdFailedToLoad "  + loadAdError.getCode() + ", " + loadAdError.getMessage());
                setStarted(false);
                if (listener != null) {
                    listener.onLoadFailed(LoadState.REQUEST_FAILED);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    public void show() {
        LogUtil.d(TAG, "show: ");
        if (isReady()) {
            rewardEarned = false;
            // The stored context must be an Activity, as passed to init or load, otherwise this
            // cast throws ClassCastException.
            rewardedAd.show((Activity) context, this::onUserEarnedReward);

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad on dismissal makes isReady false, so a new load is needed
                    // before the next show.
                    rewardedAd = null;
                    if (listener != null) {
                        listener.onClosed();
                        if (rewardEarned) {
                            listener.onRewarded();
                        }
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
        } else {
            // Tells a load still in progress (REQUESTING) apart from no load or a failed one
            // (NOT_LOADED).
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

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    private void onUserEarnedReward(RewardItem rewardItem) {
        rewardEarned = true;
    }

    @Override
    public void destroy() {
        LogUtil.d(TAG, "destroy: ");
    }
}
