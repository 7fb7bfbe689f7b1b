package utils.util

import android.content.Context
import app.version.VersionStore
import com.galtenor.kxqp.util.VmLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class VmLoaderTest {

    private fun jar(file: File, entry: String) {
        file.parentFile!!.mkdirs()
        file.delete()
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry(entry)); it.closeEntry() }
    }

    @Test
    fun aNewerDownloadedEngineReplacesTheInstalledOneAtTheNextStartAndABrokenOneIsDropped() {
        val context = RuntimeEnvironment.getApplication() as Context
        val vm = File(context.applicationInfo.dataDir, ".platformcache/lbvmrt.jar")
        val patch = VmLoader.getPatchFile(context)
        jar(vm, "v5")
        VersionStore.setCurrentCompVersion(context, 5)

        // The update check left a valid engine of version 7 in the patch slot.
        jar(patch, "v7")
        VersionStore.setPatchCompVersion(context, 7)
        VmLoader.checkAndLoadVm(context)
        ZipFile(vm).use { assertNotNull(it.getEntry("v7")) }
        assertFalse(patch.exists())
        assertEquals(7, VersionStore.getCurrentCompVersion(context))
        assertEquals(0, VersionStore.getPatchCompVersion(context))

        // A patch that is no jar is deleted and the installed engine stays.
        patch.writeText("broken")
        VersionStore.setPatchCompVersion(context, 9)
        VmLoader.checkAndLoadVm(context)
        ZipFile(vm).use { assertNull(it.getEntry("v5")); assertNotNull(it.getEntry("v7")) }
        assertFalse(patch.exists())
        assertEquals(7, VersionStore.getCurrentCompVersion(context))
        assertEquals(0, VersionStore.getPatchCompVersion(context))
    }
}
