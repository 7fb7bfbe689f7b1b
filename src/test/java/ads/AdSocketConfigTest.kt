package ads

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.dragsort.CryptoUtil
import app.ads.model.PreAdConfig
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.parallel.AdSocketClient
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.datastore.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.concurrent.thread

/** The ad socket: the place's sdk configs that a local server sends are applied and kept. */
@RunWith(RobolectricTestRunner::class)
class AdSocketConfigTest {

    private fun frame(op: String, body: String?): ByteArray {
        val header = """{"version":3,"op":"$op"}""".toByteArray()
        val bodyBytes = body?.let {
            val out = ByteArrayOutputStream()
            GZIPOutputStream(out).use { gz -> gz.write(CryptoUtil.encrypt(it, "REPLACE_WITH_KEY").toByteArray()) }
            out.toByteArray()
        } ?: ByteArray(0)
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            writeLong((header.size + bodyBytes.size).toLong())
            writeLong(header.size.toLong())
            write(header)
            write(bodyBytes)
        }
        return out.toByteArray()
    }

    @Test
    fun sdkConfigsFromTheSocketAreKeptForThePlace() {
        val context = RuntimeEnvironment.getApplication()
        DataStore.init(context)
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        // The ad socket's host is the backend's place on this machine.
        System.setProperty("app.backend", "http://127.0.0.1:${server.localPort}/")
        thread {
            server.accept().use { s ->
                val out = s.getOutputStream()
                out.write("ok".toByteArray())
                val input = DataInputStream(s.getInputStream())
                val total = input.readLong()
                input.readLong()
                input.readFully(ByteArray(total.toInt()))
                out.write(frame("new_session", """{"session_id":"s1","tag":"T1","tag_api":"A1"}"""))
                out.write(frame("ad", """{"ty":"sdk","ad_plat":9,"ad_id":"unit-9","price":2.5,"out_time":3000}"""))
                out.write(frame("ad", """{"ty":"sdk","ad_plat":102,"ad_id":"unit-102","price":1.5,"out_time":3000}"""))
                out.write(frame("ad_sdk_done", null))
                out.write(frame("ad_api_done", null))
                out.flush()
                Thread.sleep(500)
            }
        }
        val received = CountDownLatch(1)
        var beans: List<ParallelAdBean>? = null
        val client = AdSocketClient().apply {
            placeId = 1
            preAdConfig = PreAdConfig(1)
            adType = "splash"
            adPosition = "main"
            cacheConfig = true
            socketClientListener = object : AdSocketClient.SocketClientListener {
                override fun onApiAdLoaded(parallelAdBeanList: List<ParallelAdBean>?) {}
                override fun onConnected() {}
                override fun onSessionIdReady() {}
                override fun onTimeout() {}
                override fun onDisconnected() {}
                override fun onSdkAdLoaded(parallelAdBeanList: List<ParallelAdBean>?) {
                    beans = parallelAdBeanList?.toList()
                    received.countDown()
                }
            }
        }
        assertTrue(client.connect2(context))
        assertTrue(received.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(9, 102), beans!!.map { it.platform })
        assertEquals("T1", beans!![0].tag)
        val kept = AdSocketClientProxy.getCacheParallelAdBeanList(context, 1)
        assertEquals(listOf("unit-9", "unit-102"), kept.map { it.adUnitId })
        server.close()
        System.clearProperty("app.backend")
    }
}
