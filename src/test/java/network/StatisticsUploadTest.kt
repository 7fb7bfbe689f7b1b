package network

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.android.staticslio.StatisticsManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import com.galtenor.kxqp.util.AsyncExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsUploadTest {
    private val basic = LinkedBlockingQueue<RecordedRequest>()
    @Volatile private var refuse = false
    // The start's own requests reach this server too, so answers go by path, not by a queue.
    @get:Rule
    val server = MockBackend { request ->
        basic.add(request)
        if (refuse) MockResponse().setResponseCode(500) else MockResponse().setBody("{}")
    }

    @Test
    fun basicInfoGoesToTheBackendWithTheCommonInfo() {
        val context = RuntimeEnvironment.getApplication() as Context
        // The start sets up statistics on the (one-thread) statistics pool: let that finish first.
        CountDownLatch(1).also { done -> AsyncExecutor.executeStatistic { done.countDown() } }.await(30, TimeUnit.SECONDS)
        StatisticsManager.setProductId(5100)
        StatisticsManager.setBasicDataUrl("https://statis.stats-host.example/newactive.php")
        val manager = StatisticsManager.getInstance(context)
        manager.putExtra_common_info("uqid", "u-1")

        assertTrue(manager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "B", true))
        val body = generateSequence { basic.poll(5, TimeUnit.SECONDS) }.mapNotNull { runCatching { JSONObject(it.body.readUtf8()) }.getOrNull() }
            .first { it.optString("uqid") == "u-1" }
        assertEquals("u-1", body.getString("uqid"))
        assertEquals(5100, body.getInt("productId"))
        assertEquals("B", body.getString("abTestType"))

        // A refused upload reports failure, so the caller keeps its "not yet sent" flag.
        refuse = true
        assertFalse(manager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "B", true))
    }
}
