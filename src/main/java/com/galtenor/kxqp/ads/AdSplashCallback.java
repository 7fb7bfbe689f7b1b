/*
 * Splash ad callback: extends AdCallback with one added event for when the ad is dismissed.
 */
package com.galtenor.kxqp.ads;

import com.galtenor.kxqp.ads.splash.AdCallback;

public interface AdSplashCallback extends AdCallback {
    void onAdDismissed();
}
