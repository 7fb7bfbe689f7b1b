/*
 * Loads an AdMob interstitial for the placement in the given AdConfig and either shows it at once
 * or holds it until a listener is attached. setup resolves the unit id and starts the asynchronous
 * load, and the base class's check is then started. The load callback stops that check, or drops
 * the result if the check has already timed out. When the base class's started flag is clear the
 * ad is shown right away. When it is set, the ad is stored and handed to show(), and setCallback
 * can later present it and clear both the field and InterstitialCache.
 */
package com.ads.vip;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ads.vip.sdk.AdSdkInitializer;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.util.InterstitialCache;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogUtil;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

public class AdMobInterstitialAd extends BaseInterstitialAd {
    /**
     * Set only in onAdLoaded while started is true, and reset to null by setCallback after
     * showing. A non-null value therefore means one loaded ad that setCallback has not yet taken.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void setup(@NonNull Context context, @NonNull AdConfig config, @Nullable SplashListener listener) {
        LogUtil.log("AdMobInterstitialAd", "load: ");
        // An unavailable context returns before super.setup, so nothing is handed to the base
        // class and no load or check is started.
        if (DialogUtils.isContextUnavailable(context)) {
            return;
        }
        super.setup(context, config, listener);
        loadInterstitialAd(context, getAdUnitId(config.getPlaceId()));
    }

    /**
     * Placement 2 and placement 3 each get their own unit id. Every other value, such as 1 or 0,
     * falls back to AdUnitIds.adUnitIdFourth.
     */
    private String getAdUnitId(int placeId) {
        String adUnitId;
        switch (placeId) {
            case 2:
                adUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2";
                break;
            case 3:
                adUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_3";
                break;
            default:
                adUnitId = AdUnitIds.adUnitIdFourth;
                break;
        }
        return adUnitId;
    }

    private void loadInterstitialAd(Context context, String adUnitId) {
        LogUtil.log("AdMobInterstitialAd", "loadInterstitialAd: adUnitId = " + adUnitId);
        // In started mode, a cached interstitial makes this return before both load and
        // startCheck. Without started, the load always runs.
        if (started) {
            if (InterstitialCache.hasInterstitialCache()) {
                return;
            }
        }
        // load returns at once and reports later through this callback, on either the loaded path
        // or the failed path.
        InterstitialAd.load(context,
                adUnitId,
                AdSdkInitializer.createAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        LogUtil.log("AdMobInterstitialAd", "onAdLoaded: ");
                        // Adapter responses are walked only when logging is on, because they feed
                        // nothing but the log lines.
                        if (LogUtil.enabled) {
                            List<AdapterResponseInfo> adapterResponses = interstitialAd.getResponseInfo().getAdapterResponses();
                            for (int i = 0; i < adapterResponses.size(); i++) {
                                AdapterResponseInfo adapterResponse = adapterResponses.get(i);
                                LogUtil.log("AdMobInterstitialAd", "onAdLoaded: adapterResponse = "
                                        + adapterResponse.getAdapterClassName()
                                        + " error = "
                                        + adapterResponse.getAdError());
                            }
                        }
                        // A result that arrives after the base class's check has timed out is
                        // ignored, and no listener event is sent for it.
                        if (isTimedOut()) {
                            return;
                        }
                        stopCheck();

                        LogUtil.log("AdMobInterstitialAd", "showAd");
                        // In started mode the ad is kept in the field before show() runs, so
                        // isReady() turns true and setCallback can present it. Otherwise it is
                        // shown directly and no reference is kept.
                        if (started) {
                            AdMobInterstitialAd.this.interstitialAd = interstitialAd;
                            AdMobInterstitialAd.this.show();
                        } else {
                            showInterstitialAd(interstitialAd);
                        }
                        // The loaded event reaches the listener only after the show call has been
                        // issued.
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        int code = loadAdError.getCode();
                        String message = loadAdError.getMessage();
                        LogUtil.log("AdMobInterstitialAd", "onAdFailedToLoad " + code + ", " + message);
                        // Same late-result guard as onAdLoaded: a failure after the timeout sends
                        // no error to the listener.
                        if (isTimedOut()) {
                            return;
                        }
                        if (listener != null) {
                            AdError2 adError = new AdError2(code, message);
                            listener.onAdError(adError);
                        }
                    }
                });
        // Runs after load has been issued. The callbacks fire later, so their stopCheck and
        // isTimedOut calls see a check that has already started.
        startCheck();
    }

    /**
     * The full-screen callback is registered before show so that the shown and dismissed events
     * reach it. The base-class context must be an Activity, or the cast below throws
     * ClassCastException.
     */
    private void showInterstitialAd(InterstitialAd interstitialAd) {
        LogUtil.log("AdMobInterstitialAd", "showAd: ");
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent() {
                LogUtil.log("AdMobInterstitialAd", "onAdShowedFullScreenContent: ");
                // Reaching the screen stops the watch started right after show().
                stopTimeoutWatch();
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                LogUtil.log("AdMobInterstitialAd", "onAdDismissedFullScreenContent: ");
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

        });
        interstitialAd.show((Activity) context);
        // 开始超时检测
        startTimeoutWatch();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public void setCallback(SplashListener listener) {
        // Replaces the listener, then either presents the held ad once and releases it, or reports
        // AdError2.NO_CACHE to the new listener. The held ad is used only in started mode.
        LogUtil.log("AdMobInterstitialAd","preLoadShow: ");
        this.listener = listener;
        if (started && isReady()) {
            showInterstitialAd(interstitialAd);
            // Cleared after showing so that a second setCallback finds isReady() false and reports
            // NO_CACHE instead of showing the same ad twice.
            interstitialAd = null;
            InterstitialCache.clearInterstitialCache();
        } else {
            if (listener != null) {
                listener.onAdError(AdError2.NO_CACHE);
            }
        }
    }

}
