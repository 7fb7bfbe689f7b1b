package network

import android.content.Context
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.ServiceAbUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import com.galtenor.kxqp.util.AsyncExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StaticSdkTest {
    private val basic = LinkedBlockingQueue<RecordedRequest>()
    // The start's own requests reach this server too, so answers go by path, not by a queue.
    @get:Rule
    val server = MockBackend { request ->
        if (request.path == "/newactiveoversea") basic.add(request)
        MockResponse().setBody("{}")
    }

    @Test
    fun theStartSetsUpStatisticsWithTheUserIdsAndFollowsTheAbGroup() {
        val context = RuntimeEnvironment.getApplication() as Context
        // The start sets up statistics on the (one-thread) statistics pool: let that finish first.
        CountDownLatch(1).also { done -> AsyncExecutor.executeStatistic { done.countDown() } }.await(30, TimeUnit.SECONDS)
        DataStore.init(context)
        // The statistics client made the user id that the app reads.
        val uqid = InitHelper.getUqid(context)
        assertTrue(uqid.isNotEmpty() && InitHelper.getUqidCreateTime(context).isNotEmpty())

        // The basic data goes to the new-and-active address that StaticSdk set, with the user id.
        assertTrue(StatisticsManager.getInstance(context).upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "", true))
        val sent = generateSequence { basic.poll(5, TimeUnit.SECONDS) }.map { JSONObject(it.body.readUtf8()).optString("uqid") }
        assertTrue(sent.any { it == uqid })

        // A later AB fetch is followed into the stored AB test type.
        ServiceAbUtil.group.notifyObservers("B2,C1")
        assertEquals("B2,C1", DataStore.abTestType().get())
    }
}
