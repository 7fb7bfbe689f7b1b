package utils.util

import android.app.Application
import android.app.Dialog
import android.os.Looper
import app.util.text.cancelDialog
import app.util.text.dismissDialogSafely
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogExtTest {

    @Test
    fun cancelDialogShowsTheBuiltDialogAndDismissDialogSafelyClosesIt() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val dialog = Dialog(activity)
        // The dialogs of the app end their set-up with cancelDialog(), which puts them on screen.
        dialog.cancelDialog()
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        dialog.dismissDialogSafely()
        assertFalse(dialog.isShowing)
    }
}
