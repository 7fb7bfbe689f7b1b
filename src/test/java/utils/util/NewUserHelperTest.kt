package utils.util

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.NewUserHelper
import network.BackendEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class NewUserHelperTest {
    @get:Rule
    val backend = BackendEnv()

    @Test
    fun firstLaunchStoresTheServersNewUserOnceAndDropsTheCacheFlag() {
        DataStore.init(RuntimeEnvironment.getApplication())
        DataStore.launchCount.value = 1
        val callbackId = AtomicReference<String?>()
        // The start (MainApplication -> AttributionInitializer.init) hands NewUserHelper the attribution
        // forwarder as its callback on a background coroutine: wait for it, so that ours replaces it.
        val wired = System.currentTimeMillis() + 10_000
        while (NewUserHelper.getInfoCallback() == null && System.currentTimeMillis() < wired) Thread.sleep(20)
        NewUserHelper.setInfoCallback { id, _ -> callbackId.set(id) }
        // No device id yet: nothing is asked.
        NewUserHelper.init()
        Thread.sleep(300)
        assertTrue(DataStore.useNewUserCache.get())

        // The BI device id arrives: the helper asks the server who this user is.
        DataStore.biDeviceId.set("device-1")
        val deadline = System.currentTimeMillis() + 10_000
        while (callbackId.get() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)

        assertFalse(DataStore.useNewUserCache.get())
        val userId = DataStore.newUserInfo().getOrNull()?.userId
        assertTrue(!userId.isNullOrEmpty())
        assertEquals(userId, callbackId.get())
        // Marked new only because this is the first launch.
        assertEquals(1, DataStore.newUserState.get())
    }
}
