package ads

import ad.event.AdEvent
import com.bytedance.applog.AppLog
import com.singular.sdk.Singular
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The main screen's splash (place 1): the ad server's AdMob config loads, shows over the screen and
 * closes; its impression and revenue go to the app's statistics, and the revenue to attribution.
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    @Test
    fun splashShowsTheServersAdAndCloses() {
        val activity = AdTestEnv.onlineActivity()
        AdTestEnv.seedConfigs(activity, 1)
        AdTestEnv.splashInterval(activity, 0)

        val revenuesBefore = Singular.getAdRevenues().size
        AdTestEnv.showAndClose(activity, 1)
        for (event in listOf(AdEvent.SHOW_SUCCESS, AdEvent.AD_PAID)) {
            assertTrue(AdTestEnv.await {
                AppLog.getEvents().any { it.name == "da_ad_show" && it.params.optString("pull_status") == event.getDescription() &&
                    it.params.optString("da_ad_id") == "admob-unit" }
            })
        }
        // The stand-in's paid event of 1,000 micros reaches Singular as 0.001 USD.
        val revenue = Singular.getAdRevenues().drop(revenuesBefore).single()
        assertEquals("AdMob" to 0.001, revenue.adPlatform to revenue.revenue)
    }
}
