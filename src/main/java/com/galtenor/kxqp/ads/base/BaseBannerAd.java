/*
 * Base for banner ads: setup stores the activity and listener in protected fields for subclasses,
 * and does not keep the config argument.
 */
package com.galtenor.kxqp.ads.base;

import android.app.Activity;

import com.galtenor.kxqp.ads.listener.InterstitialListener;
import com.galtenor.kxqp.ads.model.AdConfig;

public abstract class BaseBannerAd {

    protected Activity activity;

    protected InterstitialListener listener;


    public void setup(Activity activity, AdConfig config, InterstitialListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
