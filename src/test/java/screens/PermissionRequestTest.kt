package screens

import android.app.Activity
import com.galtenor.kxqp.permission.PermissionRequester
import com.galtenor.kxqp.permission.PrActivity
import com.galtenor.kxqp.permission.PrConfig.PrResult
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun startApp() {
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun notificationPopupIsAskedAtOnceThenHeldBackForADay() {
        val results = mutableListOf<PrResult>()
        PermissionRequester.requestPermission(host) { results += it }
        assertEquals(PrActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertTrue(results.isEmpty())

        PermissionRequester.requestPermission(host) { results += it }
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals(listOf(PrResult.NOT_NOW), results)
    }

    @Test
    fun declinedCloneNotificationDialogReportsCancelAndCloses() {
        val results = mutableListOf<PrResult>()
        PermissionRequester.requestPackageAccess(host, "com.whatsapp") { results += it }
        val screen = Robolectric.buildActivity(PrActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_left)!!.performClick()

        assertEquals(listOf(PrResult.DIALOG_CANCELED), results)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun cloneNotificationDialogIsShownAgainAfterARotationAndReportsToItsCaller() {
        val results = mutableListOf<PrResult>()
        PermissionRequester.requestPackageAccess(host, "com.whatsapp") { results += it }
        val controller = Robolectric.buildActivity(PrActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val before = ShadowDialog.getLatestDialog()

        controller.recreate()
        val after = ShadowDialog.getLatestDialog()
        assertNotSame(before, after)
        after.findViewById<View>(R.id.tv_left)!!.performClick()

        assertEquals(listOf(PrResult.DIALOG_CANCELED), results)
    }
}
