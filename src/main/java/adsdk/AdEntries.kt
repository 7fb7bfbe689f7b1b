package adsdk

/*
 * The names under which the home screen reaches the ad channels.
 */

/** The main screen's splash: place 1 of the splash channel. */
typealias SplashAd = ad.cache.AdManagerOfSplash

/** The home's native banner (place 5), filled into the native banner view. */
typealias BannerAds = ad.cache.NativeAdLoader

/** The native icon ads placed in the home grid (place 9). */
typealias NativeIconAds = ad.cache.NativeIconAdManager

/** Fills the banner cache of a place (11, the launch window's banner) ahead of its show. */
typealias AdPreloader = ad.cache.BannerAdManager

/** The server switches and the new-user shield that keep ads off. */
typealias AdSwitch = com.galtenor.kxqp.ads.util.AdManager
