package ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import ad.cache.AdManagerOfSplash
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main screen's splash (place 1): the ad server's AdMob config loads, shows over the screen and closes. */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    private fun closeButton(root: ViewGroup): Button? {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child is Button && child.text == "Close") return child
            if (child is ViewGroup) closeButton(child)?.let { return it }
        }
        return null
    }

    @Test
    fun splashShowsTheServersAdAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdTestEnv.online(activity)
        AdTestEnv.adServer()
        // At start the app asks the ad server for each place's configs once (a new user's cache).
        AdSocketClientProxy.queryInterstitialAd(activity)
        assertTrue(AdTestEnv.await { AdSocketClientProxy.getCacheParallelAdBeanList(activity, 1).map { it.adUnitId } == listOf("admob-unit") })

        var closed = false
        var failed = false
        AdManagerOfSplash.show(activity, 1, onClose = { closed = true }, onFailed = { failed = true; closed = true })
        val decor = activity.window.decorView as ViewGroup
        assertTrue(AdTestEnv.await { closeButton(decor) != null || closed })
        closeButton(decor)!!.performClick()
        assertTrue(AdTestEnv.await { closed })
        assertEquals(false, failed)
    }
}
