package screens

import android.app.Activity
import android.app.WallpaperManager
import android.graphics.drawable.Drawable
import android.os.Looper
import android.webkit.WebView
import com.app.main.ChooseActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.BlockActivity
import com.galtenor.kxqp.ui.BlockActivityN
import com.galtenor.kxqp.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    @Test
    fun aLinkOpensInTheWebPageWithTheAppBridge() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.open(host, "https://help.example/faq")
        val intent = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals("https://help.example/faq", web.lastLoadedUrl)
        assertNotNull(web.getJavascriptInterface("android"))
    }

    /** Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class that SDK 35 lacks. */
    @Implements(WallpaperManager::class)
    class NoWallpaper {
        @Implementation
        fun getDrawable(): Drawable? = null
    }

    @Test
    @Config(shadows = [NoWallpaper::class])
    fun chooseScreenClosesHalfASecondAfterItShows() {
        val screen = Robolectric.buildActivity(ChooseActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun passThroughScreensHandTheirLifecycleToTheCallerOnce() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val seen = ArrayList<String>()
        BlockActivity.launch(host, { seen += "block ${it.javaClass.simpleName}" }, { seen += "pause" })
        Robolectric.buildActivity(BlockActivity::class.java, shadowOf(host).nextStartedActivity).setup().pause()
        BlockActivityN.start(host) { seen += "create ${it.javaClass.simpleName}" }
        val intent = shadowOf(host).nextStartedActivity
        Robolectric.buildActivity(BlockActivityN::class.java, intent).setup()
        assertEquals(listOf("block BlockActivity", "pause", "create BlockActivityN"), seen)
        // The same intent delivered again (a recreated screen) finds no hooks and closes.
        assertTrue(Robolectric.buildActivity(BlockActivityN::class.java, intent).setup().get().isFinishing)
    }
}
