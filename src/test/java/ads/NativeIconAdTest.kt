package ads

import android.app.Activity
import adsdk.NativeIconAds
import app.ads.model.NativeIconAdResult
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home grid's native icon (place 9): the AdMob native ad from the server's config comes back as an icon cell. */
@RunWith(RobolectricTestRunner::class)
class NativeIconAdTest {
    @Test
    fun nativeIconComesBackForTheHomeGrid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.seedConfigs(activity, 9)
        var icons: List<NativeIconAdResult>? = null
        NativeIconAds.load(activity) { icons = it }
        assertTrue(AdTestEnv.await { icons?.singleOrNull()?.adView is NativeAdView })
    }
}
