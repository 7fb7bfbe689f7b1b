/*
 * Loads a Smaato interstitial for a placement type and then shows it at once or keeps it for
 * later, reporting each SDK event to the SplashListener kept by the base class. setup picks the ad
 * unit and starts the load. The load callback then shows the ad, or stores it in loadedAd when the
 * base class's started flag is set. setCallback later shows a stored ad or answers NO_CACHE. Load
 * results that arrive after the base class's isTimedOut() turns true are dropped, and errors are
 * logged but not forwarded.
 */
package com.galtenor.kxqp.ads.smaato;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.util.InterstitialCache;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogUtil;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public class SmaatoInterstitialAd extends BaseInterstitialAd {
    /**
     * Holds an ad that was loaded while started was set. It stays non-null, which makes isReady()
     * true, until setCallback shows it.
     */
    private InterstitialAd loadedAd;

    @Override
    public void setup(@NonNull Context cxt, @NonNull AdConfig config, SplashListener l) {
        Log.d("SmaatoInterstitialAd", "load: ");
        // Returning before super.setup means no config or listener is stored, no load starts and
        // no callback ever fires.
        if (DialogUtils.isContextInvalid(cxt)) {
            return;
        }

        super.setup(cxt, config, l);
        loadInterstitial(cxt, adUnitIdForType(config.getPlaceId()));
    }

    /**
     * For example, type 2 gives interstitialType2AdUnitId, type 3 gives interstitialType3AdUnitId,
     * and 0, 1 or any other value gives the default ID.
     */
    private String adUnitIdForType(int type) {
        String id;
        switch (type) {
            case 2:
                id = AdUnitIds.interstitialType2AdUnitId;
                break;
            case 3:
                id = AdUnitIds.interstitialType3AdUnitId;
                break;
            default:
                id = AdUnitIds.interstitialDefaultAdUnitId;
                break;
        }
        return id;
    }


    private void loadInterstitial(Context cxt, String adUnitId) {
        Log.d("SmaatoInterstitialAd", "loadInterstitialAd: adUnitId = " + adUnitId);
        // The listener's methods read the fields of this object (listener, started, context), so
        // they see whatever setCallback set after the load began.
        Interstitial.loadAd(adUnitId, new EventListener() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                LogUtil.log("SmaatoInterstitialAd", "onAdLoaded: ");
                // A load that finishes after the timeout is neither shown nor stored, and the
                // listener hears nothing.
                if (isTimedOut()) {
                    return;
                }
                stopCheck();

                LogUtil.log("SmaatoInterstitialAd", "showAd");
                // When started is set, the ad is kept in loadedAd before the base class's show()
                // runs. Otherwise it is put on screen directly.
                if (started) {
                    loadedAd = interstitialAd;
                    show();
                } else {
                    showLoadedAd(interstitialAd);
                }

                // onAdLoaded is reported only after display has begun or the ad has been stored.
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull final InterstitialRequestError requestError) {
                InterstitialError error = requestError.getInterstitialError();
                int code = mapErrorCode(error);
                String errorMessage = error.toString();
                LogUtil.log("SmaatoInterstitialAd", "onAdFailedToLoad " + code + ", " + errorMessage);

                // The mapped code is still logged when timed out, but the listener is told only
                // while the load is still within time.
                if (isTimedOut()) {
                    return;
                }

                if (listener != null) {
                    listener.onAdError(new AdError2(code, errorMessage));
                }
            }

            @Override
            public void onAdError(@NonNull final InterstitialAd interstitialAd, @NonNull final InterstitialError error) {
                int code = mapErrorCode(error);
                String errorMessage = error.toString();
                LogUtil.log("SmaatoInterstitialAd", "onAdError " + code + ", " + errorMessage);

                if (isTimedOut()) {
                    return;
                }

                if (listener != null) {
                    listener.onAdError(new AdError2(code, errorMessage));
                }
            }

            @Override
            public void onAdOpened(@NonNull final InterstitialAd interstitialAd) {
                Log.d("SmaatoInterstitialAd", "onAdOpened: ");
                // Ends the watch that showLoadedAd started, since the ad actually reached the
                // screen.
                stopTimeoutWatch();

                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdClosed(@NonNull final InterstitialAd interstitialAd) {
                Log.d("SmaatoInterstitialAd", "onAdClosed: ");
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onAdClicked(@NonNull final InterstitialAd interstitialAd) {
                Log.d("SmaatoInterstitialAd", "onAdClicked: ");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression(@NonNull final InterstitialAd interstitialAd) {
                Log.d("SmaatoInterstitialAd", "onAdImpression: ");
            }

            @Override
            public void onAdTTLExpired(@NonNull final InterstitialAd interstitialAd) {
                Log.d("SmaatoInterstitialAd", "onAdTTLExpired: ");
            }
        });
        // The check starts right after the request is issued, and onAdLoaded stops it.
        startCheck();
    }

    private void showLoadedAd(InterstitialAd ad) {
        // The context stored by setup must be an Activity, or this cast throws ClassCastException.
        ad.showAd((Activity) context);
        startTimeoutWatch();
    }

    @Override
    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Replaces the listener. For example, with started true and an ad stored, the ad is shown,
     * dropped from loadedAd so it can't be shown twice, and the interstitial cache is cleared.
     * With no stored ad, the new listener gets AdError2.NO_CACHE at once.
     */
    @Override
    public void setCallback(SplashListener l) {
        LogUtil.log("SmaatoInterstitialAd", "preLoadShow: ");
        listener = l;
        if (started && isReady()) {
            showLoadedAd(loadedAd);
            loadedAd = null;
            InterstitialCache.clearInterstitialCache();
        } else {
            if (l != null) {
                l.onAdError(AdError2.NO_CACHE);
            }
        }
    }

    /**
     * Turns SDK errors into the app's numeric codes. For example, NETWORK_ERROR gives 3 and
     * AD_UNLOADED gives 6, while any value not listed, such as a newer SDK constant, falls to 5.
     */
    private static int mapErrorCode(InterstitialError error) {
        int code;
        switch (error) {
            case NO_AD_AVAILABLE:
                code = 1;
                break;
            case INVALID_REQUEST:
                code = 2;
                break;
            case NETWORK_ERROR:
                code = 3;
                break;
            case CACHE_LIMIT_REACHED:
                code = 4;
                break;
            case AD_UNLOADED:
                code = 6;
                break;
            case CREATIVE_RESOURCE_EXPIRED:
                code = 7;
                break;
            default:
                code = 5;
        }
        return code;
    }
}
