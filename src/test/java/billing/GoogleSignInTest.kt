package billing

import android.app.Activity
import android.content.Intent
import app.meldara.VipPrefs
import com.galtenor.kxqp.ui.ForResultActivity
import com.galtenor.kxqp.util.GoogleSignInHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Google sign-in against its stand-in, which signs nobody in. */
@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    @Test
    fun signingInEndsSignedOutAndStoresNoAccount() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var succeeded = false
        var failed = false
        GoogleSignInHelper.signIn(activity, { succeeded = true }, { failed = true })

        // The sign-in page is started through ForResultActivity, and comes back with no account.
        val forResult = shadowOf(activity).nextStartedActivity
        assertEquals(ForResultActivity::class.java.name, forResult.component!!.className)
        val host = Robolectric.buildActivity(ForResultActivity::class.java, forResult).setup().get()
        val signInPage = shadowOf(host).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signInPage.intent.action)
        shadowOf(host).receiveResult(signInPage.intent, Activity.RESULT_OK, Intent())

        assertTrue(failed)
        assertFalse(succeeded)
        assertFalse(VipPrefs.isVipFlagSet(activity))
    }
}
