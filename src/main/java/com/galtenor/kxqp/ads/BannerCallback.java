/*
 * Listener a banner ad uses to report loading, clicks and failures.
 */
package com.galtenor.kxqp.ads;

import com.galtenor.kxqp.ads.model.BannerAd;

/**
 * 横幅条广告回调
 */
public interface BannerCallback {
    void onError(String adInfo, int code);

    void onAdClick();

    void onAdLoaded(BannerAd ad);
}
