package ads

import android.app.Activity
import android.view.ViewGroup
import ad.cache.AdManagerOfSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home return place (13) whose server config is AppLovin MAX's (ad_plat 104): the AppLovin SDK inits for MAX, and the interstitial loads and shows through its adapter. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdTest {
    @Test
    fun appLovinInterstitialLoadsAndShows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":104,"ad_id":"applovin-unit","price":2.0,"out_time":5000}""") {
            AdTestEnv.seedConfigs(activity, 13, unit = "applovin-unit")
            // Place 13 takes the server's settings of place 8.
            AdTestEnv.splashInterval(activity, 0, 8)
            var closed = false
            var failed = false
            AdManagerOfSplash.show(activity, 13, onClose = { closed = true }, onFailed = { failed = true; closed = true })
            val decor = activity.window.decorView as ViewGroup
            assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null || closed })
            assertEquals(false, failed)
            AdTestEnv.closeButton(decor)!!.performClick()
            assertTrue(AdTestEnv.await { closed })
        }
    }
}
