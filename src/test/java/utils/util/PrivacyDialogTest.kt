package utils.util

import android.app.Activity
import android.widget.TextView
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogTest {

    @Test
    fun agreeingIsStoredSoTheDialogIsNotShownAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStore.init(activity)
        val calls = mutableListOf<String>()
        val callback = object : PrivacyDialog.PrivacyCallback {
            override fun onAlreadyAgreed() { calls.add("already") }
            override fun onAgreed() { calls.add("agreed") }
        }

        PrivacyDialog.showPrivacyDialog(activity, callback)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Back does not close it: only the agree button does.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        ShadowLooper.idleMainLooper()
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertTrue(DataStore.agreed.get())
        assertEquals(listOf("agreed"), calls)

        // The next start finds the stored agreement and shows nothing.
        PrivacyDialog.showPrivacyDialog(activity, callback)
        assertEquals(listOf("agreed", "already"), calls)
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }
}
