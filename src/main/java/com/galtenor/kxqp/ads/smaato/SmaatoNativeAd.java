/*
 * Inflates a layout, asks the Smaato SDK to fill it with a native ad, and hands the rendered view
 * to the InterstitialListener stored by the base class. setup checks the activity, stores config
 * and listener through the base class, and starts loadNative. On success the renderer draws into
 * the inflated view and registers it for impressions and clicks. The view is then wrapped with the
 * ad's title and text and passed to onComplete. Load failures are mapped to the same small numeric
 * code set used by the interstitial, and clicks are reported through onLoaded.
 */
package com.galtenor.kxqp.ads.smaato;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ads.base.BaseBannerAd;
import com.galtenor.kxqp.ads.listener.InterstitialListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.model.AdNativeView;
import com.galtenor.kxqp.ads.smaato.Layout;
import com.galtenor.kxqp.ads.smaato.view.SmaatoNativeAdView;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdAssets;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;

public class SmaatoNativeAd extends BaseBannerAd {

    @Override
    public void setup(Activity activity, AdConfig config, InterstitialListener listener) {
        Log.d("SmaatoNativeAd", "load: ");
        // An invalid activity ends setup before the base class stores anything, so no load starts
        // and the listener gets no callback.
        if (DialogUtils.isActivityInvalid(activity)) {
            return;
        }
        super.setup(activity, config, listener);
        loadNative(activity, getNativeAdUnitId());
    }

    private String getNativeAdUnitId() {
        return AdUnitIds.nativeAdUnitId;
    }

    /**
     * Public, but it reads the listener field set by setup, so calling it before setup leaves
     * every result unreported.
     */
    public void loadNative(Context cxt, String adUnitId) {
        LogUtil.log("SmaatoNativeAd", "loadNativeAd: adUnitId = " + adUnitId);
        // This one view is the target the SDK loads into, the view the renderer draws in and
        // registers, and the view handed on inside AdNativeView.
        View view = ResourceUtil.inflateLayout(cxt, Layout.navtive_ad_smatoo);

        NativeAd.loadAd(view, NativeAdRequest.builder().adSpaceId(adUnitId).build(),
                new NativeAd.Listener() {
                    @Override
                    public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer) {
                        Log.d("SmaatoNativeAd", "onAdLoaded: ");
                        // If the context became invalid while loading, the ad is dropped without
                        // rendering and the listener is not told.
                        if (DialogUtils.isContextInvalid(cxt)) {
                            return;
                        }
                        // Rendering and both registrations happen before the view is passed on, so
                        // it arrives filled and already tracking impressions and clicks.
                        renderer.renderInView(new SmaatoNativeAdView(view));
                        renderer.registerForImpression(view);
                        renderer.registerForClicks(view);

                        NativeAdAssets assets = renderer.getAssets();

                        if (listener != null) {
                            // createType2 receives the view together with the title and body text
                            // taken from the renderer's assets.
                            listener.onComplete(AdNativeView.createType2(cxt, view, assets.title(), assets.text()));
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
                        int code = mapErrorCode(nativeAdError);
                        String errorMessage = nativeAdError.toString();
                        LogUtil.log("SmaatoNativeAd", "onAdFailedToLoad " + code + ", " + errorMessage);

                        if (listener != null) {
                            listener.onError(new AdError2(code, errorMessage));
                        }
                    }

                    @Override
                    public void onAdImpressed(@NonNull NativeAd nativeAd) {
                        Log.d("SmaatoNativeAd", "onAdImpressed: ");
                    }

                    @Override
                    public void onAdClicked(@NonNull NativeAd nativeAd) {
                        Log.d("SmaatoNativeAd", "onAdClicked: ");
                        if (listener != null) {
                            // A click on the ad is forwarded as listener.onLoaded().
                            listener.onLoaded();
                        }
                    }

                    @Override
                    public void onTtlExpired(@NonNull NativeAd nativeAd) {
                        Log.d("SmaatoNativeAd", "onTtlExpired: ");
                    }
                });
    }


    /**
     * Uses the same codes as the interstitial mapping for the four shared errors, for example
     * NETWORK_ERROR gives 3. Every other native error, listed or not, gives 5.
     */
    private static int mapErrorCode(NativeAdError error) {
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
            default:
                code = 5;
        }
        return code;
    }
}
