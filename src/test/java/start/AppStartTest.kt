package start

import android.os.Looper
import android.widget.TextView
import com.app.ui.dragsort.MainActivity
import com.app.ui.dragsort.SplashActivity
import com.galtenor.kxqp.app.KXQPApplication
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zendesk.support.Support
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstRunShowsConsentThenHome() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is KXQPApplication)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        assertNotNull("first run shows the privacy consent", consent)
        assertTrue(consent.isShowing)

        consent.findViewById<TextView>(R.id.tv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(DataStore.getPrivacyAgreed().get())

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.supportFragmentManager.findFragmentById(R.id.mainactivity))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theStartSetsUpSupportForTheFeedbackPages() {
        // MainApplication.onCreate hands the Zendesk setup to the IO pool.
        val deadline = System.currentTimeMillis() + 30_000
        while (!Support.INSTANCE.isInitialized() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(Support.INSTANCE.isInitialized())
    }
}
