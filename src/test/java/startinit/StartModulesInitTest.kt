package startinit

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AppStartupInitializer
import com.galtenor.kxqp.util.VmCapFlagManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartModulesInitTest {
    private lateinit var server: HttpServer
    private val paths = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        DataStore.init(RuntimeEnvironment.getApplication())
        // A fresh process: the flag manager keeps the first Application it saw.
        VmCapFlagManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val bytes = when (exchange.requestURI.path) {
                "/virtual/attri" -> """{"code":1,"data":[{"pkg":"com.example.game","atr":"101"}]}"""
                "/plugin/mgpkgs" -> """{"code":1,"data":["com.google.android.gms"]}"""
                else -> """{"code":0,"msg":"none"}"""
            }.toByteArray()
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

    @Test
    fun theStartQueriesRunTwoSecondsAfterTheHomeAndStoreTheirAnswers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val flags = activity.getSharedPreferences("vm_flag_config", Context.MODE_PRIVATE)
        AppStartupInitializer.initOnStart(activity)

        ShadowLooper.idleMainLooper(1_999, TimeUnit.MILLISECONDS)
        Thread.sleep(300)
        assertFalse(paths.contains("/virtual/attri"))

        // The module init runs in order: the VM flag pull early, the MicroG list last.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        val deadline = System.currentTimeMillis() + 10_000
        while ((DataStore.microGPackageList().get().isEmpty() || !flags.contains("vm_cap_flag_pkg_com.example.game")) &&
            System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(5L, flags.getLong("vm_cap_flag_pkg_com.example.game", 0))
        assertEquals(listOf("com.google.android.gms"), DataStore.microGPackageList().get())
    }
}
