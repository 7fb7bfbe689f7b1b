package home

import com.galtenor.kxqp.SmtServService
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AsyncExecutor
import network.BackendEnv
import network.awaitDrained
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The app's background service sends the basic statistics: as a new user at its first run, and again once the last upload is 8 hours old. */
@RunWith(RobolectricTestRunner::class)
class SmtServServiceTest {
    @get:Rule
    val backend = BackendEnv()

    private fun basicInfo(newUser: Boolean) =
        backend.received("/newactiveoversea").map(::JSONObject).filter { it.getBoolean("newUser") == newUser }

    @Test
    fun sendsTheBasicInfoAtTheFirstRunAndWhenTheLastIsEightHoursOld() {
        val service = Robolectric.buildService(SmtServService::class.java).create()
        HomeEnv.idleUntil { basicInfo(newUser = true).isNotEmpty() && DataStore.lastUploadTime().get() > 0 }

        DataStore.lastUploadTime().set(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(9))
        service.startCommand(0, 1)
        HomeEnv.idleUntil { basicInfo(newUser = false).isNotEmpty() }
    }

    @Test
    fun aStartRightAfterTheFirstRunSendsNoSecondBasicInfo() {
        // Android starts a new service with onCreate and then onStartCommand.
        Robolectric.buildService(SmtServService::class.java).create().startCommand(0, 1)
        HomeEnv.idleUntil { basicInfo(newUser = true).isNotEmpty() && DataStore.lastUploadTime().get() > 0 }
        awaitDrained(AsyncExecutor.getAppExecutor())
        // A second upload would be posted right behind the first one.
        Thread.sleep(1000)
        assertEquals(0, basicInfo(newUser = false).size)
    }
}
