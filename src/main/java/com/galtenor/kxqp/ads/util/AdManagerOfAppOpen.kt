/*
 * Shows app-open ads when the app returns to the foreground, keeping a cache of loaded ads.
 * Activity lifecycle callbacks record the activity most recently started or resumed, and the
 * ON_START process event calls showAd, which uses that activity. showAdIfAvailable first takes an
 * ad from the app-open cache manager. If the cache is empty, it gets a loader from the type 9
 * factory, passes the factory to InitFactory.initInThread, and then posts a live load. When a
 * cached ad closes, the show time is written to AdPrefs and preloadAds posts fillCache to load ads
 * until the cache is full.
 */
package com.galtenor.kxqp.ads.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.galtenor.kxqp.ads.model.request.AdRequestBuilder
import com.galtenor.kxqp.ads.listener.AdListener
import com.galtenor.kxqp.ads.base.AppOpenLoader
import com.galtenor.kxqp.ads.callback.ContinueListener
import com.galtenor.kxqp.ads.config.AdKeys
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.common.base.callback.ContinueCallback

/**
 * AppOpen 广告管理，用来管理整个应用的开屏广告加载和展示
 */
class AdManagerOfAppOpen : Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Empty until a list is assigned, so showAd excludes no activity.
     */
    private var excludedActivities: List<Class<Activity?>> = emptyList()
    /**
     * Null until the first onActivityStarted or onActivityResumed, so an ad is shown only after
     * some activity has come to the front.
     */
    private var currentActivity: Activity? = null
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtil.b(TAG, "onActivityResumed: activity = $activity")
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * When the cache is empty and there is no type 9 factory or loader, continueCallback runs at
     * once. A live load instead reaches continueCallback through ContinueListener.
     */
    private fun showAdIfAvailable(
        activity: Activity,
        type: Int,
        continueCallback: ContinueCallback
    ) {
        LogUtil.b(TAG, "showAdIfAvailable: activity = $activity")
        val ad = CacheManagerFactory.getAppOpenCacheManager().takeAd()
        if (ad != null) {
            ad.show(activity, null, object : AdListener {
                override fun recordShowTime() {
                    // One timestamp is stored twice: once under the per-type key, which is
                    // AdKeys.keyFor(type) plus "lasttime", and once under plain "lasttime". This
                    // keeps both a per-type and an overall last-show time.
                    val now = System.currentTimeMillis()
                    AdPrefs.prefs().edit()
                        .putLong(AdKeys.keyFor(type) + LAST_TIME, now)
                        .putLong(LAST_TIME, now)
                        .apply()
                }

                // Closing a cached ad records the time and refills the cache for the next
                // foreground.
                override fun onAdClosed() {
                    recordShowTime()
                    preloadAds(activity, type)
                }

                override fun onAdSkipped() {
                    continueCallback.onContinue()
                }
            })
        } else {
            val baseFactory = InitFactory.getFactoryByType(9)
            val appOpenSupplier = baseFactory?.getAppOpen()
            if (appOpenSupplier != null) {
                // baseFactory!! holds here because appOpenSupplier can be non-null only when
                // baseFactory is.
                InitFactory.initInThread(activity, baseFactory!!) {
                    postShowAd(appOpenSupplier, activity, type, continueCallback)
                }
            } else {
                continueCallback.onContinue()
            }
        }
    }

    /**
     * The factory is wrapped in AppOpenSupplier so fillCache can ask for a loader once per ad.
     * Nothing is scheduled when getAppOpen returns null.
     */
    fun preloadAds(context: Context, type: Int) {
        val baseFactory = InitFactory.getFactoryByType(9)
        val appOpenSupplier = AppOpenSupplier(baseFactory)
        // This call to getAppOpen only tests whether a loader is available. A non-null result
        // implies that baseFactory is non-null.
        if (appOpenSupplier() != null) {
            InitFactory.initInThread(context, baseFactory!!) {
                postPreload(appOpenSupplier, context, type)
            }
        }
    }


    /**
     * 存留在后台的应用返回前台时，弹出开屏广告
     * 不弹窗口：当前activity为excludedActivities中的类型
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun showAd() {
        LogUtil.b(TAG, "showAd")
        val activity: Activity = currentActivity ?: return
        // The check compares the exact runtime class, so subclasses of an excluded activity are
        // not skipped.
        if (excludedActivities.contains(activity.javaClass)) {
            return
        }
        // Type 1 is used here, and the continuation is a no-op.
        showAdIfAvailable(currentActivity!!, 1) { doNothing() }
    }

    companion object {
        private const val TAG = "AdManagerOfAppOpen"
        private const val LAST_TIME = "lasttime"

        private fun doNothing() {}
        private fun loadAndShow(
            splashAd: AppOpenLoader,
            activity: Activity,
            type: Int,
            continueCallback: ContinueCallback
        ) {
            splashAd.load(
                activity,
                AdRequestBuilder().setType(type).build(),
                ContinueListener(type) { continueCallback.onContinue() })
        }

        private fun postShowAd(
            splashAd: AppOpenLoader,
            activity: Activity, type: Int, continueCallback: ContinueCallback
        ) {
            // The load is scheduled with ThreadUtil.post, just as postPreload schedules fillCache.
            ThreadUtil.post { loadAndShow(splashAd, activity, type, continueCallback) }
        }

        private fun fillCache(
            splashAdSupplier: () -> AppOpenLoader?,
            context: Context,
            type: Int
        ) {
            val cacheManager = CacheManagerFactory.getAppOpenCacheManager()
            // The cache is reset first, then one ad is loaded and added on each pass until isFull
            // reports true.
            cacheManager.reset()
            while (!cacheManager.isFull) {
                // The supplier is called again on every pass, so getAppOpen is asked once per
                // cached ad.
                val splashAd = splashAdSupplier()!!
                val ad = splashAd.load(
                    context,
                    AdRequestBuilder().setType(type).build()
                )
                cacheManager.add(ad)
            }
        }

        private fun postPreload(
            splashAdSupplier: () -> AppOpenLoader?,
            context: Context,
            type: Int
        ) {
            ThreadUtil.post {
                fillCache(
                    splashAdSupplier,
                    context,
                    type
                )
            }
        }
    }
}
