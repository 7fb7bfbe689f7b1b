package ads

import android.view.ViewGroup
import ad.cache.AdManagerOfSplash
import com.bytedance.applog.AppLog
import com.tellatia.l6v.dragsort.AboutActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The resume ad: a base screen coming to the front shows the full-screen ad, then none until the interval has passed. */
@RunWith(RobolectricTestRunner::class)
class ResumeAdTest {
    @Test
    fun baseScreenShowsTheResumeAdOncePerInterval() {
        val controller = Robolectric.buildActivity(AboutActivity::class.java).create()
        val activity = controller.get()
        AdTestEnv.online(activity)
        AdTestEnv.seedConfigs(activity, 13)
        // The resume ad is the home interstitial (place 13), which reads place 8's settings.
        AdTestEnv.splashInterval(activity, 0, placeId = 8)
        controller.start().resume()
        val decor = activity.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null })
        AdTestEnv.closeButton(decor)!!.performClick()
        // The tracker's first resume counts the base screen as one that can show the ad.
        assertTrue(AdTestEnv.await { AppLog.getEvents().any { it.name == "home_resume" && it.params.getString("type") == "有效" } })

        // With an hour between them, the next resume is turned away until the hour has passed.
        AdTestEnv.splashInterval(activity, 3600, placeId = 8)
        assertFalse(AdManagerOfSplash.checkSplashPlace(activity, 13))
    }
}
