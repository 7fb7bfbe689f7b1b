package billing

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import app.meldara.VipPrefs
import network.BackendEnv
import org.junit.Rule
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.NewPayActivity
import com.galtenor.kxqp.util.VipStatusNative
import app.prefs.SpManager
import com.galtenor.kxqp.util.PurchaseManager
import org.json.JSONObject
import datastore.DataStoreManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import app.version.VersionStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Buying VIP on the pay page and the purchase check at start, against the unpaid store stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule
    val backend = BackendEnv()

    @Before
    fun setUp() {
        // Taps are throttled by a static clock: start each test as if no tap came before.
        CommonUtil::class.java.getDeclaredField("lastThrottleTime").apply { isAccessible = true }.setLong(null, 0L)
        DataStore.init(RuntimeEnvironment.getApplication())
        VipPrefs.setVip(billingApp(), false)
    }

    @After
    fun tearDown() {
        PlayStoreStandIn.checkout = null
        PlayStoreStandIn.clear()
        // The events read the comp version, which VersionStore caches in a static that other tests expect unread.
        VersionStore::class.java.getDeclaredField("cachedCompVersion").apply { isAccessible = true }.setInt(null, 0)
    }

    /** The billing manager lives as long as the process and keeps the Application of the first test. */
    private fun billingApp() = BillingManager::class.java.getDeclaredField("application")
        .apply { isAccessible = true }.get(BillingManager.instance) as Context

    private fun openPayPage(): NewPayActivity {
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(NewPayActivity::class.java, NewPayActivity.createIntent(app, 5)).setup().get()
        val monthPrice = page.findViewById<TextView>(R.id.tv_price_month)
        assertTrue(idleUntil { monthPrice.text.startsWith("US$") })
        return page
    }

    @Test
    fun aPaidPlanIsAcknowledgedMadeVipAndReportedToTheServer() {
        // Only here does the store take a payment.
        var bought = ""
        PlayStoreStandIn.checkout = PlayStoreStandIn.Checkout { productId, _ ->
            bought = productId
            Purchase(JSONObject().put("productId", productId).put("purchaseToken", "token-1")
                .put("purchaseState", 0).put("purchaseTime", System.currentTimeMillis()).toString(), "sig")
        }
        val page = openPayPage()
        page.findViewById<View>(R.id.btn_pay).performClick()

        // The payment is acknowledged, VIP is set, and the sign-in offer comes up.
        assertTrue(idleUntil { PlayStoreStandIn.ownedPurchases().singleOrNull()?.isAcknowledged == true })
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_experience_now) != null })
        assertTrue(VipPrefs.isVip(billingApp()))
        // The bought product is kept for the VIP type report.
        assertEquals(bought, runBlocking { withTimeout(30_000) { DataStoreManager.getSubsProductIdFlow().first { it.isNotEmpty() } } })
        // Going on without signing in still reports the purchase to the server.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_experience_now).performClick()
        assertTrue(idleUntil { backend.received("/checkorder").isNotEmpty() })
        assertTrue(backend.received("/checkorder").single().contains("token-1"))
    }

    @Test
    fun anUnpaidPlanLeavesTheUserWithoutVip() {
        val page = openPayPage()
        page.findViewById<View>(R.id.btn_pay).performClick()
        // The store takes no payment and says so.
        val unavailable = page.getString(R.string.billing_unavailable)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == unavailable })
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty())
        assertFalse(VipPrefs.isVip(billingApp()))
        assertTrue(backend.received("/checkorder").isEmpty())
    }

    @Test
    fun theStartCheckClearsAPurchaseTheStoreNoLongerHolds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        VipPrefs.setGoogleVipType(activity, 3)
        PurchaseManager.checkExpireStatus(activity)

        // The store lists nothing, so the local record goes; the server is asked for the account.
        assertTrue(idleUntil { backend.received("/login").isNotEmpty() })
        assertEquals(0, VipPrefs.getGoogleVipType(activity))
    }

    @Test
    @Config(shadows = [VipFromPrefs::class])
    fun aVipThatTheStoreNoLongerHoldsEndsWithTheExpiredPopUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        VipPrefs.setVip(billingApp(), true)
        // The server was asked a moment ago, so the store's answer decides alone.
        SpManager.putSpLong(activity, "pay_config", "last_request_login_time", System.currentTimeMillis())
        PurchaseManager.checkExpireStatus(activity)

        val expired = activity.getString(R.string.content_pay_dialog_expired)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == expired })
        assertFalse(VipPrefs.isVip(billingApp()))
    }

    /** Test-only: the native VIP check answers from the app's own VIP record (a paid user until it is cleared). */
    @Implements(VipStatusNative::class)
    class VipFromPrefs {
        @Implementation
        fun n(context: Context): Boolean = VipPrefs.isVip(context)
    }
}
