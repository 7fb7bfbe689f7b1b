package ads

import ads.base.BaseAdFactory

/**
 * Which interstitial places (1, 2, 3, 8, 13) use the app-open (resume) unit of a platform: only
 * AdMob serves one.
 */
object PlaceFilter {
    fun alwaysAllowed(placeId: Int): Boolean = AdSwitches.isInPrimaryOr8(placeId)

    fun alwaysAllowedForPlatform(placeId: Int, platform: Int?): Boolean =
        alwaysAllowed(placeId) && BaseAdFactory.isSupportedPlatform(platform)
}
