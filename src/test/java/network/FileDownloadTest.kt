package network

import app.version.VersionStore
import com.galtenor.kxqp.util.VmLoader
import com.galtenor.kxqp.util.VmUpdateManager
import download.FileDownloader
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FileDownloadTest {
    @get:Rule
    val backend = BackendEnv()

    @After
    fun tearDown() {
        // The update check reads the comp version, which VersionStore caches in a static that other tests expect unread.
        VersionStore::class.java.getDeclaredField("cachedCompVersion").apply { isAccessible = true }.setInt(null, 0)
    }

    @Test
    fun theServersNewerEngineIsDownloadedIntoPlaceAndAMissingFileIsReported() {
        val context = RuntimeEnvironment.getApplication()
        val engine = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("engine.txt")); it.write("engine 2".toByteArray()) }
        }.toByteArray()
        backend.put("files/lbvmrt.jar", engine)
        backend.put("virtual/vm.json", """{"vm":"files/lbvmrt.jar","compVer":999999}""")
        VmUpdateManager.requestUpdate(context)
        val deadline = System.currentTimeMillis() + 30_000
        while (VersionStore.getPatchCompVersion(context) == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(999999, VersionStore.getPatchCompVersion(context))
        assertArrayEquals(engine, VmLoader.getPatchFile(context).readBytes())

        var error: String? = null
        val failed = CountDownLatch(1)
        FileDownloader.downloadToFile(context, backend.server.url() + "files/missing.bin", File(context.cacheDir, "missing.bin"),
            onError = { error = it; failed.countDown() })
        assertTrue(failed.await(30, TimeUnit.SECONDS))
        assertTrue(error!!.contains("404"))
    }
}
