/*
 * Extends the splash callback with one added event for when the ad is opened.
 */
package com.galtenor.kxqp.ads;

public interface AddFinishSplashCallback extends AdSplashCallback {
    void onAdOpened();
}
