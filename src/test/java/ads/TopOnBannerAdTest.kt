package ads

import com.brilano.sdk.banner.api.ATBannerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The launch window's banner (place 11) when the ad server's config names TopOn (102): a class of
 * its own, as the configs that the place learns stay for the process.
 */
@RunWith(RobolectricTestRunner::class)
class TopOnBannerAdTest {
    @Test
    fun cachedTopOnBannerIsShown() =
        AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":102,"ad_id":"topon-banner","price":2.0,"out_time":5000}""") {
            BannerAdTest.cachedBannerIsShown("topon-banner") { it is ATBannerView }
        }
}
