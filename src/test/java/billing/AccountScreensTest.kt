package billing

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.meldara.VipPrefs
import network.BackendEnv
import org.junit.Rule
import com.app.ui.dragsort.MainActivity
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.AccountDeletionActivity
import com.galtenor.kxqp.ui.ForResultActivity
import com.galtenor.kxqp.ui.GoogleLoginActivity
import com.galtenor.kxqp.ui.NewPayActivity
import com.galtenor.kxqp.ui.SubManagerActivity
import com.galtenor.kxqp.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The account screens: the store's subscription page, Google sign-in, account deletion. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @get:Rule
    val backend = BackendEnv()

    @Before
    fun setUp() {
        CommonUtil::class.java.getDeclaredField("lastThrottleTime").apply { isAccessible = true }.setLong(null, 0L)
        DataStore.init(RuntimeEnvironment.getApplication())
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

    @Test
    fun signingInWithGoogleFailsAgainstTheSignedOutStandIn() {
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(GoogleLoginActivity::class.java,
            GoogleLoginActivity.newIntent(app, NewPayActivity::class.java)).setup().get()
        page.findViewById<View>(R.id.rl_google_login).performClick()

        // The sign-in page is started through ForResultActivity and comes back with no account.
        val forResult = shadowOf(page).nextStartedActivity
        assertEquals(ForResultActivity::class.java.name, forResult.component!!.className)
        val host = Robolectric.buildActivity(ForResultActivity::class.java, forResult).setup().get()
        val signInPage = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(signInPage.intent, Activity.RESULT_OK, Intent())

        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.google_login_failed) })
        assertFalse(VipPrefs.isVipFlagSet(page))
        assertFalse(page.isFinishing)
    }

    @Test
    fun aConfirmedDeletionAsksTheServerAndSignsTheAccountOut() {
        val app = RuntimeEnvironment.getApplication()
        VipPrefs.saveAccount(app, "user@mail.example", "User")
        // The device is online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
        val page = Robolectric.buildActivity(AccountDeletionActivity::class.java).setup().get()
        page.findViewById<View>(R.id.tv_account_deletion).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()

        assertTrue(idleUntil { backend.received("/login/delete").isNotEmpty() })
        assertTrue(backend.received("/login/delete").single().contains("user@mail.example"))
        assertTrue(idleUntil { !VipPrefs.isVipFlagSet(app) })
        assertTrue(idleUntil { shadowOf(page).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name })
        // The "Uploading..." dialog is gone by the time the success toast shows.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.account_deletion_success) })
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.progress_note) != null })
    }
}
