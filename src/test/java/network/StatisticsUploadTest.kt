package network

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.android.staticslio.StatisticsManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsUploadTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("app.backend", server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        server.shutdown()
    }

    @Test
    fun basicInfoGoesToTheBackendWithTheCommonInfo() {
        val context = RuntimeEnvironment.getApplication() as Context
        StatisticsManager.setProductId(5100)
        StatisticsManager.setBasicDataUrl("https://statis.stats-host.example/newactive.php")
        val manager = StatisticsManager.getInstance(context)
        manager.putExtra_common_info("uqid", "u-1")

        server.enqueue(MockResponse().setBody("{}"))
        assertTrue(manager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "B", true))
        val request = server.takeRequest()
        assertEquals("/newactive.php", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("u-1", body.getString("uqid"))
        assertEquals(5100, body.getInt("productId"))
        assertEquals("B", body.getString("abTestType"))

        // A refused upload reports failure, so the caller keeps its "not yet sent" flag.
        server.enqueue(MockResponse().setResponseCode(500))
        assertFalse(manager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "B", true))
    }
}
