package ads.base

/**
 * Base of a network's interstitial ad adapter that a factory of [BaseAdFactory] hands out.
 */
abstract class AdProviderBase : AdCacheObject
