package models

import android.app.Activity
import android.os.Looper
import android.widget.ProgressBar
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ProgressDialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProgressDialogTest {

    @Test
    fun progressTicksShortOfFullAndCompletesThenCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ProgressDialogManager.getInstance()
        manager.showProgressDialog(activity, "Adding")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val bar = dialog.findViewById<ProgressBar>(R.id.as_progress)
        assertEquals(120, bar.max)
        // One step a second, stopping one short of the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3, bar.progress)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals(119, bar.progress)
        manager.completeProgress()
        assertEquals(120, bar.progress)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aNewDialogClosesTheOldOneAndOutlivesAnEarlierCompletion() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ProgressDialogManager.getInstance()
        manager.showProgressDialog(activity, "Adding")
        val first = ShadowDialog.getLatestDialog()
        manager.showProgressDialog(activity, "Adding")
        assertFalse(first.isShowing)
        manager.completeProgress()
        manager.showProgressDialog(activity, "Adding")
        val next = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(next.isShowing)
    }
}
