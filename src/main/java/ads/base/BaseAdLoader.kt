package ads.base

/**
 * Base of a network's native ad adapter that a factory of [BaseAdFactory] hands out.
 */
abstract class BaseAdLoader : AdCacheObject
