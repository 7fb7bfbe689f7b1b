/*
 * Receives splash ad events, records a per-type success time and failure count in preferences, and
 * runs the continuation at most once, on the first dismissal or error. A successful load only
 * updates preferences and does not continue.
 */
package com.galtenor.kxqp.ads.splash;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.util.AdPrefs;
import com.galtenor.kxqp.ads.util.InitFactory;
import com.galtenor.kxqp.util.LogUtil;
import com.ads.callback.ContinueCallback;

/**
 * 启动类型广告结束后，继续执行的操作
 */
public class SplashAdCallback implements SplashListener {

    private final Context appContext;

    /**
     * 广告的类型，与 {@link InitFactory#getPref(String, int)} 传入的类型一致，
     * 1 为主图标，其他为快捷方式
     */
    private final int type;

    /**
     * true表示已继续后续操作
     */
    private boolean finished;

    /**
     * 广告结束后，继续执行的操作
     */
    private final ContinueCallback continuation;

    /**
     * @param context
     * @param type         广告的类型，与 {@link InitFactory#getPref(String, int)} 传入的类型一致
     * @param continuation 广告结束后继续执行的操作
     */
    public SplashAdCallback(@NonNull Context context, int type, @NonNull ContinueCallback continuation) {
        // Keeps only the application context rather than the passed-in one, so the callback does
        // not hold an Activity beyond its life.
        this.appContext = context.getApplicationContext();
        this.type = type;
        this.continuation = continuation;
    }

    @Override
    public void onAdDismissed() {
        LogUtil.info("MyAdSplashCallback", "onAdDismissed: ");
        continueOnce();
    }

    @Override
    public void onAdLoaded() {
        LogUtil.info("MyAdSplashCallback", "onAdLoaded: ");
        String prefix = InitFactory.getPref("sl", type);
        long time = System.currentTimeMillis();
        // Success resets the failure count to zero and stamps both the per-prefix time and a
        // shared key chosen by type: 1 writes main_splash_last_time, and any other type writes
        // shortcut_splash_lasttime.
        AdPrefs.adSwitcherTimePrefs.edit()
                .putInt(prefix + "failedcount", 0)  //请求成功了就清空该值
                .putLong(prefix + "lasttime", time)
                .putLong(type == 1 ? "main_splash_last_time" : "shortcut_splash_lasttime", time)
                .apply();
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdError(@NonNull AdError2 adError2) {
        LogUtil.error("MyAdSplashCallback", "adError:" + adError2);
        String prefix = InitFactory.getPref("sl", type);
        // Read-then-write increment, so a stored 2 becomes 3; a missing key counts as 0, so the
        // first error stores 1.
        int failedcount = AdPrefs.adSwitcherTimePrefs.getInt(prefix + "failedcount", 0);
        AdPrefs.adSwitcherTimePrefs.edit()
                .putInt(prefix + "failedcount", failedcount + 1)
                .apply();
        continueOnce();
    }

    /**
     * Synchronized, with a flag that is never cleared, so if both dismissal and error arrive, on
     * any threads, the continuation runs only for the first.
     */
    public synchronized void continueOnce() {
        if (finished) {
            return;
        }
        finished = true;
        continuation.onContinue();
    }

}
