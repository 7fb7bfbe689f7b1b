package network

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.TeInfoReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TeeReportTest {
    @get:Rule
    val backend = BackendEnv()

    @Before
    fun setUp() {
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun withoutAKeystoreTheReportSaysSoAndIsSentOnceWhileTheServerTakesIt() {
        val context = RuntimeEnvironment.getApplication()
        TeInfoReporter.reportTeInfo(context)
        val report = JSONObject(backend.await("/apiservice/devicetee").single())
        assertFalse(report.getBoolean("te_support"))
        assertEquals("unknown", report.getString("te_certificates"))

        TeInfoReporter.reportTeInfo(context)
        Thread.sleep(500)
        assertEquals(1, backend.received("/apiservice/devicetee").size)
    }
}
