package com.galtenor.kxqp.ads.listener;

import com.galtenor.kxqp.ads.base.BaseRewardAd;

/**
 * Each failure callback receives one of the BaseRewardAd.LoadState constants describing the cause.
 */
public interface RewardListener {
    void onLoadFailed(BaseRewardAd.LoadState adError2);

    void onLoaded();

    void onShowFailed(BaseRewardAd.LoadState adError2);

    void onShown();

    void onRewardFailed(BaseRewardAd.LoadState adError2);

    void onRewarded();

    void onClosed();
}
