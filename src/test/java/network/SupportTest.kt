package network

import android.view.View
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.ZenDeskSupport
import com.tellatia.l6v.dragsort.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.support.guide.HelpCenterActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @Test
    fun theFeedbackScreenOpensTheHelpCenterWithTheTicketFieldsOfThisUserAndApp() {
        val app = RuntimeEnvironment.getApplication()
        // The start makes the statistics id on the (one-thread) statistics pool: let that finish first.
        CountDownLatch(1).also { done -> AsyncExecutor.executeStatistic { done.countDown() } }.await(30, TimeUnit.SECONDS)
        ZenDeskSupport.setRecentApp(app, app.packageName)
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.rl_help_center).performClick()

        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(HelpCenterActivity::class.java.name, opened.component!!.className)
        val fields = opened.getStringArrayListExtra("zendesk_fields")!!
        // The user's statistics id (uuid field) and the app last played (recent_app field).
        assertTrue(InitHelper.getUqid(app).isNotEmpty())
        assertTrue("360050481074=${InitHelper.getUqid(app)}" in fields)
        assertTrue("360049357433=${app.packageName}" in fields)
    }
}
