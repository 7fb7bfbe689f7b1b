/*
 * A listener for a rewarded ad's lifecycle: request, load, reward and dismissal. It also has three
 * separate error paths, and each one receives a BaseRewardAd.RewardError.
 */
package com.galtenor.kxqp.ads;

public interface RewardAdCallback {
    /**
     * 请求成功
     */
    void onAdLoaded();
    /**
     * 请求中
     */
    void onRequest();
    /**
     * 错误
     */
    void onError(BaseRewardAd.RewardError error);
    /**
     * 异常错误，可能不能再获取广告
     */
    void onWarn(BaseRewardAd.RewardError error);
    /**
     * 奖励错误
     */
    void onRewardError(BaseRewardAd.RewardError error);
    /**
     * 完成奖励
     */
    void onRewarded();
    /**
     * 广告关闭
     */
    void onAdDismiss();
}
