/*
 * Callbacks for a rewarded ad's load, show and reward stages; each failure callback receives a
 * BaseRewardAd.LoadState.
 */
package com.galtenor.kxqp.ads.listener;

import com.galtenor.kxqp.ads.base.BaseRewardAd;

public interface RewardListener {
    void onLoadFailed(BaseRewardAd.LoadState state);

    void onLoaded();

    void onShowFailed(BaseRewardAd.LoadState state);

    void onShown();

    void onRewardFailed(BaseRewardAd.LoadState state);

    void onRewarded();

    void onClosed();
}
