/*
 * Loads one native ad through the Google Mobile Ads SDK and hands a filled view to the listener
 * kept by BaseBannerAd. setup checks the activity and lets the base class store the activity,
 * config and listener, then starts an AdLoader. A load failure is reported through
 * listener.onError. A loaded ad goes to onNativeAdLoaded, which inflates the ad_unified layout,
 * binds each asset view to the NativeAdView and wraps it in an AdNativeView passed to onComplete.
 * The inherited activity and listener fields are read inside the SDK callbacks, so they must be
 * set before loading starts.
 */
package com.ads.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ads.vip.sdk.AdSdkInitializer;
import com.ads.vip.sdk.PangleWaterfallChecker;
import com.galtenor.kxqp.ads.base.BaseBannerAd;
import com.galtenor.kxqp.ads.listener.InterstitialListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.model.AdNativeView;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/**
 * admob 信息流广告
 */
public class AdMobNativeAd extends BaseBannerAd {
    private static final String TAG = "AdMobNativeAd";

    @Override
    public void setup(Activity activity, AdConfig adConfig, InterstitialListener listener) {
        LogUtil.d(TAG, "load: ");

        // If the activity is unavailable this returns before super.setup, so nothing is stored, no
        // request is made and no listener callback of any kind fires.
        if (DialogUtils.isActivityUnavailable(activity)) {
            return;
        }

        // Must run before loadNativeAd because the SDK callbacks and buildAdData read the
        // inherited listener and activity fields that this call sets.
        super.setup(activity, adConfig, listener);
        String adUnitId = getAdUnitId();
        loadNativeAd(activity, adUnitId);
    }

    /**
     * Always returns the sixth unit ID from AdUnitIds; the AdConfig passed to setup plays no part
     * in the choice.
     */
    private String getAdUnitId() {
        String adUnitId;
        adUnitId = AdUnitIds.adUnitIdSixth;
        return adUnitId;
    }

    @SuppressLint("MissingPermission")
    public void loadNativeAd(Context context, String adUnitId) {
        LogUtil.d(TAG, "loadNativeAd: adUnitId = " + adUnitId);

        // Asks for landscape media and custom mute-this-ad support; the AdListener only reports
        // lifecycle events, while the loaded ad itself arrives through forNativeAd.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE).setRequestCustomMuteThisAd(true)
                        .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        LogUtil.d(TAG, "onAdFailedToLoad: loadAdError = " + loadAdError);
                        if (listener != null) {
                            // The SDK error's code and message are copied into an AdError2, so
                            // callers never handle LoadAdError directly.
                            listener.onError(new AdError2(loadAdError.getCode(), loadAdError.getMessage()));
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        LogUtil.d(TAG, "onAdOpened: ");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        LogUtil.d(TAG, "onAdClosed: ");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        LogUtil.d(TAG, "onAdClicked: ");
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        LogUtil.d(TAG, "onAdImpression: ");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LogUtil.d(TAG, "onAdLoaded: ");
                    }
                })
                .forNativeAd(this::onNativeAdLoaded)
                .build();
        // Any exception from building a request or starting the load is printed and swallowed, so
        // in that case the listener receives neither an error nor a result.
        try {
            // Builds a separate request only to log whether this device counts as a test device;
            // the request actually loaded comes from AdSdkInitializer.
            LogUtil.d(TAG, "testDevice = " + new AdRequest.Builder().build().isTestDevice(context));
            adLoader.loadAd(AdSdkInitializer.createAdRequestFallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for the ad the loader delivers and uses the activity stored by setup, not the context
     * given to loadNativeAd; with no listener the ad is dropped without building any view.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        if (listener != null) {
            AdNativeView adData = buildAdData(activity, nativeAd);
            listener.onComplete(adData);
        }
    }

    /**
     * Returns null for a null ad or an unavailable context, and onNativeAdLoaded passes that null
     * on to onComplete unchanged.
     */
    private AdNativeView buildAdData(Context context, NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }
        if (DialogUtils.isContextUnavailable(context)) {
            return null;
        }

        // The cast holds only while the root of ad_unified is a NativeAdView.
        NativeAdView adView = (NativeAdView) ResourceUtil.inflateLayout(context, R.layout.ad_unified);
        populateAdView(context, nativeAd, adView);
        // The call-to-action and body text are passed alongside the view so the AdNativeView
        // carries them as well as the rendered layout.
        AdNativeView result = AdNativeView.createType2(activity, adView, nativeAd.getCallToAction(), nativeAd.getBody());
        return result;
    }

    private void populateAdView(Context context, NativeAd nativeAd, NativeAdView adView) {
        // Non-video Pangle ads with an image are shown in an ImageView loaded with the first image;
        // all other ads use the MediaView.
        Uri firstImgUri = getFirstImageUri(nativeAd);
        // For example, a Pangle waterfall ad with images and no video takes the ImageView path,
        // while the same ad with video content uses the MediaView even though it has images.
        boolean isPangleWaterfall = PangleWaterfallChecker.isPangleWaterfall(nativeAd.getExtras());
        // getMediaContent may return null, so it is checked before hasVideoContent is called.
        boolean videoContent = nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent();
        LogUtil.d(TAG, "populateUnifiedNativeAdView: videoAd =" + videoContent + " pangleAd = " + isPangleWaterfall + " uri = " + firstImgUri);
        if (!videoContent && isPangleWaterfall && firstImgUri != null) {
            ImageView imageView = ((ImageView) adView.findViewById(R.id.ad_image));
            // Registering the ImageView tells the SDK which view shows the image asset; Glide then
            // fills it from the first image URI.
            adView.setImageView(imageView);
            GlideUtil.loadBitmap(context, firstImgUri, 0, imageView);
        } else {
            // Set the media view.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            // FIT_XY stretches the media to fill the view on both axes, ignoring its aspect ratio.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            adView.setMediaView(mediaView);
        }

        // Set other ad assets.
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        // Each asset view is registered with the NativeAdView whatever its content; a headline
        // that is null or has no characters hides the view instead of leaving a blank line.
        adView.setHeadlineView(headlineView);
        String headline = nativeAd.getHeadline();
        if (TextUtils.isEmpty(headline)) {
            headlineView.setVisibility(View.GONE);
        } else {
            headlineView.setVisibility(View.VISIBLE);
            headlineView.setText(headline);
        }
        TextView bodyView = adView.findViewById(R.id.ad_body);
        adView.setBodyView(bodyView);
        String body = nativeAd.getBody();
        if (TextUtils.isEmpty(body)) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(body);
        }

        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        adView.setCallToActionView(callToActionView);
        String callToAction = nativeAd.getCallToAction();
        if (TextUtils.isEmpty(callToAction)) {
            callToActionView.setVisibility(View.GONE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(callToAction);
        }

        // From here on, the icon, price, rating, store and advertiser views end up hidden in both
        // branches, and the value is only set on the view when it is present.
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        adView.setIconView(iconView);
        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        TextView priceView = adView.findViewById(R.id.ad_price);
        adView.setPriceView(priceView);
        String price = nativeAd.getPrice();
        if (TextUtils.isEmpty(price)) {
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setVisibility(View.GONE);
            priceView.setText(price);
        }

        RatingBar starRatingView = adView.findViewById(R.id.ad_stars);
        adView.setStarRatingView(starRatingView);
        //noinspection ConstantConditions
        if (nativeAd.getStarRating() == null) {
            starRatingView.setVisibility(View.GONE);
        } else {
            starRatingView.setVisibility(View.GONE);
            //noinspection ConstantConditions
            starRatingView.setRating(nativeAd.getStarRating().floatValue());
        }

        TextView storeView = adView.findViewById(R.id.ad_store);
        adView.setStoreView(storeView);
        String store = nativeAd.getStore();
        if (TextUtils.isEmpty(store)) {
            storeView.setVisibility(View.GONE);
        } else {
            storeView.setVisibility(View.GONE);
            storeView.setText(store);
        }

        TextView advertiserView = adView.findViewById(R.id.ad_advertiser);
        adView.setAdvertiserView(advertiserView);
        String advertiser = nativeAd.getAdvertiser();
        if (TextUtils.isEmpty(advertiser)) {
            advertiserView.setVisibility(View.GONE);
        } else {
            advertiserView.setVisibility(View.GONE);
            advertiserView.setText(advertiser);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Returns the URI of the first image, or null when the list is null or empty or its first
     * entry is null; any later images are ignored.
     */
    private Uri getFirstImageUri(NativeAd nativeAd){
        List<NativeAd.Image> list = nativeAd.getImages();
        if(list != null && list.size()>0){
            NativeAd.Image image = list.get(0);
            if(image != null){
                return image.getUri();
            }
        }
        return null;
    }
}
