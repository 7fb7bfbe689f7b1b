package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject

/** The app's own api ads that the ad server bids at a launch place: they show on the api splash screen and close. */
@RunWith(RobolectricTestRunner::class)
class ApiAdTest {
    private val bean = """{"adtype":1,"title":"Api ad","sub_title":"","price":3.0,"image":"http://127.0.0.1:9/ad.png","icon":"",
        "video":"","duration":0,"support_feed":0,"width":600,"height":300,"landing_url":"","deep_link":"","ad_source":"api",
        "click_type":0,"needSureDownload":0,"mini_name":"","mini_path":""}"""

    /** The image ad (adType 1) at place 2. */
    @Test
    fun apiImageAdShowsOnItsScreenAndCloses() {
        showAndClose(2, bean)
    }

    /** The VAST video ad (adType 3) at place 13: its player is on the screen. */
    @Test
    fun apiVideoAdPlaysOnItsScreenAndCloses() {
        val vast = """<VAST version="3.0"><Ad id="v1"><InLine><AdSystem>house</AdSystem><Creatives><Creative><Linear>
            <Duration>00:00:15</Duration><MediaFiles><MediaFile type="video/mp4" width="640" height="360">http://127.0.0.1:9/v.mp4</MediaFile>
            </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        val screen = showAndClose(13, JSONObject(bean).put("adtype", 3).put("video", vast).put("image", "").toString())
        assertTrue(find(screen.window.decorView) { it is PlayerView } != null)
    }

    private fun find(view: View, match: (View) -> Boolean): View? =
        if (match(view)) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    private fun showAndClose(placeId: Int, apiBean: String): ApiAdSplashActivity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        lateinit var screen: ApiAdSplashActivity
        AdTestEnv.withServerOffering("""{"ty":"api","ad_plat":9999,"ad_id":"api-unit","price":3.0,"out_time":5000,"ad_api_fill":{"code":1,"data":$apiBean}}""") {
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
