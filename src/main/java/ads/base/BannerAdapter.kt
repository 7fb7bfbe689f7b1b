package ads.base

/**
 * Base of a network's banner ad adapter that a factory of [BaseAdFactory] hands out.
 */
abstract class BannerAdapter : AdCacheObject
