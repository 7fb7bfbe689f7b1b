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

/** A launch interstitial place (3, the shortcut launch) whose server config is TopOn's (ad_plat 102): it loads and shows through the TopOn adapter. */
@RunWith(RobolectricTestRunner::class)
class TopOnAdTest {
    @Test
    fun topOnInterstitialLoadsAndShows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":102,"ad_id":"topon-unit","price":2.0,"out_time":5000}""") {
            AdTestEnv.seedConfigs(activity, 3, unit = "topon-unit")
            var closed = false
            var failed = false
            AdManagerOfSplash.show(activity, 3, onClose = { closed = true }, onFailed = { failed = true; closed = true })
            val decor = activity.window.decorView as ViewGroup
            assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null || closed })
            assertEquals(false, failed)
            AdTestEnv.closeButton(decor)!!.performClick()
            assertTrue(AdTestEnv.await { closed })
        }
    }
}
