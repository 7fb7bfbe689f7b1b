/*
 * Lazily creates one shared factory that, when first built, initializes the ad SDKs and then
 * returns a new interstitial, native-banner or reward ad object on each request. getInstance
 * builds the instance under a class lock with a double null check, so later calls return the
 * stored instance without rerunning the SDK setup and ignore the Context they pass. getDeviceId is
 * independent of the ad methods: it turns the device's ANDROID_ID into a hashed identifier.
 */
package com.galtenor.kxqp.ads.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.ads.vip.AdMobInterstitialAd;
import com.ads.vip.AdMobNativeAd;
import com.ads.vip.AdMobRewardAd;
import com.ads.vip.sdk.AdSdkInitializer;
import com.galtenor.kxqp.ads.base.BaseBannerAd;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.base.BaseRewardAd;
import com.galtenor.kxqp.util.LogUtil;
import com.google.android.gms.ads.MobileAds;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdMobFactory implements BaseFactory {

    private static final String TAG = "";
    private static AdMobFactory factory;


    /**
     * Private so that instances come only through getInstance; the three SDK setup calls run in
     * the order written, helper SDKs first and then MobileAds.
     */
    @SuppressLint("MissingPermission")
    private AdMobFactory(Context context) {
        AdSdkInitializer.initAdSdks(context);
        MobileAds.initialize(context);
        AdSdkInitializer.initAllSdks(context);
    }

    public static AdMobFactory getInstance(Context context) {
        // The unlocked check avoids locking once an instance exists; the second check inside the
        // lock stops two threads that both saw null from each building a factory.
        if (factory == null) {
            synchronized (AdMobFactory.class) {
                if (factory == null) {
                    factory = new AdMobFactory(context);
                }
            }
        }

        return factory;
    }

    /**
     * Reads the secure ANDROID_ID, hashes its bytes and formats the digest; if the digest
     * algorithm is unavailable, it falls back to the first 32 characters of the raw id.
     */
    public String getDeviceId(Context context) {
        LogUtil.logDebug(TAG, "getDeviceId: ");
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String devices;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(id.getBytes(), 0, id.length());
            // Signum 1 makes the digest bytes read as a non-negative number, so no negative value
            // reaches the format call.
            devices = String.format("", new BigInteger(1, messageDigest.digest()));
        } catch (NoSuchAlgorithmException e) {
            devices = id.substring(0, 32);
        }
        LogUtil.logDebug(TAG, "getDeviceId: devices = " + devices);
        return devices;
    }

    /**
     * Each call returns a fresh object, so every splash request gets its own interstitial rather
     * than a shared one.
     */
    @Override
    public BaseInterstitialAd getSplashAd() {
        return new AdMobInterstitialAd();
    }

    /**
     * The banner slot is served by a native ad object.
     */
    @Override
    public BaseBannerAd getBannerAd() {
        return new AdMobNativeAd();
    }

    @Override
    public BaseRewardAd getRewardAd() {
        return new AdMobRewardAd();
    }

}
