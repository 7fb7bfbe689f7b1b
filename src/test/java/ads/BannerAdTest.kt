package ads

import android.app.Activity
import android.widget.FrameLayout
import ad.cache.AdCacheHolder
import ad.cache.BannerAdManager
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.model.AdConfigResponse
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The launch window's banner (place 11): the home fills its cache from the ad server, the launch dialog shows it. */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    @Test
    fun cachedBannerIsShownInTheLaunchDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.adServer()
        // The server's place settings switch the banner place on.
        AdManager.saveConfigList(activity, listOf(AdConfigResponse().apply { placeId = 11 }))
        val cache = AdCacheHolder.getBannerCache()
        // The first fill learns the place's configs from the ad server; a later one loads the banner.
        BannerAdManager.preload(activity, 11)
        assertTrue(AdTestEnv.await { AdSocketClientProxy.getCacheParallelAdBeanList(activity, 11).isNotEmpty() })
        var polls = 0
        // A fill already running turns a preload away, so it is asked again now and then.
        assertTrue(AdTestEnv.await { if (polls++ % 25 == 0) BannerAdManager.preload(activity, 11); cache.getCaches().isNotEmpty() })

        val container = FrameLayout(activity)
        BannerAdManager.showInContainer(activity, 11, container)
        assertTrue(AdTestEnv.await { container.childCount == 1 && container.getChildAt(0) is AdView })
    }
}
