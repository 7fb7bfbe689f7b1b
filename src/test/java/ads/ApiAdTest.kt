package ads

import android.widget.ImageView
import androidx.media3.ui.PlayerView
import ad.cache.AdManagerOfSplash
import com.galtenor.kxqp.ads.api.ApiAdSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject

/** The app's own api ads that the ad server bids at a launch place: they show on the api splash screen and close. */
@RunWith(RobolectricTestRunner::class)
class ApiAdTest {
    /** The image ad (adType 1) at place 2. */
    @Test
    fun apiImageAdShowsOnItsScreenAndCloses() {
        showAndClose(2, AdTestEnv.apiOffer(RuntimeEnvironment.getApplication()))
    }

    /** The VAST video ad (adType 3) at place 13: its player is on the screen. */
    @Test
    fun apiVideoAdPlaysOnItsScreenAndCloses() {
        val vast = """<VAST version="3.0"><Ad id="v1"><InLine><AdSystem>house</AdSystem><Creatives><Creative><Linear>
            <Duration>00:00:15</Duration><MediaFiles><MediaFile type="video/mp4" width="640" height="360">http://127.0.0.1:9/v.mp4</MediaFile>
            </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        val offer = JSONObject(AdTestEnv.apiOffer(RuntimeEnvironment.getApplication()))
        offer.getJSONObject("ad_api_fill").getJSONObject("data").put("adtype", 3).put("video", vast).put("image", "")
        val screen = showAndClose(13, offer.toString())
        assertTrue(AdTestEnv.find(screen.window.decorView) { it is PlayerView } != null)
    }

    private fun showAndClose(placeId: Int, offer: String): ApiAdSplashActivity {
        val activity = AdTestEnv.onlineActivity()
        lateinit var screen: ApiAdSplashActivity
        AdTestEnv.withServerOffering(offer) {
            // The server bids no sdk ad for the place.
            AdTestEnv.seedConfigs(activity, placeId, unit = null)
            // Place 13 takes the server's settings of place 8.
            AdTestEnv.splashInterval(activity, 0, if (placeId == 13) 8 else placeId)
            var closed = false
            var failed = false
            AdManagerOfSplash.show(activity, placeId, onClose = { closed = true }, onFailed = { failed = true; closed = true })
            assertTrue(AdTestEnv.await { shadowOf(activity).peekNextStartedActivity() != null || closed })
            assertEquals(false, failed)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(ApiAdSplashActivity::class.java.name, intent.component!!.className)
            screen = Robolectric.buildActivity(ApiAdSplashActivity::class.java, intent).setup().get()
            val close = screen.findViewById<ImageView>(com.galtenor.kxqp.ads.api.R.id.iv_close)
            // The close button shows once the countdown has run out.
            assertTrue(AdTestEnv.await { close.isShown })
            close.performClick()
            assertTrue(AdTestEnv.await { closed })
        }
        return screen
    }
}
