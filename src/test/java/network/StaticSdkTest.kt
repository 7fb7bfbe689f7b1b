package network

import android.content.Context
import app.prefs.SpManager
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.sdk.staticslio.StaticSdk
import com.galtenor.kxqp.util.ServiceAbUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StaticSdkTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("app.backend", "http://127.0.0.1:${server.port}/")
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        server.shutdown()
    }

    @Test
    fun theStartSetsUpStatisticsWithTheUserIdsAndFollowsTheAbGroup() {
        val context = RuntimeEnvironment.getApplication() as Context
        DataStore.init(context)
        SpManager.putSpString(context, "hello", "statistics_uqid", "uq-1")
        StaticSdk.getInstance(context).initBasicInfo(context.packageName, context.packageName + ".staticslioprovider", "200", 1)

        // The basic data goes to the new-and-active address that StaticSdk set, with the user id.
        server.enqueue(MockResponse().setBody("{}"))
        assertTrue(StatisticsManager.getInstance(context).upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "", true))
        val request = generateSequence { server.takeRequest() }.first { !it.path!!.startsWith("/dns-query") }
        assertEquals("/newactiveoversea", request.path)
        assertEquals("uq-1", JSONObject(request.body.readUtf8()).getString("uqid"))

        // A later AB fetch is followed into the stored AB test type.
        ServiceAbUtil.group.notifyObservers("B2,C1")
        assertEquals("B2,C1", DataStore.abTestType().get())
    }
}
