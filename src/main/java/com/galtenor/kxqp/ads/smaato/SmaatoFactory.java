/*
 * Starts the Smaato SDK once and gives out Smaato ad objects through the BaseFactory interface.
 * Splash requests get a new interstitial and banner requests get a new native ad. The SDK setup
 * runs inside the single constructor call, so it happens before any ad made here can load.
 */
package com.galtenor.kxqp.ads.smaato;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.ads.base.BaseBannerAd;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

public class SmaatoFactory implements BaseFactory {
    private static final String TAG = "SmaatoFactory";

    private static SmaatoFactory factory;


    /**
     * Only the first caller's context is used to build the instance and start the SDK. Later calls
     * return that same instance whatever context they pass.
     */
    public static SmaatoFactory getInstance(Context cxt) {
        if (factory == null) {
            synchronized (SmaatoFactory.class) {
                if (factory == null) {
                    factory = new SmaatoFactory(cxt);
                }
            }
        }
        return factory;
    }


    /**
     * The application context is cast to Application, as SmaatoSdk.init takes one. Logging is
     * limited to errors and requests are HTTPS only.
     */
    private SmaatoFactory(Context cxt) {
        SmaatoSdk.init((Application) cxt.getApplicationContext(),
            Config.builder()
                .setLogLevel(LogLevel.ERROR)
                .setHttpsOnly(true)
                .build(),
               "YOUR_SMAATO_PUBLISHER_ID");
    }

    @Override
    public BaseInterstitialAd getSplashAd() {
        // Each call builds a new ad object, so no loaded state is shared between splash requests.
        return new SmaatoInterstitialAd();
    }

    @Override
    public BaseBannerAd getBannerAd() {
        return new SmaatoNativeAd();
    }
}
