package models

import android.os.Looper
import com.galtenor.kxqp.model.AssetPacksInfo
import com.galtenor.kxqp.util.AssetPacksUtil
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AssetPacksTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun zip(file: File, vararg entries: Pair<String, String>) {
        file.parentFile!!.mkdirs()
        ZipOutputStream(FileOutputStream(file)).use { out ->
            entries.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) }
        }
    }

    private fun runUntilLaunched(download: AssetPacksUtil.DownloadInfo, launched: AtomicBoolean) {
        with(AssetPacksUtil) { DownloadState.DOWNLOAD_SUCCESS.markState(context, download) }
        val deadline = System.currentTimeMillis() + 30_000
        while (!launched.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aSplitPackIsPatchedOntoTheInstalledFilesAndWhatItDropsIsDeleted() {
        val pkg = "com.example.split"
        val info = AssetPacksInfo(10, "md5", 310040101L, "r3", "https://packs.example/p", emptyList(), true)
        val launched = AtomicBoolean()
        val download = AssetPacksUtil.DownloadInfo(0, pkg, info, { launched.set(true) }, {})
        AssetPacksUtil.downloadInfoMap[pkg] = download
        val packDir = File(AssetPacksUtil.getPackDir(context, 0, pkg, null)).apply { mkdirs() }
        File(packDir, "old.dat").writeText("old")
        val md5 = MessageDigest.getInstance("MD5").digest("new".toByteArray()).joinToString("") { "%02x".format(it) }
        zip(File(AssetPacksUtil.getZipFilePath(context, download)),
            "patchcfg" to "+f:files/assetpacks/new.dat\n-f:files/assetpacks/old.dat",
            "md5.txt" to """[{"name":"files/assetpacks/new.dat","md5":"$md5"}]""",
            "files/assetpacks/new.dat" to "new")
        runUntilLaunched(download, launched)

        assertTrue(launched.get())
        assertEquals("new", File(packDir, "new.dat").readText())
        assertFalse(File(packDir, "old.dat").exists())
    }

    @Test
    fun aSplitPackWithoutItsPatchConfigFailsAndIsNotRecordedAsInstalled() {
        val pkg = "com.example.nocfg"
        val info = AssetPacksInfo(10, "md5", 310040101L, "r4", "https://packs.example/p", emptyList(), true)
        val cancelled = AtomicBoolean()
        val download = AssetPacksUtil.DownloadInfo(0, pkg, info, {}, { cancelled.set(true) })
        AssetPacksUtil.downloadInfoMap[pkg] = download
        File(AssetPacksUtil.getPackDir(context, 0, pkg, null)).mkdirs()
        zip(File(AssetPacksUtil.getZipFilePath(context, download)), "files/assetpacks/new.dat" to "new")
        runUntilLaunched(download, cancelled)
        Thread.sleep(500)

        assertTrue(cancelled.get())
        assertFalse(AssetPacksUtil.getLocalAssetPacksInfoMap(context).containsKey(pkg))
    }

    @Test
    fun aDamagedRecordListIsRecoveredByValueTypesKeepingTheNewestPerUid() {
        val json = """{"com.a":[{"x":3,"y":310040101,"z":"r1"},{"x":3,"y":310050001,"z":"r2"},{"x":4,"y":12}]}"""
        val recovered = AssetPacksUtil.recoverAssetPacksInfo(json)!!["com.a"]!!
        assertEquals(listOf(AssetPacksUtil.LocalAssetPacksInfo(3, 310050001L, "r2")), recovered.toList())
    }

    @Test
    fun anEntryLeavingTheTargetFolderStopsTheUnzip() {
        val zipFile = File(context.cacheDir, "evil.zip")
        zip(zipFile, "../outside.txt" to "x")
        try {
            AssetPacksUtil.unzip(zipFile.path, File(context.cacheDir, "target").path)
            fail()
        } catch (e: SecurityException) {
            assertFalse(File(context.cacheDir, "outside.txt").exists())
        }
    }
}
