package ads

import android.app.Activity
import android.widget.ImageView
import ad.cache.AdManagerOfSplash
import com.galtenor.kxqp.ads.api.ApiAdSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's own api ad (an image) that the ad server bids at a launch place (2): it shows on the api splash screen and closes. */
@RunWith(RobolectricTestRunner::class)
class ApiAdTest {
    private val bean = """{"adtype":1,"title":"Api ad","sub_title":"","price":3.0,"image":"http://127.0.0.1:9/ad.png","icon":"",
        "video":"","duration":0,"support_feed":0,"width":600,"height":300,"landing_url":"","deep_link":"","ad_source":"api",
        "click_type":0,"needSureDownload":0,"mini_name":"","mini_path":""}"""

    @Test
    fun apiImageAdShowsOnItsScreenAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.withServerOffering("""{"ty":"api","ad_plat":9999,"ad_id":"api-unit","price":3.0,"out_time":5000,"ad_api_fill":{"code":1,"data":$bean}}""") {
            // The server bids no sdk ad for the place.
            AdTestEnv.seedConfigs(activity, 2, unit = null)
            var closed = false
            var failed = false
            AdManagerOfSplash.show(activity, 2, onClose = { closed = true }, onFailed = { failed = true; closed = true })
            assertTrue(AdTestEnv.await { shadowOf(activity).peekNextStartedActivity() != null || closed })
            assertEquals(false, failed)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(ApiAdSplashActivity::class.java.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(ApiAdSplashActivity::class.java, intent).setup().get()
            val close = screen.findViewById<ImageView>(com.galtenor.kxqp.ads.api.R.id.iv_close)
            // The close button shows once the countdown has run out.
            assertTrue(AdTestEnv.await { close.isShown })
            close.performClick()
            assertTrue(AdTestEnv.await { closed })
        }
    }
}
