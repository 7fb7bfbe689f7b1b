package com.galtenor.kxqp.ads;

/**
 * 开屏广告回调
 *
 */
public interface SplashCallback {

    /**错误回调*/
    void onError(String msg, int code);

    /**广告加载完成*/
    void onAdLoaded();

    /**广告展示*/
    void onAdDisplayed();

    /**广告点击*/
    void onAdClick();

    /**广告关闭*/
    void onAdDismissed();

}
