/*
 * Shows an app-open full-screen ad when the whole app comes to the foreground, and serves the same
 * ad on request through a continue-callback. One instance registers for per-activity lifecycle
 * callbacks, which track the foreground activity that hosts the ad, and for the process lifecycle,
 * whose ON_START event calls showAd. showAd and showAdWithCallback both go through showAdInternal.
 * It checks AdPolicy, then shows a cached ad that is under four hours old, or else runs the
 * callback at once and starts a load. Static flags for showing, loading, initialisation and a skip
 * counter are shared by these paths.
 */
package com.galtenor.kxqp.ads.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.app.core.callback.ContinueCallback;
import com.app.core.util.AppHolder;
import com.app.core.util.DialogUtil;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.util.LogUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/***
 * 开屏广告管理
 ***/
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String TAG = "AppOpenManager";

    private static AppOpenManager instance = null;
    /**
     * Set only once the ad is on screen and cleared on dismissal, so a second show request in
     * between just runs its callback.
     */
    private static boolean isShowingAd = false;
    /**
     * Counts requests that are not from a return to the app and find no cached ad; every third one
     * stores a show time.
     */
    private static int showCount = 0;
    /**
     * Stays false while the constructor returns early, so getInstance builds a fresh instance on
     * each call until the policy checks pass.
     */
    private static boolean isInitialized = false;

    private AppOpenAd appOpenAd = null;
    /**
     * Guards against parallel loads; both load callbacks clear it.
     */
    private static boolean isLoadingAd = false;

    /**
     * Set on start and resume; it hosts the ad and is what the blocking-dialog check inspects.
     */
    private Activity currentActivity;
    private long lastLoadTime;

    /**
     * Null when the constructor returned early; showAdInternal then falls back to
     * AppHolder.getContext and loadAd does nothing.
     */
    private Context context;

    /**
     * Matched by exact class equality in showAd, so subclasses of a listed activity are not
     * excluded.
     */
    private List<Class<Activity>> excludedActivities = new ArrayList<>();

    /**
     * Constructor.
     */
    private AppOpenManager(Application application) {
        LogUtil.Logger.debug(TAG, "AppOpenManager: process =" + DialogUtil.getProcessName());
        // Either early return skips registration and leaves isInitialized false.
        if (!AdPolicy.isEnabled(application)) {
            return;
        }
        if (AdPolicy.isAdFree(application)) {
            return;
        }
        this.context = application;

        ((Application) context).registerActivityLifecycleCallbacks(this);
        // Process-level ON_START fires once when the app as a whole returns to the foreground,
        // which drives showAd.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        isInitialized = true;
    }

    /**
     * Get single instance.
     */
    public static synchronized AppOpenManager getInstance() {
        LogUtil.Logger.debug(TAG, "getInstance: 1");
        return getInstance(AppHolder.getApplication());

    }

    /**
     * Init AppOpenManager with Application.
     */
    public static synchronized AppOpenManager getInstance(Application application) {
        LogUtil.Logger.debug(TAG, "getInstance: 2 application = " + application);
        if (instance == null) {
            instance = new AppOpenManager(application);
        } else if (!isInitialized) {
            instance = new AppOpenManager(application);
        }
        return instance;
    }

    private void invokeCallback(ContinueCallback callback) {
        LogUtil.Logger.debug(TAG, "callContinue: mCallback = " + callback);
        if (callback != null) {
            callback.onContinue();
        }
    }

    /**
     * Activities that have no advertising on boot launcher jump page.
     */
    public void setExcludedActivities(List<Class<Activity>> excludedActivities) {
        this.excludedActivities = excludedActivities;
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isAdAvailable()) {
            return;
        }
        if (isLoadingAd) {
            return;
        }
        // Set before the asynchronous load so a call while it is in flight returns early.
        isLoadingAd = true;

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        LogUtil.Logger.debug(TAG, "onAdLoaded: ");
                        appOpenAd = ad;
                        // The load time, not the show time, starts the four-hour freshness window
                        // checked by isAdAvailable.
                        lastLoadTime = System.currentTimeMillis();
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.Logger.debug(TAG, "onAdFailedToLoad: loadAdError = " + loadAdError);
                        // Only the flag is reset; the next loadAd call retries.
                        isLoadingAd = false;
                    }
                };
        AdRequest request = buildAdRequest();
        LogUtil.Logger.debug(TAG, "fetchAd: adUnit = YOUR_AD_UNIT_ID");
        if (context != null) {
            AppOpenAd.load(context, "YOUR_AD_UNIT_ID", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdWithCallback(int from, ContinueCallback callback) {
        LogUtil.Logger.debug(TAG, "showAd callback = " + callback);
        showAdInternal(from, callback);
    }

    private void saveLastShowTime() {
        // The same timestamp is stored under the prefix from InitFactory.getPref plus "lasttime"
        // and under main_splash_last_time.
        String pref = InitFactory.getPref("sl", 1);
        long last = System.currentTimeMillis();
        AdPrefs.adSwitcherTimePrefs.edit().putLong(pref + "lasttime", last).putLong("main_splash_last_time", last).apply();
    }


    /**
     * @param from     1 means back to app
     */
    public void showAdInternal(int from, @Nullable ContinueCallback callback) {
        // Falls back to the application context when the constructor left it unset; with none at
        // all the caller simply continues.
        if (context == null) {
            context = AppHolder.getContext();
        }
        if (context == null) {
            invokeCallback(callback);
            return;
        }
        // from == 1 marks the return-to-app path used by showAd; only other values advance
        // showCount.
        boolean fromReturn = from == 1;
        //是否允许显示广告
        if (AdPolicy.canShowAd(context, from)) {
            if (isAdAvailable()) {
                // 当前有阻止广告的弹窗
                if (DialogUtil.hasBlockingDialog(currentActivity)) {
                    invokeCallback(callback);
                    return;
                }

                if (isShowingAd) {
                    // 正在展示广告
                    invokeCallback(callback);
                    return;
                }
                LogUtil.Logger.debug(TAG, "Will show ad.");
                // The callback is attached before each show so this request's callback runs on
                // dismissal or failure.
                appOpenAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                LogUtil.Logger.debug(TAG, "onAdDismissedFullScreenContent: ");
                                // Clearing the ad before loadAd matters, since loadAd returns
                                // early while isAdAvailable is true.
                                appOpenAd = null;
                                isShowingAd = false;
                                invokeCallback(callback);
                                //广告返回之后预加载广告
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                LogUtil.Logger.debug(TAG, "onAdFailedToShowFullScreenContent: ");
                                // A failed show drops the ad but does not reload; the next request
                                // will start a load.
                                appOpenAd = null;
                                invokeCallback(callback);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                LogUtil.Logger.debug(TAG, "onAdShowedFullScreenContent: ");
                                // isShowingAd is only set once the ad is actually on screen and is
                                // cleared on dismissal. A show failure drops the ad reference.
                                isShowingAd = true;
                                saveLastShowTime();
                            }
                        }
                );
                appOpenAd.show(currentActivity);
            } else {
                // The caller continues at once rather than waiting for the load.
                invokeCallback(callback);
                //去请求(同一类型同一时间只请求一次)
                loadAd();

                if (!fromReturn) {
                    // Example: three requests with from = 0 and no ad move showCount 1, 2, 3; on
                    // the third a show time is saved and the count goes back to 0.
                    showCount++;
                    if (showCount == 3) {
                        saveLastShowTime();
                        showCount = 0;
                    }
                }
            }
        } else {
            LogUtil.Logger.debug(TAG, "Can not show ad.");
            invokeCallback(callback);
            // Even when showing is refused, a fresh ad is preloaded unless the app is ad-free.
            if (!AdPolicy.isAdFree(context)) {
                if (!isAdAvailable()) {
                    loadAd();
                }
            }
        }
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Example: an ad loaded at time T is usable up to just before T + 4 h; at exactly T + 4 h
        // the strict comparison fails.
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    private boolean isLoadedWithinHours(long hours) {
        return System.currentTimeMillis() - lastLoadTime < TimeUnit.HOURS.toMillis(hours);
    }

    /**
     * Lets callers drop the held activity so the return-to-app path skips showing.
     */
    public void clearCurrentActivity() {
        currentActivity = null;
    }

    /* ActivityLifecycleCallback methods */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Updated on both start and resume so the reference is current before the process ON_START
        // handler runs.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        LogUtil.Logger.debug(TAG, "onActivityResumed: activity = " + activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void showAd() {
        LogUtil.Logger.debug(TAG, "showAd");

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.

        if (currentActivity == null) {
            // No activity has started yet, so there is nothing to host the ad.
            return;
        }

        for (Class<Activity> activityClass : excludedActivities) {
            if (currentActivity.getClass() == activityClass) {
                return;
            }
        }

        // Uses from = 1 and no callback, since nothing waits on this path.
        showAdInternal(1, null);
    }
}
