/*
 * Base for splash-style interstitial ads, holding the context and SplashListener set by setup or
 * load and running two main-thread timers. startCheck stamps the load time, reads an optional
 * timeout from preferences and starts a 100 ms poll that reports REQUEST_TIMEOUT once that timeout
 * passes, unless stopCheck cancels it first. startTimeoutWatch separately reports IMPRESSION_ERROR
 * after five seconds unless stopTimeoutWatch runs first. show registers the instance with
 * InterstitialCache.
 */
package com.galtenor.kxqp.ads.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.util.InterstitialCache;
import com.galtenor.kxqp.util.LogUtil;

import java.util.concurrent.TimeUnit;

public class BaseInterstitialAd {

    /**
     * 开始检查的时间
     */
    private long lastLoadTime;

    private static final long TIMEOUT_SHOW = TimeUnit.SECONDS.toMillis(5);

    /**
     * 超时时间，默认10秒
     */
    private long timeoutMillis = TimeUnit.SECONDS.toMillis(10);

    private final long checkIntervalMillis = 100;

    /**
     * Bound to the main looper, so listener errors arrive on the UI thread whichever thread
     * started the timers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x01:
                    // Polling stops if no load time was stamped; after a timeout is reported the
                    // message is not re-posted, so the error fires once per startCheck.
                    if (isLoaded()) {
                        if (isTimedOut()) {
                            if (listener != null) {
                                listener.onAdError(AdError2.REQUEST_TIMEOUT);
                            }
                        } else {
                            // Removing first keeps at most one pending poll message.
                            removeMessages(0x01);
                            sendEmptyMessageDelayed(0x01, checkIntervalMillis);
                        }
                    }
                    break;
                case 0x02:
                    if (listener != null) {
                        listener.onAdError(AdError2.IMPRESSION_ERROR);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected Context context;
    protected SplashListener listener;
    protected boolean started = false;

    public void setCallback(SplashListener listener) {
    }


    public void setup(@NonNull Context applicationContext, @NonNull AdConfig config, @Nullable SplashListener listener) {
        this.context = applicationContext;
        this.listener = listener;
    }

    public void load(@NonNull Context context, @NonNull AdConfig config, @Nullable SplashListener listener) {
        started = true;
        setup(context, config, listener);
    }

    public boolean isReady() {
        return false;
    }

    protected void show() {
        InterstitialCache.setInterstitialCache(this);
    }

    /**
     * 已加载
     *
     * @return true已加载
     */
    protected boolean isLoaded() {
        // Zero until startCheck stamps a time, and nothing here sets it back to zero.
        return lastLoadTime != 0;
    }

    /**
     * 是否已超时
     *
     * @return true超时了
     */
    protected boolean isTimedOut() {
        // Example: a stamp at 1000 ms with a 10000 ms timeout gives 10001 > 10000 at 11001 ms, so
        // it is timed out; at exactly 11000 ms it is not.
        return System.currentTimeMillis() - lastLoadTime > timeoutMillis;
    }

    private void markLoadTime() {
        lastLoadTime = System.currentTimeMillis();
    }

    private void readTimeoutConfig(Context context) {
        // 优先从配置文件获取
        int configTimeOut = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt("splashOutTime", 0);
        // The preference is read as milliseconds and accepted only from 1 to 20000; zero,
        // negatives or larger values leave the current timeout, so 8000 gives 8 s but 30000 keeps
        // 10 s.
        if (configTimeOut > 0 && configTimeOut <= TimeUnit.SECONDS.toMillis(20)) {
            timeoutMillis = configTimeOut;
        }
        LogUtil.info("BaseInterstitialAd", "mTimeout = " + timeoutMillis
                + " configTimeOut = " + configTimeOut);
    }

    protected void startCheck() {
        // Needs context already set by setup or load, because the timeout is read from its
        // preferences right after the stamp.
        markLoadTime();
        // 读取配置信息
        readTimeoutConfig(context);
        // 开始检查
        handler.removeMessages(0x01);
        handler.sendEmptyMessageDelayed(0x01, checkIntervalMillis);
    }

    protected void stopCheck() {
        handler.removeMessages(0x01);
    }

    protected void startTimeoutWatch() {
        // 开始检查
        handler.removeMessages(0x02);
        handler.sendEmptyMessageDelayed(0x02, TIMEOUT_SHOW);
    }

    protected void stopTimeoutWatch() {
        handler.removeMessages(0x02);
    }

}
