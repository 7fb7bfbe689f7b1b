package models

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.ObbUtil
import network.MockBackend
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ObbListTest {
    private val listRequests = AtomicInteger()

    @get:Rule
    val server = MockBackend { request ->
        if (request.path!!.contains("pkgobb/list")) {
            listRequests.incrementAndGet()
            MockResponse().setBody("""{"code":1,"data":{"rate":3600,"list":["com.obb.game"],"assets_list":["com.packs.game"]}}""")
        } else MockResponse().setBody("{}")
    }

    @Before
    fun setUp() {
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theServerListsTellWhichGamesNeedFilesAndAreAskedForOncePerInterval() {
        val context = RuntimeEnvironment.getApplication()
        ObbUtil.queryDownloadConfig(context)
        val deadline = System.currentTimeMillis() + 30_000
        while (!ObbUtil.needAssetPacks(context, "com.packs.game") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }

        assertTrue(ObbUtil.needAssetPacks(context, "com.packs.game"))
        assertFalse(ObbUtil.needAssetPacks(context, "com.obb.game"))
        assertEquals(listOf("com.obb.game"), ObbUtil.loadCachedObbList(context))
        ObbUtil.queryDownloadConfig(context)
        Thread.sleep(300)
        assertEquals(1, listRequests.get())
    }
}
