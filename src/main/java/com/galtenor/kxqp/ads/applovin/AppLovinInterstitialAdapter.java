/*
 * Loads one AppLovin interstitial and shows it as soon as it arrives, reporting progress to an
 * AdSplashCallBack and to AdStatisticUtil. applyInterstitialAd starts the load, builds
 * requestParam, records event 1, calls setStartTime and setTimeout, then arms a Handler poll every
 * 100 ms. The poll either reports a timeout or reposts itself while isRequesting holds. The load
 * listener and the Handler share callBack, tongjiData and requestParam, and once isRequestTimeOut
 * returns true, load results are ignored. A 5 second impression watchdog runs between receiving
 * the ad and adDisplayed, and hiding the ad reports the dismissal and destroys the adapter.
 */
package com.galtenor.kxqp.ads.applovin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.galtenor.kxqp.ads.AdSplashCallBack;
import com.galtenor.kxqp.ads.AdStatisticUtil;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

public class AppLovinInterstitialAdapter extends InterstitialAd {
    /**
     * Statistics payload passed unchanged to every success, click and error callback of this
     * adapter.
     */
    private Ads_TongjiData tongjiData;
    private AdStatisticUtil.RequestParam requestParam;

    /**
     * Period in milliseconds between timeout checks, that is between message 1 posts.
     */
    private long checkIntervalMillis = 100;
    /**
     * Copied into requestParam when applyInterstitialAd runs, so setPlaceId must be called before
     * that to take effect; otherwise 4 is reported.
     */
    private int placeId = 4;

    public AppLovinInterstitialAdapter(AdsFactory factory) {
        super(factory);
        tongjiData = new Ads_TongjiData(2, 51);
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void applyInterstitialAd(final Context context, AdSplashCallBack back) {
        Log.d("AppLovinInterstitialAd", "applyInterstitialAd: ");
        setContext(context);
        setCallBack(back);

        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                Log.d("AppLovinInterstitialAd", "adReceived: ");
                // Once the poll has reported error 1000, a late ad is dropped here and is neither
                // shown nor counted.
                if (isRequestTimeOut()) {
                    return;
                }

                // On receipt the response code is -2. Failures record the SDK error code instead,
                // and the timeout path records -1.
                AdStatisticUtil.trackResponseEvent(requestParam, -2);

                resetRequestStartTime();
                AdStatisticUtil.trackEvent(requestParam, 3);

                Log.d("AppLovinInterstitialAd", "showAd");
                // report an impression error if the ad is not displayed within 5 seconds
                timeoutHandler.sendEmptyMessageDelayed(2, TimeUnit.SECONDS.toMillis(5));

                // The dialog is created and shown straight away, so receiving and displaying
                // happen in one step. onAdLoaded fires only after showAndRender is called, and it
                // passes no view.
                AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);

                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        Log.d("AppLovinInterstitialAd", "adDisplayed: ");
                        // Cancelling message 2 here means error 1002 is reported only when
                        // adDisplayed does not arrive within 5 seconds of adReceived.
                        timeoutHandler.removeMessages(2);
                        AdStatisticUtil.trackEvent(requestParam, 4);
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        Log.d("AppLovinInterstitialAd", "adHidden: ");
                        if(callBack != null){
                            callBack.onAdDismissed();
                        }
                        // The dismissal goes to the callback first, then destroy runs and clears
                        // requestParam.
                        AppLovinInterstitialAdapter.this.destroy();
                    }
                });

                interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        Log.d("AppLovinInterstitialAd", "adClicked: ");
                        if(callBack != null){
                            callBack.onAdClick(tongjiData );
                        }
                    }
                });

                interstitialAd.showAndRender(ad);

                if(callBack != null){
                    callBack.onAdLoaded(null, tongjiData );
                }
            }

            @Override
            public void failedToReceiveAd(int i) {
                Log.d("AppLovinInterstitialAd", "failedToReceiveAd errorCode = " + i);
                if (isRequestTimeOut()) {
                    return;
                }
                // The SDK error code is recorded as the response code and also becomes the error
                // message string, sent with type code 1001.
                AdStatisticUtil.trackResponseEvent(requestParam, i);
                resetRequestStartTime();
                if(callBack != null){
                    callBack.onError(tongjiData, i + "", 1001);
                }
            }
        });

        // Assigned after loadNextAd is issued. The listeners read this field when they fire, not
        // when they are registered.
        requestParam = new AdStatisticUtil.RequestParam(context,
                "interstitial", placeId, "AppLovin");
        AdStatisticUtil.trackEvent(requestParam, 1);

        setStartTime();
        setTimeout(context);

        // Removing pending checks first means a repeated apply call leaves a single poll chain
        // instead of two.
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, checkIntervalMillis);
    }

    /**
     * Uses the no-argument Handler constructor, so it runs on the Looper of the thread that built
     * the adapter. Message 2 is the impression watchdog and message 1 is the timeout poll.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2: {
                    Log.d("AppLovinInterstitialAd", "MSG_IMPRESSION_ERROR: ");
                    if (callBack != null) {
                        callBack.onError(tongjiData, "can not impression", 1002);
                    }
                    break;
                }

                case 1:{
                    //检查是否加载成功
                    if(isRequestTimeOut()){
                        Log.d("AppLovinInterstitialAd", "finally requestTimeOut");
                        AdStatisticUtil.trackResponseEvent(requestParam, -1);
                        if (callBack != null){
                            callBack.onError(tongjiData, "request time out !!", 1000);
                        }
                    }else if(isRequesting()){
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, checkIntervalMillis);
                        Log.v("AppLovinInterstitialAd", "is no time out ");
                    }
                }
            }
        }
    };

    @Override
    public void destroy() {
        // Runs the base cleanup before dropping the request parameters that the statistic calls
        // use.
        super.destroy();

        requestParam = null;
    }
}
