/*
 * Keeps at most one app-open ad loaded in the main process and shows it over the current
 * foreground activity, either when the process comes to the foreground or when a caller asks and
 * waits on a continue callback. The constructor hooks into activity and process lifecycle events
 * only when the process check and AdGate allow it; otherwise context stays null and no lifecycle
 * events reach this object. Activity callbacks track the foreground activity that a show uses as
 * its anchor. Load and show state sits in fields that the ad callbacks update, and a successful
 * show or every third missed explicit request writes a timestamp to shared preferences.
 */
package com.galtenor.kxqp.ads.admob.util;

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

import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.config.AdConfig;
import com.galtenor.kxqp.ads.config.AdGate;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.appcore.common.util.AdCallbacks;
import com.appcore.common.util.AppContext;
import com.appcore.common.util.AppUtils;
import com.appcore.common.util.log.Logger;

import java.util.concurrent.TimeUnit;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Created lazily under the class lock; only the first getInstance call's application is used.
     */
    private static AppOpenManager instance;
    private static boolean isShowingAd = false;
    /**
     * Set when a load request starts and cleared in both load callbacks, so repeated calls do not
     * overlap requests.
     */
    private static boolean isLoadingAd = false;
    /**
     * Null when the constructor returned early; loadAd then issues no request, and
     * showAdIfAvailable tries AppContext.getContext() instead.
     */
    private Context context;

    private AppOpenAd appOpenAd = null;
    /**
     * Updated on every activity start and resume, and used as the activity passed to show().
     */
    private Activity currentActivity;
    /**
     * Wall-clock millis of the last successful load, used by the freshness check.
     */
    private long loadTime;

    /**
     * One-shot: invokeContinueCallback runs it at most once and then drops it.
     */
    private AdCallbacks.ContinueCallback continueCallback;

    /**
     * Counts explicit show requests that found no ready ad; every third one records a show time.
     */
    private static int showCounter = 0;

    private AppOpenManager(Application application) {
        Logger.debug("AppOpenManager", "AppOpenManager: process =" + AppUtils.getProcessName());
        if (!AppContext.isMainProcess(application)) {
            return;
        }
        if (AdGate.shouldSkip(application)) {
            return;
        }
        this.context = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // region Singleton
    public synchronized static AppOpenManager getInstance(Application application) {
        // Later calls return the existing instance and ignore their argument.
        if (instance == null) {
            instance = new AppOpenManager(application);
        }
        return instance;
    }

    public synchronized static AppOpenManager getInstance() {
        return getInstance(AppContext.getApplication());
    }
    // endregion

    public void loadAd() {
        // Do not load app open ad if already available.
        if (isAdAvailable()) {
            return;
        }
        // Or already loading.
        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                Logger.debug("AppOpenManager", "onAdLoaded: ");
                // Called when an app open ad has loaded.
                appOpenAd = ad;
                // The freshness window starts here, not when the request was sent.
                loadTime = System.currentTimeMillis();
                isLoadingAd = false;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Logger.debug("AppOpenManager", "onAdFailedToLoad: loadAdError = " + loadAdError);
                isLoadingAd = false;
            }
        };
        AdRequest request = createAdRequest();
        String adUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        Logger.debug("AppOpenManager", "fetchAd: adUnit = " + adUnit);
        if (context != null) {
            AppOpenAd.load(context, adUnit, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
        }
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Strict comparison: with hours = 4 the limit is 14,400,000 ms, so an ad loaded 3h59m ago
     * passes and one loaded exactly 4h ago fails.
     */
    private boolean isLoadedWithinHours(long hours) {
        return System.currentTimeMillis() - this.loadTime < TimeUnit.HOURS.toMillis(hours);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // A stale ad stays referenced but counts as unavailable, so loadAd will fetch a
        // replacement over it.
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Logger.debug("AppOpenManager", "onActivityResumed: activity = " + activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(boolean splash) {
        if (context == null) {
            context = AppContext.getContext();
        }
        if (context == null) {
            invokeContinueCallback();
            return;
        }
        // In every branch the continue callback runs, either right away or later from the
        // full-screen callback once the ad closes or fails.
        boolean adShowable = AdGate.canShowAd(context);
        if (adShowable) {
            if (isAdAvailable()) {
                // Skip excluded activities, and do not show the ad again if it is already showing.
                if (AppUtils.isExcludedActivity(currentActivity) || isShowingAd) {
                    invokeContinueCallback();
                    return;
                }
                Logger.debug("AppOpenManager", "Will show ad.");
                // Set the fullscreen callback to be called when the ad is dismissed
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logger.debug("AppOpenManager", "onAdDismissedFullScreenContent: ");
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isShowingAd = false;
                        invokeContinueCallback();
                        // Incur another ad.
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.debug("AppOpenManager", "onAdFailedToShowFullScreenContent: ");
                        appOpenAd = null;
                        invokeContinueCallback();
                        loadAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.debug("AppOpenManager", "onAdShowedFullScreenContent: ");
                        // Set only once the ad is visible, so an ON_START arriving during the show
                        // does not start a second one.
                        isShowingAd = true;
                        // Record showed ad's time.
                        recordShowTime();
                    }
                });
                appOpenAd.show(currentActivity);
            } else {
                invokeContinueCallback();
                loadAd();
                // Splash requests (from ON_START) never touch the counter. Trace: three explicit
                // misses take it 1, 2, 3; the third writes the timestamp and resets it to 0.
                if (!splash) {
                    showCounter++;
                    if (showCounter == 3) {
                        recordShowTime();
                        showCounter = 0;
                    }
                }
            }
        } else {
            Logger.debug("AppOpenManager", "Can not show ad.");
            invokeContinueCallback();
        }
    }

    private void recordShowTime() {
        // The first key's prefix comes from the "sl" preference (default 1); both keys get the
        // same timestamp.
        String plat = InitFactory.getPref("sl", 1);
        long now = System.currentTimeMillis();
        AdConfig.prefs.edit().putLong(plat + "lasttime", now).putLong("main_splash_last_time", now)
                .apply();
    }

    private void invokeContinueCallback() {
        Logger.debug("AppOpenManager", "callContinue: mCallback = " + continueCallback);
        // Nulling after the call keeps a later dismiss or failure from running the same callback
        // twice.
        if (continueCallback != null) {
            continueCallback.onContinue();
            continueCallback = null;
        }
    }

    /**
     * Fires through ProcessLifecycleOwner when the app as a whole moves to the foreground, not on
     * each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void showAd() {
        Logger.debug("AppOpenManager", "showAd");
        // This early return does not run invokeContinueCallback, so any pending callback stays
        // set.
        if (currentActivity instanceof ShortCutActivity) {
            return;
        }
        showAdIfAvailable(true);
    }

    /**
     * Shows the ad if available, then continues through the callback.
     */
    public void showAdWithCallback(AdCallbacks.ContinueCallback callback) {
        Logger.debug("AppOpenManager", "showAd callback = " + callback);
        // Replaces any pending callback without running it.
        this.continueCallback = callback;
        showAdIfAvailable(false);
    }

    /**
     * 清除当前的activity记录.
     */
    public void clearCurrentActivity() {
        currentActivity = null;
    }
}
