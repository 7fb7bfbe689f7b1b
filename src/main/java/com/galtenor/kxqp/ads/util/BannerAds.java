/*
 * Loads native banner ads into a NativeBanner, with one request for each slot from 1 to the
 * banner's totalAdCount, and throttles reloads with a stored timestamp. Each slot picks an ad
 * factory from an adSwitcher config key built from its position and attempt number. A failed load
 * retries with the next key, for up to three attempts in all. The first ad to complete replaces
 * the banner content, and later ones are appended.
 */
package com.galtenor.kxqp.ads.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ads.base.BaseBannerAd;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.listener.InterstitialListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.model.AdNativeView;
import com.galtenor.kxqp.ads.view.NativeBanner;
import com.galtenor.kxqp.util.DialogUtils;

import java.util.concurrent.TimeUnit;

/**
 * 控制获取Banner的规则
 */
public class BannerAds {

    public static void loadBanners(Activity activity, NativeBanner banner) {
        if (DialogUtils.isActivityInvalid(activity)) {
            return;
        }

        if (SplashAdManager.isAdBlocked(activity)) {
            return;
        }

        if (banner.totalAdCount <= 0) {
            return;
        }

        // This is a one-element array because the anonymous listeners need an effectively final
        // holder. It is shared by all slots, so whichever ad completes first calls setAd, in
        // completion order rather than slot order.
        final boolean[] firstFlag = {true};
        for (int i = 1; i <= banner.totalAdCount; i++) {
            loadBannerWithRetry(activity, i, 0, new InterstitialListener() {
                @Override
                public void onComplete(AdNativeView adview) {
                    if (DialogUtils.isActivityInvalid(activity)) {
                        return;
                    }

                    if (firstFlag[0]) {
                        firstFlag[0] = false;
                        banner.setAd(adview);
                    } else {
                        banner.appendAd(adview);
                    }
                }

                @Override
                public void onLoaded() {

                }

                @Override
                public void onError(@NonNull AdError2 error) {

                }
            });
        }

        // The time is stamped as soon as the requests are issued, not when they succeed, so
        // refreshBanners measures from the last attempt.
        AdPrefs.adSwitcherTimePrefs.edit().putLong("banner_last_time", System.currentTimeMillis()).apply();
    }

    private static void loadBannerWithRetry(Activity activity, int position, int retry, InterstitialListener listener) {
        if (DialogUtils.isActivityInvalid(activity)) {
            return;
        }

        BaseFactory baseFactory = getBannerFactory(activity, position, retry);
        if (baseFactory == null) {
            return;
        }

        BaseBannerAd bannerAd = baseFactory.getBannerAd();
        if (bannerAd == null) {
            return;
        }

        bannerAd.setup(activity, new AdConfig.Builder().build(), new InterstitialListener() {
            @Override
            public void onComplete(AdNativeView adview) {
                if (listener != null) {
                    listener.onComplete(adview);
                }
            }

            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(@NonNull AdError2 error) {
                // Retry 0 and 1 lead to another attempt and retry 2 does not, which gives three
                // attempts per slot; the error is still forwarded on every failure, including ones
                // that retry.
                int nextRetry = retry + 1;
                if (nextRetry < 3) {
                    loadBannerWithRetry(activity, position, nextRetry, listener);
                }

                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public static void refreshBanners(Activity activity, NativeBanner banner) {
        long currentTime = System.currentTimeMillis();
        // The default is 15 minutes expressed in seconds (900), which becomes 900000 ms, so
        // rePullAdTime is read as seconds.
        long intervalMs = AdPrefs.adSwitcherPrefs.getLong("rePullAdTime", TimeUnit.MINUTES.toSeconds(15))
                * 1000L;
        long lastTime = AdPrefs.adSwitcherTimePrefs.getLong("banner_last_time", 0);
        // A lastTime of 0 makes the gap huge, so the first call loads. Math.abs also lets a clock
        // that moved backwards by more than the interval trigger a reload.
        boolean timesOut = Math.abs(currentTime - lastTime) > intervalMs;
        if (!timesOut) {
            return;
        }
        loadBanners(activity, banner);
    }

    private static BaseFactory getBannerFactory(Context context, int position, int retry) {
        // Retry 0 maps to the key suffix "con", retry 1 to "con2" and retry 2 to "con3". A missing
        // key gives -1 and no factory, which ends the chain without calling the listener.
        int con = retry % 3 + 1;
        BaseFactory baseFactory = null;
        String pref = InitFactory.getPref("bl", position);
        int ss = AdPrefs.adSwitcherPrefs.getInt(pref + (con == 1 ? "con" : "con" + con), -1);
        if (ss != -1) {
            baseFactory = InitFactory.getFactoryByType(context, ss);
        }

        return baseFactory;
    }
}
