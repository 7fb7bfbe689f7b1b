package startinit

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.ActivityIconUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ActivityIconQueryTest {
    private lateinit var server: HttpServer
    private var answer = ""

    @Before
    fun setUp() {
        DataStore.init(RuntimeEnvironment.getApplication())
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/activity/ad") { exchange ->
            val bytes = answer.toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("app.backend", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        server.stop(0)
    }

    private fun queryAndWait(expectedSize: Int) {
        val context = RuntimeEnvironment.getApplication()
        ActivityIconUtil.queryActivity(context)
        val deadline = System.currentTimeMillis() + 10_000
        while (ActivityIconUtil.getActivityInfoList(context).size != expectedSize && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun theStartQueryStoresTheIconsTheHomeGridReadsAndAFailedAnswerKeepsThem() {
        val context = RuntimeEnvironment.getApplication()
        answer = """{"code":1,"data":[{"game_id":7,"content":"Spin","gif_url":"g.gif"}]}"""
        queryAndWait(1)
        val icon = ActivityIconUtil.getActivityInfoList(context).single()
        assertEquals(7, icon.gameId)
        assertEquals("Spin", icon.name)

        assertTrue(ActivityIconUtil.shouldShowGif(context, 7))
        ActivityIconUtil.markClicked(context, 7)
        assertFalse(ActivityIconUtil.shouldShowGif(context, 7))

        answer = """{"code":0,"msg":"busy"}"""
        ActivityIconUtil.queryActivity(context)
        Thread.sleep(500)
        assertEquals(7, ActivityIconUtil.getActivityInfoList(context).single().gameId)
    }
}
