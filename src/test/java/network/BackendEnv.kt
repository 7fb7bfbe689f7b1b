package network

import backend.BackendServer
import org.junit.rules.ExternalResource

/**
 * The backend stand-in (stubs/backend) for one test: `@get:Rule val backend = BackendEnv()` starts
 * it on a free port, points the app at it (the app.backend setting) and stops it afterwards.
 */
class BackendEnv : ExternalResource() {
    lateinit var server: BackendServer
        private set

    override fun before() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    override fun after() {
        System.clearProperty("app.backend")
        server.stop()
    }

    fun received(path: String): List<String> = server.received(path)

    /** The bodies received on [path], once there are [count] of them (or after 30 s). */
    fun await(path: String, count: Int = 1): List<String> {
        val deadline = System.currentTimeMillis() + 30_000
        while (server.received(path).size < count && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return server.received(path)
    }
}
