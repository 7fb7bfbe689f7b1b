package models

import android.os.Looper
import com.davidehrmann.vcdiff.VCDiffEncoderBuilder
import com.galtenor.kxqp.model.FileInfo
import com.galtenor.kxqp.model.ObbInfo
import com.galtenor.kxqp.util.DownloadCoroutine
import com.galtenor.kxqp.util.ObbUtil
import network.BackendEnv
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class ObbDownloadTest {
    /** The server that holds the OBB files (its folder's files/). */
    @get:Rule
    val backend = BackendEnv()

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun runUntil(session: ObbUtil.DownloadSession, done: AtomicBoolean) {
        DownloadCoroutine(RuntimeEnvironment.getApplication(), session).run()
        val deadline = System.currentTimeMillis() + 30_000
        while (!done.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aDiffIsDownloadedAndPatchedOntoTheOldObbBeforeTheLaunchGoesOn() {
        val context = RuntimeEnvironment.getApplication()
        val pkg = "com.example.game"
        val old = ByteArray(4000) { (it % 251).toByte() }
        val new = old.copyOf().also { it[100] = 7 } + "level two".toByteArray()
        val diff = ByteArrayOutputStream().also {
            VCDiffEncoderBuilder.builder().withDictionary(old).buildSimple().encode(new, it)
        }.toByteArray()
        backend.put("files/main.2.diff", diff)
        val target = File(ObbUtil.getTargetDir(context, pkg)).apply { mkdirs() }
        File(target, "main.1.$pkg.obb").writeBytes(old)
        val chunk = FileInfo(backend.server.url() + "files/main.2.diff", diff.size.toLong(), md5(diff))
        val info = ObbInfo(new.size.toLong(), diff.size.toLong(), md5(new), md5(diff), 2, listOf(chunk), true)
        val launched = AtomicBoolean()
        val session = ObbUtil.DownloadSession(pkg, info, null, { launched.set(true) }, {})
        ObbUtil.getDownloadSessions()[pkg] = session

        runUntil(session, launched)

        assertTrue(launched.get())
        assertArrayEquals(new, File(target, "main.2.$pkg.obb").readBytes())
        assertFalse(File(target, "main.1.$pkg.obb").exists())
        assertEquals(2L, ObbUtil.getLocalSize(target, pkg))
    }

    @Test
    fun aDownloadThatFailsItsCheckCancelsTheLaunchAndKeepsNoFile() {
        val context = RuntimeEnvironment.getApplication()
        val pkg = "com.example.broken"
        backend.put("files/main.5.obb", "not the obb")
        val chunk = FileInfo(backend.server.url() + "files/main.5.obb", 11, md5("the real obb".toByteArray()))
        val info = ObbInfo(11, 0, chunk.md5, "", 5, listOf(chunk), false)
        val cancelled = AtomicBoolean()
        val session = ObbUtil.DownloadSession(pkg, info, null, {}, { cancelled.set(true) })
        ObbUtil.getDownloadSessions()[pkg] = session
        runUntil(session, cancelled)

        assertTrue(cancelled.get())
        assertFalse(File(ObbUtil.getTargetDir(context, pkg), "main.5.$pkg.obb").exists())
        assertFalse(ObbUtil.getDownloadSessions().containsKey(pkg))
    }
}
