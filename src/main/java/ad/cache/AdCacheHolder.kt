package ad.cache

import ads.base.AdProviderBase
import ads.base.BannerAdapter
import ads.base.BaseAdNetwork
import java.util.concurrent.atomic.AtomicReference

/**
 * The cache pools of loaded ads: one for the splash and interstitial places, one for the
 * rewarded video and one for the banners. They live as long as the process.
 */
object AdCacheHolder {
    val splashCache: CachePool<AdProviderBase> = object : CachePool<AdProviderBase>() {}

    /** The rewarded-video pool. */
    val rewardCache: AtomicReference<CachePool<BaseAdNetwork>> = AtomicReference(object : CachePool<BaseAdNetwork>() {})

    private val bannerCache: CachePool<BannerAdapter> = object : CachePool<BannerAdapter>() {}

    fun getCachePool(): CachePool<AdProviderBase> = splashCache

    fun getBannerCache(): CachePool<BannerAdapter> = bannerCache
}
