/*
 * Holds an app-open ad loaded ahead of time and shows it once. show acts only while isUsing is
 * true, requires value to be set, and then marks the cache used.
 */
package com.galtenor.kxqp.ads.admob

import android.app.Activity
import com.galtenor.kxqp.ads.base.ConfigAd
import com.galtenor.kxqp.ads.callback.NativeAdListener
import com.galtenor.kxqp.ads.model2.InterstitialAdConfig
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenCachedAd(config: InterstitialAdConfig) : ConfigAd<AppOpenAd>(config) {

    override fun show(activity: Activity, callback: NativeAdListener) {
        if (isUsing) {
            AdMobAppOpenAd.showAdWithCallback(activity, value!!, config, callback)
            markUsed()
        }
    }
}
