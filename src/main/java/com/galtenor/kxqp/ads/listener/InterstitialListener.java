/*
 * Callbacks used by BaseBannerAd for load success, an AdError2 failure, and completion with an
 * AdNativeView.
 */
package com.galtenor.kxqp.ads.listener;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.model.AdNativeView;

public interface InterstitialListener {

    void onLoaded();

    void onError(@NonNull AdError2 adError2);

    void onComplete(AdNativeView adNativeView);
}
