package ads

import android.app.Activity
import ad.cache.AdManagerOfSplash
import app.meldara.VipPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import com.galtenor.kxqp.datastore.DataStore

/** VIP users get no splash: the gate refuses before any load, and the caller moves on. */
@RunWith(RobolectricTestRunner::class)
class AdVipGateTest {

    @Test
    fun vipUserGetsNoSplashAndOthersPassTheGate() {
        DataStore.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The device is online.
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        VipPrefs.setVip(activity, true)
        assertFalse(AdManagerOfSplash.checkSplashPlace(activity, 1))
        var failed = false
        AdManagerOfSplash.show(activity, 1, onClose = {}, onFailed = { failed = true })
        assertTrue(failed)

        VipPrefs.setVip(activity, false)
        assertTrue(AdManagerOfSplash.checkSplashPlace(activity, 1))
    }
}
