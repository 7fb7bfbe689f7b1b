package ads

import android.view.ViewGroup
import ad.event.AdEvent
import com.bytedance.applog.AppLog
import com.singular.sdk.Singular
import home.HomeEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home's splash (place 1) on the first home of a launch: the ad server's AdMob config loads,
 * shows over the home and closes; its impression and revenue go to the app's statistics, and the
 * revenue to attribution.
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    @Test
    fun homeShowsTheServersSplashAndCloses() {
        AdTestEnv.seedConfigs(AdTestEnv.onlineActivity(), 1)
        AdTestEnv.splashInterval(HomeEnv.app, 0)
        val revenuesBefore = Singular.getAdRevenues().size

        val home = HomeEnv.openHome()
        val decor = home.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null })
        // The home goes on once its splash has closed (a launch has no resume ad).
        assertTrue(AdTestEnv.await {
            AdTestEnv.closeButton(decor)?.performClick()
            AppLog.getEvents().any { it.name == "da_main_page_ad_finish" }
        })
        for (event in listOf(AdEvent.SHOW_SUCCESS, AdEvent.AD_PAID)) {
            assertTrue(AdTestEnv.await {
                AppLog.getEvents().any { it.name == "da_ad_show" && it.params.optString("pull_status") == event.getDescription() &&
                    it.params.optString("da_ad_id") == "admob-unit" }
            })
        }
        // The stand-in's paid event of 1,000 micros reaches Singular as 0.001 USD.
        val revenue = Singular.getAdRevenues().drop(revenuesBefore).first()
        assertEquals("AdMob" to 0.001, revenue.adPlatform to revenue.revenue)
    }
}
