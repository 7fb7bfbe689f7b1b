package ads

import android.app.Activity
import adsdk.BannerAds
import com.galtenor.kxqp.ads.view.NativeBanner
import com.google.android.gms.ads.nativead.NativeAdView
import androidx.viewpager.widget.ViewPager
import com.galtenor.kxqp.ads.aggregate.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home's native banner (place 5): the AdMob native ad from the server's config becomes a page of the banner. */
@RunWith(RobolectricTestRunner::class)
class NativeBannerAdTest {
    @Test
    fun nativeAdBecomesAPageOfTheHomesBanner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.seedConfigs(activity, 5)
        val banner = NativeBanner(activity)
        activity.setContentView(banner)
        BannerAds.attach(activity, banner)
        val pager = banner.findViewById<ViewPager>(R.id.viewpager_native_ad)
        assertTrue(AdTestEnv.await { (0 until pager.childCount).any { pager.getChildAt(it) is NativeAdView } })
    }
}
