package com.galtenor.kxqp.ads;

/**
 * Adds onAdDismissed to the AdCallback events for splash ads.
 */
public interface AdSplashCallback extends AdCallback {
    void onAdDismissed();
}
