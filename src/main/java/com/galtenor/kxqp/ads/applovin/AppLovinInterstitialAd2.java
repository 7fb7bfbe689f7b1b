/*
 * Loads an AppLovin interstitial for a splash placement and either shows it immediately or holds
 * it for a later call, reporting load, display, click, dismissal and errors to a SplashListener.
 * setup stores the context, config and listener through the base class and then sends the load
 * request, after which the base check runs; callbacks arriving after it times out are dropped. The
 * inherited started flag chooses the path: when set, the received ad is kept in loadedAd and the
 * base show() is called, otherwise it is displayed at once. setCallback later swaps the listener
 * and displays a held ad, clearing it and the shared interstitial cache.
 */
package com.galtenor.kxqp.ads.applovin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.util.InterstitialCache;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogUtil;

public class AppLovinInterstitialAd2 extends BaseInterstitialAd {
    /**
     * Null means no ad is held, which is exactly what isReady reports.
     */
    private AppLovinAd loadedAd;

    @Override
    public void setup(@NonNull Context context, @NonNull AdConfig config, SplashListener listener) {
        LogUtil.logDebug("AppLovinInterstitialAd", "load: ");
        // While a dialog is showing, neither the base setup nor a load request happens, so the
        // listener gets no callback from this call.
        if (DialogUtils.isDialogShowing(context)) {
            return;
        }

        super.setup(context, config, listener);

        readTimeoutConfig(context);
    }


    private void readTimeoutConfig(final Context context) {
        LogUtil.logDebug("AppLovinInterstitialAd", "loadInterstitialAd: ");


        // When started and the shared cache already holds an interstitial, no request is sent and
        // the check below is not started.
        if (started && InterstitialCache.hasInterstitialCache()) {
            return;
        }

        AppLovinSdk.getInstance(context).getAdService().loadNextAd(
                AppLovinAdSize.INTERSTITIAL,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        LogUtil.logDebug("AppLovinInterstitialAd", "adReceived: ");
                        // A response after the timeout is ignored, so a late ad is neither shown
                        // nor reported as loaded.
                        if (isTimedOut()) {
                            return;
                        }
                        stopCheck();
                        LogUtil.logDebug("AppLovinInterstitialAd", "showAd");

                        if (started) {
                            loadedAd = ad;
                            AppLovinInterstitialAd2.this.show();
                        } else {
                            showAd(ad);
                        }

                        // onAdLoaded is sent after the show step has begun, not before it.
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        LogUtil.logDebug("AppLovinInterstitialAd", "failedToReceiveAd " + errorCode);

                        if (isTimedOut()) {
                            return;
                        }

                        // The SDK's own error code is wrapped with an empty message rather than
                        // mapped to one of the AdError2 constants.
                        if (listener != null) {
                            listener.onAdError(new AdError2(errorCode, ""));
                        }
                    }

                });

        // Only reached when a request was actually sent, since the cached-ad return above skips
        // it.
        startCheck();

    }


    @Override
    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Shows the held ad only if started is set and an ad is held, then clears both the field and
     * the shared cache so the same ad cannot be shown twice; otherwise the new listener receives
     * NO_CACHE.
     */
    @Override
    public void setCallback(SplashListener listener) {
        LogUtil.logDebug("AppLovinInterstitialAd", "preLoadShow: ");
        this.listener = listener;
        if (started && isReady()) {
            showAd(loadedAd);
            loadedAd = null;
            InterstitialCache.clearInterstitialCache();
        } else {
            if (listener != null)
                listener.onAdError(AdError2.NO_CACHE);
        }
    }

    /**
     * Builds a new AppLovin dialog for each ad, wires display, hide and click events to the
     * current listener, renders the ad and then starts the base display watch, which adDisplayed
     * stops.
     */
    private void showAd(AppLovinAd ad) {
        LogUtil.logDebug("AppLovinInterstitialAd", "showAd");
        final AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                LogUtil.logDebug("AppLovinInterstitialAd", "adDisplayed: ");
                // The ad is on screen, so the watch started after showAndRender is no longer
                // needed.
                stopTimeoutWatch();
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                LogUtil.logDebug("AppLovinInterstitialAd", "adHidden: ");
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });

        interstitialAdDialog.setAdClickListener(clicked -> onAdClicked(clicked));
        interstitialAdDialog.showAndRender(ad);
        startTimeoutWatch();
    }

    /**
     * Forwards the click; the clicked ad argument is not used.
     */
    private void onAdClicked(AppLovinAd ad) {
        LogUtil.logDebug("AppLovinInterstitialAd", "adClicked: ");
        if (listener != null) {
            listener.onAdClicked();
        }
    }

}
