package ads

import android.os.Looper
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import ad.cache.AdManagerOfSplash
import ad.event.AdEvent
import com.bytedance.applog.AppLog
import com.tellatia.l6v.dragsort.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The resume ad (place 13): a base screen shows it when the app comes back from the background,
 * once for the return (not on the first start), then none until the interval has passed.
 */
@RunWith(RobolectricTestRunner::class)
class ResumeAdTest {
    @Test
    fun baseScreenShowsTheResumeAdOnceWhenTheAppComesBack() {
        // The host creates the manifest's providers at process start (ProcessLifecycleOwner's among them).
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galtenor.multiaccounts.androidx-startup")
        val controller = Robolectric.buildActivity(AboutActivity::class.java).create()
        val activity = controller.get()
        AdTestEnv.online(activity)
        AdTestEnv.seedConfigs(activity, 13)
        // The resume ad is the home interstitial (place 13), which reads place 8's settings.
        AdTestEnv.splashInterval(activity, 0, placeId = 8)
        controller.start().resume()
        // To the background (the process stops 0.7 s after its last screen) and back.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.restart().resume()
        val decor = activity.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { AdTestEnv.closeButton(decor) != null })
        AdTestEnv.closeButton(decor)!!.performClick()
        // The tracker's first resume counts the base screen as one that can show the ad.
        assertTrue(AdTestEnv.await { AppLog.getEvents().any { it.name == "home_resume" && it.params.getString("type") == "有效" } })
        // One request in all: none at the first start, one for the return (the tracker and the
        // screen both check it).
        fun events(event: AdEvent) = AppLog.getEvents().count { it.name == "da_ad_show" &&
            it.params.optString("ad_position_new") == "home插屏" && it.params.optString("pull_status") == event.getDescription() }
        assertTrue(AdTestEnv.await { events(AdEvent.SHOW_SUCCESS) == 1 })
        assertEquals(1, events(AdEvent.SHOW_CHANCE))

        // With an hour between them, the next return is turned away until the hour has passed.
        AdTestEnv.splashInterval(activity, 3600, placeId = 8)
        assertFalse(AdManagerOfSplash.checkSplashPlace(activity, 13))
    }
}
