package network

import backend.BackendServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import java.io.File
import java.nio.file.Files
import java.util.concurrent.ThreadPoolExecutor

/**
 * The backend stand-in (stubs/backend) for one test: `@get:Rule val backend = BackendEnv()` starts
 * it on a free port, points the app at it (the app.backend setting) and stops it afterwards. What
 * its operator sets is read from [data], a fresh folder that the test fills with [put].
 */
class BackendEnv : ExternalResource() {
    lateinit var server: BackendServer
        private set
    val data: File = Files.createTempDirectory("backend-data").toFile()

    override fun before() {
        System.setProperty("backend.data", data.path)
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    override fun after() {
        System.clearProperty("app.backend")
        System.clearProperty("backend.data")
        server.stop()
        data.deleteRecursively()
    }

    /** Sets the folder's file [path] (e.g. "pkgobb/list.json", "files/pack.zip"). */
    fun put(path: String, bytes: ByteArray) = File(data, path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)

    fun put(path: String, text: String) = put(path, text.toByteArray())

    fun received(path: String): List<String> = server.received(path)

    /** The bodies received on [path], once there are [count] of them (or after 30 s). */
    fun await(path: String, count: Int = 1): List<String> {
        val deadline = System.currentTimeMillis() + 30_000
        while (server.received(path).size < count && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return server.received(path)
    }
}

/**
 * A scripted server in the backend's place, for tests that need given answers: [answer] replies to
 * each request. Started on a free port with the app pointed at it, shut down afterwards.
 */
class MockBackend(private val answer: (RecordedRequest) -> MockResponse) : ExternalResource() {
    private val server = MockWebServer()
    val port get() = server.port
    val requestCount get() = server.requestCount

    fun takeRequest(): RecordedRequest = server.takeRequest()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start()
        System.setProperty("app.backend", "http://127.0.0.1:${server.port}/")
    }

    override fun after() {
        System.clearProperty("app.backend")
        server.shutdown()
    }
}

/** Waits (30 s at most) until [pool] has run every task handed to it so far. */
fun awaitDrained(pool: ThreadPoolExecutor) {
    val deadline = System.currentTimeMillis() + 30_000
    while (pool.completedTaskCount < pool.taskCount && System.currentTimeMillis() < deadline) Thread.sleep(20)
}
