package ad.cache

/**
 * The ad places by kind: 1, 2, 3 are the splash interstitials (main screen, app launch,
 * shortcut), 8 and 13 the home interstitials, 14 the cache-only preload place, 5 the native
 * banner, 9 the native icons, 10 and 11 the banners and 12 the rewarded video.
 */
object PlaceGroups {
    private val mainPlaces = setOf(1, 2, 3)
    private val interstitialPlaces = mainPlaces + setOf(8, 13)
    private val nativePlaces = setOf(5, 9)
    private val bannerPlaces = setOf(10, 11)
    private val allPlaces = interstitialPlaces + nativePlaces + bannerPlaces + 12

    fun isMainPlace(placeId: Int?): Boolean = placeId in mainPlaces

    fun isMainPlaceOrEight(placeId: Int?): Boolean = placeId in interstitialPlaces

    /** Places whose parallel batch waits for the app's own api ad. */
    fun isLegacyPlace(placeId: Int?): Boolean = placeId in interstitialPlaces

    fun isSplashPlace(placeId: Int?): Boolean = placeId in nativePlaces

    fun isPagePlace(placeId: Int?): Boolean = placeId in bannerPlaces

    fun isPlace12(placeId: Int?): Boolean = placeId == 12

    fun isAllPlace(placeId: Int?): Boolean = placeId in allPlaces

    fun isKnownPlace(placeId: Int?): Boolean = placeId in allPlaces || placeId == 14
}
