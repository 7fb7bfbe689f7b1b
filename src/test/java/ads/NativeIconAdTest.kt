package ads

import android.app.Activity
import android.view.View
import android.widget.TextView
import adsdk.NativeIconAds
import app.ads.model.NativeIconAdResult
import com.brilano.sdk.nativead.api.ATNativeAdView
import com.galtenor.kxqp.top.R
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home grid's native icon (place 9): the native ad from the server's config comes back as an icon cell. */
@RunWith(RobolectricTestRunner::class)
class NativeIconAdTest {
    @Test
    fun nativeIconComesBackForTheHomeGrid() {
        val activity = AdTestEnv.onlineActivity()
        AdTestEnv.seedConfigs(activity, 9)
        assertTrue(loadIcon(activity) is NativeAdView)
    }

    /** TopOn's (102): its self-rendered icon, with the part that the grid sizes to its cell. */
    @Test
    fun topOnIconComesBackForTheHomeGrid() {
        val activity = AdTestEnv.onlineActivity()
        AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":102,"ad_id":"topon-icon","price":2.0,"out_time":5000}""") {
            AdTestEnv.seedConfigs(activity, 9, "topon-icon")
            val icon = loadIcon(activity)
            assertTrue(icon is ATNativeAdView && icon.findViewById<View>(R.id.root_relative) != null)
        }
    }

    /** The app's own api ad (9999): the bean's title and image, with the part that the grid sizes. */
    @Test
    fun apiIconComesBackForTheHomeGrid() {
        val activity = AdTestEnv.onlineActivity()
        AdTestEnv.withServerOffering(AdTestEnv.apiOffer(activity)) {
            // The server bids no sdk ad for the place.
            AdTestEnv.seedConfigs(activity, 9, unit = null)
            val icon = loadIcon(activity)
            assertTrue(icon.findViewById<View>(R.id.root_relative) != null)
            assertEquals("Api ad", icon.findViewById<TextView>(R.id.tv_title).text.toString())
        }
    }

    private fun loadIcon(activity: Activity): View {
        var icons: List<NativeIconAdResult>? = null
        NativeIconAds.load(activity) { icons = it }
        assertTrue(AdTestEnv.await { icons?.singleOrNull() != null })
        return icons!!.single().adView
    }
}
