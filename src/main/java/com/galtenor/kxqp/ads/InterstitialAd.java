/*
 * Base class for interstitial ads that tracks one request's timing. mRequestStartTime is -1 while
 * idle; setStartTime starts a request, isRequestTimeOut compares elapsed time with mTimeout, and
 * resetRequestStartTime ends it. setTimeout can shorten the timeout from a stored setting.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public abstract class InterstitialAd extends BaseAd{

    public final String TAG = "InterstitialAd";
	public AdsFactory rootFactory;
	public AdSplashCallBack callBack;
    public Context context;
    /**
     * -1 means no request is in flight; isRequesting tests exactly this value.
     */
    public long mRequestStartTime = -1;
    /**
     * Default of 10000 ms, which is also the ceiling setTimeout allows.
     */
    public long mTimeout = TimeUnit.SECONDS.toMillis(10);

    public static final int TYPE_REQUESTTIME = 1000;
    public static final int TYPE_AD_ERROR = 1001;
    public static final int TYPE_AD_IMPRESSION_ERROR = 1002;

    public InterstitialAd(AdsFactory factory){
		this.rootFactory = factory;
		// Copies the shared base fields from the factory through BaseAd.cloneBaseData.
		cloneBaseData(factory);
	}

	public void setRootFactory(AdsFactory factory){
		this.rootFactory = factory;
	}

	public abstract void applyInterstitialAd(Context context, AdSplashCallBack splashlistener);

	public void setCallBack(AdSplashCallBack callBack) {
		this.callBack = callBack;
	}

	public void setContext(Context context){
		this.context=context;
	}

	/**
	 * runtime destroy the ad,
	 */

	public void destroy(){

	}

	public abstract void setPlaceId(int placeId);

    public void resetRequestStartTime() {
        mRequestStartTime = -1;
    }

    public boolean isRequesting() {
        return mRequestStartTime != -1;
    }

    /**
     * Example: start at 1000 and now 12000 gives 11000 > 10000, so true; while idle it is always
     * false.
     */
    public boolean isRequestTimeOut() {
        return isRequesting() && System.currentTimeMillis() - mRequestStartTime > mTimeout;
    }

    public void setStartTime() {
        mRequestStartTime = System.currentTimeMillis();
    }

    public void setTimeout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE);
        int configTimeOut = sp.getInt("splashOutTime", -1);
        // Only values strictly between 0 and 10000 are taken, as milliseconds: 5000 becomes the
        // timeout, while 15000 or a missing key (read as -1) keeps the current value.
        if (configTimeOut > 0 && configTimeOut < TimeUnit.SECONDS.toMillis(10)) {
            mTimeout = configTimeOut;
        }
        Log.d(TAG, "mTimeout = " + mTimeout + " configTimeOut = " + configTimeOut);
    }
}
