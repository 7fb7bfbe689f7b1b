package home

import android.view.View
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.PriSettingActivity
import com.galtenor.kxqp.util.VipStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The private-space switch of the settings: the row turns it off and the home is told once. */
@RunWith(RobolectricTestRunner::class)
class PrivateSpaceSettingTest {

    @Test
    fun rowTogglesTheSwitchAndLeavingTellsTheHomeOnlyOnAChange() {
        // The application does this at start.
        DataStore.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(PriSettingActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(VipStatus.isToggleOn(activity))

        activity.findViewById<View>(R.id.set_private).performClick()
        assertFalse(VipStatus.isToggleOn(activity))
        controller.pause().stop()
        val sent = shadowOf(activity.application).broadcastIntents
        assertEquals(listOf("${activity.packageName}.action.switch.button"), sent.map { it.action })

        // Opening and leaving again without a tap sends nothing more.
        Robolectric.buildActivity(PriSettingActivity::class.java).setup().pause().stop()
        assertEquals(1, shadowOf(activity.application).broadcastIntents.size)
    }

    @Test
    fun turningTheSwitchBackAfterComingBackTellsTheHomeAgain() {
        DataStore.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(PriSettingActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.set_private).performClick()
        controller.pause().stop()
        controller.restart().resume()
        activity.findViewById<View>(R.id.set_private).performClick()
        controller.pause().stop()
        assertTrue(VipStatus.isToggleOn(activity))
        assertEquals(2, shadowOf(activity.application).broadcastIntents.size)
    }
}
