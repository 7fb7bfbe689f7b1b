package screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.AppealActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppealMailTest {

    @Test
    fun sendButtonComposesTheAppealMailAndClosesTheHost() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val mailApp = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.mail"
                name = "org.example.mail.Compose"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.mail" }
            }
        }
        shadowOf(host.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND, Uri.parse("mailto:")), mailApp)

        AppealActivity.showAppealDialog(host)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_send_email)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@support.whatsapp.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Dear WhatsApp Support Team"))
        assertTrue(host.isFinishing)
    }
}
