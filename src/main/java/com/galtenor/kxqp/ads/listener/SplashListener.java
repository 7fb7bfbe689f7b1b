/*
 * Callbacks for a splash or interstitial ad's lifecycle, with errors reported as a non-null
 * AdError2.
 */
package com.galtenor.kxqp.ads.listener;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ads.model.AdError2;

public interface SplashListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdDismissed();

    void onAdError(@NonNull AdError2 adError2);
}
