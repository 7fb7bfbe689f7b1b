/*
 * Preloads a splash ad for placement 4 and later shows the cached one, forwarding its events to a
 * caller's listener. The preloading flag stops a second load from starting until the first reports
 * loaded or error. Showing the cached ad, or failing to show it, triggers the next preload.
 * Showing it also stamps the position-4 lasttime that SplashAdManager.isSplashTime reads.
 */
package com.galtenor.kxqp.ads.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.app.main.AbTestHelper;
import com.app.core.main.SharedPrefs;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.util.LogUtil;

/**
 * @Description 预加载开屏
 */
public class SplashPreLoader {

    /**
     * Set just before load and cleared only in onAdLoaded or onAdError; while it is true, further
     * preload calls return at once.
     */
    private static boolean preloading = false;
    /**
     * 预加载新人开屏
     *
     * @param context 上下文
     */
    public static void preloadSplash(Context context) {
        if (!AbTestHelper.isType4Enabled(context)) {
            return;
        }

        if (SplashAdManager.isAdBlocked(context)) {
            return;
        }

        if (preloading) {
            LogUtil.logDebug("PreLoadUtil", "preload: is Requesting");
            return;
        }

        // A cached ad that is ready skips the preload, while one that is present but not ready
        // allows a new load.
        if (!InterstitialCache.hasInterstitialCache()) {
            String prefSl = InitFactory.getPref("sl", 1);
            // The factory comes from position 1's primary con value, read from the same adSwitcher
            // file that AdPrefs opens, but the ad is loaded with placeId 4. A missing key gives
            // -1, which is passed to getFactoryByType.
            int ss = SharedPrefs.getInt(context, "adSwitcher", prefSl + "con", -1);
            BaseFactory factory = InitFactory.getFactoryByType(context, ss);
            if (factory != null) {
                BaseInterstitialAd baseInterstitialAd = factory.getSplashAd();
                if (baseInterstitialAd != null) {
                    preloading = true;
                    baseInterstitialAd.load(context, new AdConfig.Builder().setPlaceId(4).build(), new SplashListener() {
                        @Override
                        public void onAdShown() {
                        }

                        @Override
                        public void onAdDismissed() {
                        }

                        @Override
                        public void onAdLoaded() {
                            preloading = false;
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdError(@NonNull AdError2 errorCode) {
                            preloading = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * 展示预加载新人开屏
     *
     * @param context  上下文
     * @param listener 外部回调
     */
    public static void preloadSplashWithCallback(Context context, SplashListener listener) {
        BaseInterstitialAd cache = InterstitialCache.getInterstitialCache();
        // Any cached ad is used even if it is not ready yet; its callback is replaced by this
        // wrapper, which forwards each event to the caller's listener.
        if (cache != null) {
            cache.setCallback(new SplashListener() {
                @Override
                public void onAdShown() {
                    // This stamps the position-4 lasttime, so canShowSplashForType4 measures its
                    // intervals from this show.
                    SharedPrefs.putLong2(context, "adSwitcherTime", InitFactory.getPref("sl", 4) + "lasttime", System.currentTimeMillis());
                    preloadSplash(context);

                    if (listener != null) {
                        listener.onAdShown();
                    }
                }

                @Override
                public void onAdDismissed() {
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdError(@NonNull AdError2 errorCode) {
                    // The next preload starts before the caller learns of the error.
                    preloadSplash(context);

                    if (listener != null) {
                        listener.onAdError(errorCode);
                    }
                }
            });
        } else {
            // With nothing cached, a preload starts and the caller receives NO_CACHE at once,
            // without waiting for that load.
            preloadSplash(context);

            if (listener != null) {
                listener.onAdError(AdError2.NO_CACHE);
            }
        }
    }
}
