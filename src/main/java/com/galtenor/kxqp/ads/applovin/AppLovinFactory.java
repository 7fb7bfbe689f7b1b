/*
 * Creates one shared factory that initializes the AppLovin SDK when first built and then returns a
 * new interstitial or reward ad object per request. The double null check under the class lock
 * keeps SDK initialization to the first construction; Contexts passed to later calls are not used.
 */
package com.galtenor.kxqp.ads.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.base.BaseRewardAd;

public class AppLovinFactory implements BaseFactory {
    private static final String TAG = "AppLovinFactory";
    private static AppLovinFactory factory;

    private AppLovinFactory(Context context) {
        AppLovinSdk.initializeSdk(context);
    }

    public static AppLovinFactory getInstance(Context context) {
        if (factory == null) {
            synchronized (AppLovinFactory.class) {
                if (factory == null) {
                    factory = new AppLovinFactory(context);
                }
            }
        }
        return factory;
    }

    @Override
    public BaseInterstitialAd getSplashAd() {
        return new AppLovinInterstitialAd2();
    }


    @Override
    public BaseRewardAd getRewardAd() {
        return new AppLovinRewardAd();
    }
}
