package ads

import ad.cache.AdManagerOfSplash
import app.meldara.VipPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** VIP users get no splash: the gate refuses before any load, and the caller moves on. */
@RunWith(RobolectricTestRunner::class)
class AdVipGateTest {

    @Test
    fun vipUserGetsNoSplashWhileOthersPassTheGate() {
        val activity = AdTestEnv.onlineActivity()
        AdTestEnv.splashInterval(activity, 0)
        // A user starts unpaid and passes the gate.
        assertTrue(AdManagerOfSplash.checkSplashPlace(activity, 1))

        // VIP, as the app stores it once the server has confirmed a purchase (set here by the test).
        VipPrefs.setVip(activity, true)
        assertFalse(AdManagerOfSplash.checkSplashPlace(activity, 1))
        var failed = false
        AdManagerOfSplash.show(activity, 1, onClose = {}, onFailed = { failed = true })
        assertTrue(failed)
        VipPrefs.setVip(activity, false)
    }
}
