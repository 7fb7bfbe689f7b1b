/*
 * Tracks the activity in the foreground and reacts to lifecycle events for ads. registerCallbacks
 * attaches an ActivityLifecycleListener to the application. From then on, each resume stores the
 * activity in currentActivity. The first resume that finds the home_resume flag unset sends a
 * home_resume event, and for ResumeAdSupport activities it asks AdManagerOfSplash to check for a
 * resume ad. Destroying a whitelisted activity sets DataStore's ad-activity-showing flag back to
 * false.
 */
package ad.cache

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.bi.EventTracker
import com.galtenor.kxqp.datastore.DataStore
import ad.resume.ResumeAdSupport

object ActivityTracker {
    /**
     * Fully qualified class names of ad SDK screens, matched exactly against
     * componentName.className in onActivityDestroyed, so a subclass or an activity with another
     * name never matches.
     */
    private val whitelistActivities = setOf(
        "com.google.android.gms.ads.AdActivity",
        "com.anythink.core.common.inner.ui.ATPortraitActivity",
        "com.anythink.core.common.inner.ui.ATPortraitTranslucentActivity",
        "com.anythink.core.common.inner.ui.ATLandscapeTranslucentActivity",
        "com.applovin.adview.AppLovinFullscreenActivity",
        "com.applovin.creative.MaxCreativeDebuggerActivity",
        "com.applovin.creative.MaxCreativeDebuggerDisplayedAdActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTFullScreenExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTFullScreenVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTRewardExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTWebsiteActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTRewardVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTFullWebActivity",
        "com.bytedance.sdk.openadsdk.activity.TTRewardWebActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTHistoryLandingPageActivity",
        "com.facebook.ads.AudienceNetworkActivity",
        "com.ironsource.sdk.controller.ControllerActivity",
        "com.ironsource.sdk.controller.OpenUrlActivity",
        "com.ironsource.sdk.controller.InterstitialActivity",
        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
        "com.mbridge.msdk.config.activity.MBRewardVideoActivity",
        "com.mbridge.msdk.activity.MBCommonActivity",
        "com.smartdigimkt.sdk.basead.ui.ATPortraitActivity",
        "com.smartdigimkt.sdk.basead.ui.ATPortraitTranslucentActivity",
        "com.smartdigimkt.sdk.basead.ui.ATLandscapeTranslucentActivity",
        "com.smartdigimkt.expressad.reward.player.ATRewardVideoActivity",
        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay",
        "com.vungle.ads.internal.ui.VungleActivity",
        "com.yandex.mobile.ads.common.AdActivity"
    )

    /**
     * Overwritten on every resume and never cleared on pause or destroy, so in the background it
     * still holds the last resumed activity; it stays null until the first resume after
     * registerCallbacks.
     */
    var currentActivity: ActivityInfo? = null
        private set

    /**
     * Each call registers one more listener, and every registered listener then runs its
     * callbacks.
     */
    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
    }


    /**
     * 广告过后清除，以及当前广告占用信息
     * */
    class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val className = activity.componentName.className
        }

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            val className = activity.javaClass.name
            val isResumeAd = activity is ResumeAdSupport
            currentActivity = ActivityInfo(
                supportResumeAd = isResumeAd,
                className = className,
            )
            //未曾触发过回来该界面的有效次数
            val alreadyReported = DataStore.homeResumeReported().getAndSet(true)
            if (!alreadyReported) {
                EventTracker.trackEvent("home_resume") {
                    val resumeType = if (isResumeAd) "有效" else "无效_不可展示的界面"
                    mapOf(
                        "type" to resumeType,
                        "top_activity" to className.toString(),
                    )
                }
                // Sits inside the first-report branch, so a ResumeAdSupport activity resumed after
                // the flag is set gets no resume-ad check from here.
                if(isResumeAd) AdManagerOfSplash.checkResumeAd(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            val className = activity.componentName.className

            // Only whitelisted ad screens reset adActivityShowing; destroying any other activity
            // leaves the flag as it is.
            if (whitelistActivities.contains(className)) {
                DataStore.adActivityShowing().update(false)
            }
        }

    }

    /**
     * 当前活动信息
     * @param supportResumeAd 是否能够展示回到前台的广告
     * @param className 界面名称
     * */
    data class ActivityInfo(
        val supportResumeAd: Boolean,
        val className: String
    )
}
