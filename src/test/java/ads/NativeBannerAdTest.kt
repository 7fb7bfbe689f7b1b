package ads

import android.view.View
import android.widget.ImageView
import adsdk.BannerAds
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.brilano.sdk.nativead.api.ATNativeAdView
import com.galtenor.kxqp.ads.view.NativeBanner
import com.google.android.gms.ads.nativead.NativeAdView
import app.ads.model.NativeAdRenderer
import androidx.viewpager.widget.ViewPager
import com.galtenor.kxqp.ads.aggregate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home's native banner (place 5): the native ad of the network that the server's config names
 * becomes a page of the banner.
 */
@RunWith(RobolectricTestRunner::class)
class NativeBannerAdTest {
    /** AdMob's, the ad server's usual config. */
    @Test
    fun nativeAdBecomesAPageOfTheHomesBanner() = becomesAPage(null) { it is NativeAdView }

    /** The AdMob page shows its ad's headline. */
    @Test
    fun nativeAdPageShowsItsHeadline() = becomesAPage(null) { it is NativeAdView && it.headlineView?.visibility == View.VISIBLE }

    /** TopOn's (102). */
    @Test
    fun topOnNativeAdBecomesAPage() = becomesAPage(102) { it is ATNativeAdView }

    /** AppLovin MAX's (104). */
    @Test
    fun appLovinNativeAdBecomesAPage() = becomesAPage(104) { it is MaxNativeAdView }

    /** The app's own api ad (9999): its image. */
    @Test
    fun apiImageAdBecomesAPage() = becomesAPage(9999) { it is ImageView && it.id == com.galtenor.kxqp.ads.api.R.id.iv_main_pic }

    /**
     * An ad-free user's banner keeps the remove-ad offer hidden when ads arrive, and holds no more
     * ad pages than the place allows (one, as the server sets none for place 5).
     */
    @Test
    fun adFreeBannerHidesRemoveAdOfferAndKeepsThePageLimit() {
        val activity = AdTestEnv.onlineActivity()
        val banner = NativeBanner(activity)
        activity.setContentView(banner)
        banner.setAdFree(true)
        banner.appendItems((1..2).map { NativeAdRenderer.create(activity, View(activity), "ad $it", "") })
        assertEquals(View.GONE, banner.removeAdView.visibility)
        assertEquals(1, banner.findViewById<ViewPager>(R.id.viewpager_native_ad).adapter!!.count)
    }

    /** [adPlat]: the network that the ad server offers for the place instead of AdMob. */
    private fun becomesAPage(adPlat: Int?, page: (View) -> Boolean) {
        val activity = AdTestEnv.onlineActivity()
        val show = {
            // The server bids no sdk ad for the api ad's place.
            AdTestEnv.seedConfigs(activity, 5, when (adPlat) { null -> "admob-unit"; 9999 -> null; else -> "unit-$adPlat" })
            val banner = NativeBanner(activity)
            activity.setContentView(banner)
            // A fresh banner, as when the home shows it again.
            BannerAds.release(activity)
            BannerAds.attach(activity, banner)
            val pager = banner.findViewById<ViewPager>(R.id.viewpager_native_ad)
            assertTrue(AdTestEnv.await { (0 until pager.childCount).any { AdTestEnv.find(pager.getChildAt(it), page) != null } })
        }
        when (adPlat) {
            null -> show()
            9999 -> AdTestEnv.withServerOffering(AdTestEnv.apiOffer(activity), show)
            else -> AdTestEnv.withServerOffering("""{"ty":"sdk","ad_plat":$adPlat,"ad_id":"unit-$adPlat","price":2.0,"out_time":5000}""", show)
        }
    }
}
