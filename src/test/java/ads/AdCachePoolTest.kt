package ads

import ad.cache.AdCacheHolder
import ad.cache.CachePoolUtil
import ads.base.AdCacheObject
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.datastore.DataStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cache pool hands out a loaded bidding ad for its place, and drops it once it expires. */
@RunWith(RobolectricTestRunner::class)
class AdCachePoolTest {

    private class LoadedAd : AdCacheObject

    private fun loadedConfig(platform: Int, type: String): PreloadedAd {
        val config = PreloadedAd(PreAdConfig(1), ParallelAdBean().apply { this.platform = platform; this.type = type; price = 2.0 })
        config.loadStateHolder.tryStartLoad()
        config.loadStateHolder.onLoadSuccess(LoadedAd())
        return config
    }

    @Test
    fun loadedAdIsTakenUntilItExpires() {
        DataStore.init(org.robolectric.RuntimeEnvironment.getApplication())
        // The app's own api ads are never cached.
        assertFalse(CachePoolUtil.addToPool(loadedConfig(9999, "api")))
        val config = loadedConfig(102, "sdk")
        assertTrue(CachePoolUtil.addToPool(config))
        assertSame(config, AdCacheHolder.getCachePool().takeCache(1))
        // An ad loaded longer ago than the cache lifetime (at most a day) is dropped.
        val loadedTime = config.loadStateHolder.javaClass.getDeclaredField("loadedTime").apply { isAccessible = true }
        loadedTime.setLong(config.loadStateHolder, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        assertNull(AdCacheHolder.getCachePool().pollCache())
    }
}
