/*
 * Requests one AppLovin native ad and turns it into a clickable, full-size image view delivered
 * through an AdCallBack. applyNativeAd starts the load and records event 1. On success it takes
 * the first ad, records the response and event 3, builds a RelativeLayout holding an ImageView,
 * and loads the ad's image URL into it through ImageLoaderUtil. Only when the image load completes
 * is event 4 recorded and the layout passed to onAdLoaded. The error branches go through
 * reportError, while a cancelled image load reports nothing. Several interface methods are empty
 * here, and isValidOfNative returns false.
 */
package com.galtenor.kxqp.ads.applovin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.galtenor.kxqp.ads.AdCallBack;
import com.galtenor.kxqp.ads.AdStatisticUtil;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.NativeAd;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AppLovinNativeAdapter extends NativeAd {
    /**
     * Statistics payload passed to both the success callback and the error callback.
     */
    private Ads_TongjiData tongjiData;
    private AdStatisticUtil.RequestParam requestParam;

    public AppLovinNativeAdapter(AdsFactory factory) {
        super(factory);
        tongjiData = new Ads_TongjiData(1, 51);
    }

    @Override
    public void applyNativeAd(final Context context, final AdCallBack callback) {
        Log.d("AppLovinNativeAd", "applyNativeAd");
        setContext(context);
        setCallback(callback);

        AppLovinSdk.getInstance(context).getNativeAdService().loadNextAd(new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(List<AppLovinNativeAd> nativeAds) {
                Log.d("AppLovinNativeAd","onNativeAdsLoaded: ");
                // The response is tracked here on arrival, and event 4 once the image finishes
                // loading.
                AdStatisticUtil.trackResponseEvent(requestParam, -2);
                AdStatisticUtil.trackEvent(requestParam, 3);
                // Only the first ad is used. A null or empty list reports code 1, a null first
                // entry code 2, and a missing image URL code 3.
                if (nativeAds != null && nativeAds.size() > 0) {
                    AppLovinNativeAd ad = nativeAds.get(0);
                    if (ad == null) {
                        reportError("NativeAd is null", 2);
                        return;
                    }
                    String imageUrl = ad.getImageUrl();
                    if (imageUrl == null) {
                        reportError("imageUrl is null", 3);
                        return;
                    }

                    // Only the title and the image URL are read from the ad.
                    mAdTitle = ad.getTitle();


                    // The callback receives this layout, not the ImageView, and the layout handles
                    // taps. MATCH_PARENT with FIT_XY stretches the image to fill it, without
                    // keeping its aspect ratio.
                    final RelativeLayout layout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView view = new ImageView(context);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    layout.addView(view, params);
                    // A tap opens the ad's click target with the layout's own Context.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ad != null && layout != null) {
                                ad.launchClickTarget(layout.getContext());
                            }
                        }
                    });
                    // The image load uses the application Context, while the views above were
                    // built with the Context that was passed in.
                    ImageLoaderUtil.displayImage(context.getApplicationContext(), imageUrl, view, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Codes 1 to 4 come from this class, while onNativeAdsFailedToLoad
                            // passes on the SDK's own code.
                            reportError("image load failed", 4);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // This callback uses the callback parameter captured from
                            // applyNativeAd rather than the field, so it still fires after destroy
                            // has cleared the field.
                            AdStatisticUtil.trackEvent(requestParam, 4);
                            if (callback != null) {
                                callback.onAdLoaded(layout, tongjiData);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, 0, 0, 0);
                } else {
                    reportError("nativeAds is empty", 1);
                }
            }

            @Override
            public void onNativeAdsFailedToLoad(int i) {
                Log.d("AppLovinNativeAd", "onNativeAdsFailedToLoad: ");
                reportError("request error", i);
            }
        });
        // Place id 3 is fixed because setPlaceId ignores its argument. The field is set after
        // loadNextAd is issued, and the listener reads it when it fires.
        requestParam = new AdStatisticUtil.RequestParam(context, "native_advanced", 3, "AppLovin");
        AdStatisticUtil.trackEvent(requestParam, 1);
    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }

    @Override
    public void applyNativeAd() {

    }

    @Override
    public void registerForViewInteraction(View view, List<View> clickableViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> clickableViews) {

    }

    /**
     * Clears the callback field, context and requestParam without calling super.destroy.
     * reportError reads the field, so it stops notifying after this, but onLoadingComplete still
     * uses its captured callback.
     */
    @Override
    public void destroy() {
        if (callback != null){
            callback = null;
        }
        if (context != null){
            context = null;
        }
        requestParam = null;
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void whenShow() {
        super.whenShow();
    }

    /**
     * Records errorCode as the response code, then passes msg and errorCode to the callback field
     * if one is set.
     */
    private void reportError(String msg, int errorCode) {
        Log.d("AppLovinNativeAd", "onError: msg = " + msg + " errorCode = " + errorCode);
        AdStatisticUtil.trackResponseEvent(requestParam, errorCode);
        if (callback != null) {
            callback.onError(tongjiData, msg, errorCode);
        }
    }
}
