package ads

import android.view.View
import android.widget.FrameLayout
import ad.cache.AdCacheHolder
import app.manager.AppInfo
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AppAnimationDialog
import adsdk.AdPreloader
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.model.AdConfigResponse
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The launch window's banner (place 11): the home fills its cache from the ad server, a clone's launch window shows it. */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    /** AdMob's, the ad server's usual config. */
    @Test
    fun cachedBannerIsShownInTheLaunchDialog() = cachedBannerIsShown("admob-unit") { it is AdView }

    companion object {
        /** The banner of [unit] from the ad server is cached by the home and shown in the launch dialog. */
        fun cachedBannerIsShown(unit: String, banner: (View) -> Boolean) {
            val activity = AdTestEnv.onlineActivity()
            // The server's place settings switch the banner place on.
            AdManager.saveConfigList(activity, listOf(AdConfigResponse().apply { placeId = 11 }))
            val cache = AdCacheHolder.getBannerCache()
            // The home fills the cache with its app context: the first fill learns the place's configs
            // from the ad server, a later one loads the banner.
            if (System.getProperty("app.adsocket") == null) AdTestEnv.adServer()
            AdPreloader.preload(activity.applicationContext, 11)
            assertTrue(AdTestEnv.await { AdSocketClientProxy.getCacheParallelAdBeanList(activity, 11).map { it.adUnitId } == listOf(unit) })
            var polls = 0
            // A fill already running turns a preload away, so it is asked again now and then.
            assertTrue(AdTestEnv.await { if (polls++ % 25 == 0) AdPreloader.preload(activity.applicationContext, 11); cache.getCaches().isNotEmpty() })

            // A clone's launch window, as AutoStartLauncher opens it, shows the cached banner at its foot.
            AppAnimationDialog.getInstance().withAppInfo(AppInfo("com.example.maps", "Maps", null, null, null, null, null))
                .withRunning(true).withAdShown(false).showDialog(activity)
            val container = ShadowDialog.getLatestDialog().findViewById<FrameLayout>(R.id.fl_ad_bottom)
            assertTrue(AdTestEnv.await { container.childCount == 1 && AdTestEnv.find(container.getChildAt(0), banner) != null })
        }
    }
}
