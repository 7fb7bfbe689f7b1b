package network

import download.FileDownloader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FileDownloadTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aFileIsDownloadedIntoPlaceAndAFailureIsReported() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("vm-package-bytes"))
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            val target = File(tmp.root, "vm/update.bin")
            val done = CountDownLatch(1)
            FileDownloader.downloadToFile(context, server.url("/vm.bin").toString(), target, onCompleted = { done.countDown() })
            assertTrue(done.await(30, TimeUnit.SECONDS))
            assertEquals("vm-package-bytes", target.readText())

            var error: String? = null
            val failed = CountDownLatch(1)
            FileDownloader.downloadToFile(context, server.url("/missing.bin").toString(), File(tmp.root, "missing.bin"),
                onError = { error = it; failed.countDown() })
            assertTrue(failed.await(30, TimeUnit.SECONDS))
            assertTrue(error!!.contains("404"))
        } finally {
            server.shutdown()
        }
    }
}
