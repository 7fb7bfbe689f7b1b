package ads

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A launch place whose server config names another network than AdMob: the factory that the
 * config's ad_plat picks starts its SDK, and its interstitial loads and shows through its adapter.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkInterstitialTest {
    /** TopOn (102) at the shortcut launch (place 3). */
    @Test
    fun topOnInterstitialLoadsAndShows() = showsAndCloses(102, 3)

    /** LevelPlay (107) at the home return (place 13). */
    @Test
    fun levelPlayInterstitialLoadsAndShows() = showsAndCloses(107, 13)

    /** AppLovin MAX (104) at the home return (place 13). */
    @Test
    fun appLovinInterstitialLoadsAndShows() = showsAndCloses(104, 13)

    private fun showsAndCloses(adPlat: Int, placeId: Int) {
        val activity = AdTestEnv.onlineActivity()
        val unit = "unit-$adPlat"
        AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":$adPlat,"ad_id":"$unit","price":2.0,"out_time":5000}""") {
            AdTestEnv.seedConfigs(activity, placeId, unit)
            // Place 13 takes the server's settings of place 8.
            AdTestEnv.splashInterval(activity, 0, if (placeId == 13) 8 else placeId)
            AdTestEnv.showAndClose(activity, placeId)
        }
    }
}
