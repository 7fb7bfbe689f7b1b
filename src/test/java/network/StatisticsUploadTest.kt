package network

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.sdk.StatisticsBuilder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.ServiceAbUtil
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
    // The start's own requests reach this server too: the tests pick theirs out by path and content.
    @get:Rule
    val server = MockBackend { request ->
        basic.add(request)
        if (refuse) MockResponse().setResponseCode(500) else MockResponse().setBody("{}")
    }

    @Test
    fun theStartSetsUpStatisticsThatSendsBasicInfoWithTheUserIdsAndEventsInBatches() {
        val context = RuntimeEnvironment.getApplication() as Context
        // The start sets up statistics on the (one-thread) statistics pool: let that finish first.
        CountDownLatch(1).also { done -> AsyncExecutor.executeStatistic { done.countDown() } }.await(30, TimeUnit.SECONDS)
        DataStore.init(context)
        // The statistics client made the user id that the app reads.
        val uqid = InitHelper.getUqid(context)
        assertTrue(uqid.isNotEmpty() && InitHelper.getUqidCreateTime(context).isNotEmpty())

        // The basic data goes to the new-and-active address that StaticSdk set, with the user id.
        val manager = StatisticsManager.getInstance(context)
        assertTrue(manager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "B", true))
        val body = generateSequence { basic.poll(30, TimeUnit.SECONDS) }.filter { it.path == "/newactiveoversea" }
            .map { JSONObject(it.body.readUtf8()) }.first { it.optString("abTestType") == "B" }
        assertEquals(uqid, body.getString("uqid"))
        assertEquals(5100, body.getInt("productId"))

        // A refused upload reports failure, so the caller keeps its "not yet sent" flag.
        refuse = true
        assertFalse(manager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "B", true))

        // A later AB fetch is followed into the stored AB test type.
        ServiceAbUtil.group.notifyObservers("B2,C1")
        assertEquals("B2,C1", DataStore.abTestType().get())

        // An event is kept for the check period, then sent in a batch to the behaviour address.
        refuse = false
        StatisticsBuilder.getInstance().builder().setPriKey1(6000).setPriKey2(1).build(context)
        val batch = generateSequence { basic.poll(30, TimeUnit.SECONDS) }.first { it.path == "/behavecount" }
        val beans = JSONObject(batch.body.readUtf8()).getJSONArray("beans")
        val bean = (0 until beans.length()).map { beans.getJSONObject(it) }.single { it.optInt("priKey1") == 6000 }
        assertEquals(1, bean.getInt("priKey2"))
    }
}
