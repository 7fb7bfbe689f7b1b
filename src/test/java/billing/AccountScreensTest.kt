package billing

import android.content.Intent
import android.view.View
import backend.BackendServer
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.SubManagerActivity
import com.galtenor.kxqp.util.CommonUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account screens: the store's subscription page, Google sign-in, account deletion. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = BackendServer.start(0)
        System.setProperty("app.backend", backend.url())
        CommonUtil::class.java.getDeclaredField("lastThrottleTime").apply { isAccessible = true }.setLong(null, 0L)
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        backend.stop()
    }

    @Test
    fun manageOpensTheStoresSubscriptionPage() {
        val page = Robolectric.buildActivity(SubManagerActivity::class.java).setup().get()
        page.findViewById<View>(R.id.btn_jump).performClick()

        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The store holds no purchase of this user, so the general page opens.
        assertEquals("https://play.google.com/store/account/subscriptions", opened.dataString)
    }
}
