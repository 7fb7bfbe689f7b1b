/*
 * Base for interstitial and splash ads. It tracks one request's start time (-1 means idle) and a
 * timeout, decides from those whether the request is in flight or has timed out, and copies base
 * data from the factory that creates it.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public abstract class BaseInterstitialAd extends BaseAd {
    public final String TAG = "InterstitialAd";

    /**
     * -1 marks no request in flight. setStartTime and resetRequestStartTime toggle it.
     */
    public long mRequestStartTime = -1;

    public BaseFactory mBaseFactory;

    public Context mContext;

    public AdSplashCallback mCallback;
    /**
     * Defaults to 10000 ms until setTimeout changes it.
     */
    public long mTimeout = TimeUnit.SECONDS.toMillis(10);

    /**
     * 发送的请求是否需要预加载
     */
    private boolean mPreLoad;


    public static final int TYPE_REQUESTTIME = 1000;
    public static final int TYPE_AD_ERROR = 1001;
    public static final int TYPE_AD_IMPRESSION_ERROR = 1002;

    public abstract void load(Context context,AdSplashCallback callback);

    public void preLoad(Context context,AdSplashCallback callback) {

    }

    public void preLoadShow(AdSplashCallback callback) {

    }

    /**
     * 用于 banner类存在cache，需要预加载的重写此方法
     */
    protected void preLoadCache() {
    }


    /**
     * 所有广告都必须设置下刷id
     * @param placeId
     */
    public abstract void setPlaceId(int placeId);

    /**
     * 用于此广告存在cache的
     * @return
     */
    public boolean hasCache(){
        return false;
    }

    public void destroy() {
    }

    public void setStartTime() {
        mRequestStartTime = System.currentTimeMillis();
    }

    public void resetRequestStartTime() {
        mRequestStartTime = -1;
    }

    public void setBaseFactory(BaseFactory baseFactory) {
        mBaseFactory = baseFactory;
    }

    public void setCallBack(AdSplashCallback callback) {
        mCallback = callback;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置当前批次的请求时长
     * @param context
     */
    public void setTimeout(Context context) {
        // Call setPreLoad before this method, since it reads the flag. Preloads get 30000 ms.
        if (isPreLoad()) {
            mTimeout = TimeUnit.SECONDS.toMillis(30);
            Log.d(TAG, "mTimeout = " + mTimeout);
        } else {
            SharedPreferences adData = context.getSharedPreferences("adSwitcher", Context.MODE_MULTI_PROCESS);
            int configTimeOut = adData.getInt("splashOutTime", -1);
            // Only values in (0, 20000] ms are accepted. Example: 5000 sets a 5 s timeout, while
            // 25000 or a missing key (-1) leaves mTimeout as it was, which may still be 30000 from
            // an earlier preload call.
            if (configTimeOut > 0 && configTimeOut <= TimeUnit.SECONDS.toMillis(20)) {
                mTimeout = configTimeOut;
            }
            Log.d(TAG, "mTimeout = " + mTimeout
                    + " configTimeOut = " + configTimeOut);
        }
    }

    /**
     * 判断当前是请求中是否已经超时
     *
     * @return
     */
    public boolean isRequestTimeOut() {
        // The comparison is strict. Example: a request started at 1000 with a 10000 ms timeout has
        // not timed out at 11000, but has at 11001.
        return isRequesting() && (System.currentTimeMillis() - mRequestStartTime > mTimeout);
    }

    /**
     * 是否正在请求中
     *
     * @return
     */
    public boolean isRequesting() {
        return mRequestStartTime != -1;
    }

    public BaseInterstitialAd(BaseFactory baseFactory) {
        mBaseFactory = baseFactory;
        // Copies bid, upload flags and source from the factory. A null factory leaves the defaults
        // in place.
        cloneBaseData(baseFactory);
    }

    public void setPreLoad(boolean preLoad) {
        mPreLoad = preLoad;
    }

    public boolean isPreLoad() {
        return mPreLoad;
    }
}
