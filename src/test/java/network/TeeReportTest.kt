package network

import backend.BackendServer
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.TeInfoReporter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TeeReportTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        DataStore.init(RuntimeEnvironment.getApplication())
        backend = BackendServer.start(0)
        System.setProperty("app.backend", backend.url())
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        backend.stop()
    }

    @Test
    fun withoutAKeystoreTheReportSaysSoAndIsSentOnceWhileTheServerTakesIt() {
        val context = RuntimeEnvironment.getApplication()
        TeInfoReporter.reportTeInfo(context)
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.received("/apiservice/devicetee").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val report = JSONObject(backend.received("/apiservice/devicetee").single())
        assertFalse(report.getBoolean("te_support"))
        assertEquals("unknown", report.getString("te_certificates"))

        TeInfoReporter.reportTeInfo(context)
        Thread.sleep(500)
        assertEquals(1, backend.received("/apiservice/devicetee").size)
    }
}
