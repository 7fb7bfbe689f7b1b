package network

import app.prefs.SpManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.AnrTraceSwitch
import com.galtenor.kxqp.model.Switch
import com.galtenor.kxqp.model.ZendeskSwitch
import com.galtenor.kxqp.util.DynamicConfig
import com.galtenor.kxqp.util.FunctionSwitchManager
import com.galtenor.kxqp.util.RemoteConfigUtil
import com.galtenor.kxqp.util.ServiceAbUtil
import com.galtenor.kxqp.util.AsyncExecutor
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    /** What the server's operator set: remote-config values, AB groups, feature switches, dynamic values. */
    @get:Rule
    val backend = BackendEnv().apply {
        put("firebase/remoteconfig.json", """{"ab_group_x":"b","ab_group_a":"2","other":"1"}""")
        put("apiservice/getuserab.json", """{"abVersion":["B2","C1"],"tzNew":1}""")
        put("plugin/ratio.json", """{"anr":{"open":2,"proportion":100},"zendeskSwitch":{"open":1,"proportion":100}}""")
        put("adService/ad/autoPubCnt.json", """{"intConf":{"socket_connect_retry_time":4,"socket_total_timeout":99999,"kr_local_package":1}}""")
    }

    @Before
    fun setUp() {
        // The start refreshes the AB groups on the (one-thread) statistics pool: let that finish first.
        CountDownLatch(1).also { done -> AsyncExecutor.executeStatistic { done.countDown() } }.await(30, TimeUnit.SECONDS)
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun fetchedRemoteConfigGivesTheAbGroupsOfItsAbKeys() {
        RemoteConfigUtil.fetchRemoteConfig()
        // The start's own fetch may have taken these values first; its callback then sets the cache.
        val deadline = System.currentTimeMillis() + 30_000
        while (RemoteConfigUtil.configCache.getValue() != "A2,XB" && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("A2,XB", RemoteConfigUtil.configCache.getValue())
    }

    @Test
    fun serverAbGroupsAreStoredAnnouncedAndReusedForTwoHours() {
        var announced: Any? = null
        ServiceAbUtil.group.addObserver { _, value -> announced = value }
        DataStore.abRefreshPending().set(true)
        ServiceAbUtil.refreshAbIfFlagged()
        assertEquals(setOf("B2", "C1"), DataStore.abGroups().get())
        assertEquals("B2,C1", announced)

        // Within two hours the stored groups answer; the server is not asked again.
        DataStore.abRefreshPending().set(true)
        ServiceAbUtil.refreshAbIfFlagged()
        assertEquals(1, backend.received("/apiservice/getuserab").size)
    }

    @Test
    fun dynamicConfigTakesServerValuesInRangeAndDefaultsTheRest() {
        DynamicConfig.requestDynamicInfo(RuntimeEnvironment.getApplication())
        assertEquals(4, DynamicConfig.socketConnectRetryTime)
        assertEquals(10000, DynamicConfig.socketTotalTimeout)
        assertTrue(DataStore.getDynamicInfoJson().getValue().contains("\"socket_connect_retry_time\":4"))
    }

    @Test
    fun onAKoreanDeviceTheLocalPackageSwitchReportsThePackageMatchOnce() {
        val before = Locale.getDefault()
        Locale.setDefault(Locale.KOREA)
        try {
            val app = RuntimeEnvironment.getApplication()
            DynamicConfig.requestDynamicInfo(app)
            // The flag is saved when the server's answer to the report is handled.
            fun reported() = SpManager.getSpBoolean(app, "statistic_flag", "pkg_match_reported", false)
            val deadline = System.currentTimeMillis() + 30_000
            while (!reported() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(reported())
            // Kept once the server took it: the next config answer sends nothing (the request and
            // its answer's handling run on this thread, before the call returns).
            DynamicConfig.requestDynamicInfo(app)
            assertEquals(1, backend.received("/spcapp/pkg-match-statistics").size)
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun featureSwitchesFromTheServerAreKeptAndNotAskedAgainForTwoHours() {
        val context = RuntimeEnvironment.getApplication()
        var heard: Switch? = null
        FunctionSwitchManager.registerListener(AnrTraceSwitch::class.java) { _, s -> heard = s }
        FunctionSwitchManager.refreshIfStale(context)
        val deadline = System.currentTimeMillis() + 30_000
        while (heard == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(2, heard!!.status)
        assertTrue(FunctionSwitchManager.isSwitchFlagOn(context, AnrTraceSwitch::class.java))
        // Status 1 is only partly on: the switch is known but its flag is not set.
        assertFalse(FunctionSwitchManager.isSwitchFlagOn(context, ZendeskSwitch::class.java))

        FunctionSwitchManager.refreshIfStale(context)
        awaitDrained(AsyncExecutor.getIoExecutor())
        assertEquals(1, backend.received("/plugin/ratio").size)
    }
}
