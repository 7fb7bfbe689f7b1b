package utils.util

import android.content.Context
import android.os.Looper
import app.version.VersionStore
import com.galtenor.kxqp.util.VmLoader
import com.galtenor.kxqp.util.VmUpdateManager
import network.MockBackend
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class VmLoaderTest {
    // The backend offers an engine two versions above the shipped one and serves its jar.
    @get:Rule
    val backend = MockBackend { request ->
        when (request.requestUrl!!.encodedPath) {
            "/virtual/vm" -> MockResponse().setBody(
                """{"code":1,"data":{"compVer":${shipped + 2},"vm":"http://127.0.0.1:${request.requestUrl!!.port}/engine/lbvmrt.jar"}}""")
            "/engine/lbvmrt.jar" -> MockResponse().setBody(Buffer().write(jarBytes("offered")))
            else -> MockResponse().setBody("{}")
        }
    }


    private val context get() = RuntimeEnvironment.getApplication() as Context
    /** The version of the engine jar in the app's assets. */
    private val shipped get() = VersionStore.getCompVersion(context)
    private val vm get() = File(context.applicationInfo.dataDir, ".platformcache/lbvmrt.jar")

    private fun jarBytes(entry: String) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry(entry)); it.closeEntry() }
    }.toByteArray()

    private fun install(file: File, entry: String) {
        file.parentFile!!.mkdirs()
        file.delete()
        file.writeBytes(jarBytes(entry))
    }

    @Test
    fun theStartPutsTheBundledEngineInPlaceAndReplacesABrokenOne() {
        val bundled = context.assets.open("lbvmrt.jar").use { it.readBytes() }
        // The app's start (attachBaseContext) has extracted it already.
        assertArrayEquals(bundled, vm.readBytes())

        vm.delete()
        vm.writeText("broken")
        VmLoader.checkAndLoadVm(context)
        assertArrayEquals(bundled, vm.readBytes())
        assertEquals(shipped, VersionStore.getCurrentCompVersion(context))
    }

    @Test
    fun aNewerEngineFromTheServerIsDownloadedAndReplacesTheInstalledOneAtTheNextStart() {
        install(vm, "installed")
        VersionStore.setCurrentCompVersion(context, shipped + 1)
        VersionStore.setPatchCompVersion(context, 0)

        VmUpdateManager.requestUpdate(context)
        val deadline = System.currentTimeMillis() + 30_000
        while (VersionStore.getPatchCompVersion(context) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(shipped + 2, VersionStore.getPatchCompVersion(context))

        VmLoader.checkAndLoadVm(context)
        ZipFile(vm).use { assertNotNull(it.getEntry("offered")) }
        assertFalse(VmLoader.getPatchFile(context).exists())
        assertEquals(shipped + 2, VersionStore.getCurrentCompVersion(context))
        assertEquals(0, VersionStore.getPatchCompVersion(context))
    }

    @Test
    fun aPatchThatIsNoJarIsDroppedAndTheInstalledEngineStays() {
        install(vm, "installed")
        VersionStore.setCurrentCompVersion(context, shipped + 2)
        val patch = VmLoader.getPatchFile(context)
        patch.parentFile!!.mkdirs()
        patch.writeText("broken")
        VersionStore.setPatchCompVersion(context, shipped + 4)

        VmLoader.checkAndLoadVm(context)
        ZipFile(vm).use { assertNotNull(it.getEntry("installed")) }
        assertFalse(patch.exists())
        assertEquals(shipped + 2, VersionStore.getCurrentCompVersion(context))
        assertEquals(0, VersionStore.getPatchCompVersion(context))
    }
}
