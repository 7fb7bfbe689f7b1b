package ads

import android.app.Activity
import ad.cache.AdCacheHolder
import ad.cache.BannerAdManager
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.ads.view.NativeBanner
import com.galtenor.kxqp.model.AdConfigResponse
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home's banner (place 10): the cache fills from the ad server's config and the banner shows in the native banner. */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    @Test
    fun cachedBannerIsShownInTheHomesBanner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.adServer()
        // The server's place settings switch the banner place on.
        AdManager.saveConfigList(activity, listOf(AdConfigResponse().apply { placeId = 10 }))
        val cache = AdCacheHolder.getBannerCache()
        // The first fill learns the place's configs from the ad server; the next one loads the banner.
        BannerAdManager.preload(activity, 10)
        assertTrue(AdTestEnv.await { AdSocketClientProxy.getCacheParallelAdBeanList(activity, 10).isNotEmpty() })
        var polls = 0
        // A fill already running turns a preload away, so it is asked again now and then.
        assertTrue(AdTestEnv.await { if (polls++ % 25 == 0) BannerAdManager.preload(activity, 10); cache.getCaches().isNotEmpty() })

        val banner = NativeBanner(activity)
        BannerAdManager.attach(activity, banner)
        assertTrue(AdTestEnv.await { banner.childCount == 1 && banner.getChildAt(0) is AdView })
    }
}
