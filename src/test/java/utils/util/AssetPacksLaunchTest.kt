package utils.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AssetPacksUtil
import com.galtenor.kxqp.util.ObbUtil
import home.HomeEnv
import network.MockBackend
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A game on the server's asset-pack list: its start asks to download the packs, then unzips them for the clone and runs it. */
@RunWith(RobolectricTestRunner::class)
class AssetPacksLaunchTest {
    private val pkg = "com.example.packs"
    private val pack = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("files/assetpacks/level.dat")); it.write("level one".toByteArray()) }
    }.toByteArray()
    private val md5 = MessageDigest.getInstance("MD5").digest(pack).joinToString("") { "%02x".format(it) }

    @get:Rule
    val backend = MockBackend { request ->
        val url = request.requestUrl!!
        when {
            url.encodedPath.endsWith("pkgobb/list") ->
                MockResponse().setBody("""{"code":1,"data":{"rate":3600,"list":[],"assets_list":["$pkg"]}}""")
            url.encodedPath.endsWith("pkgobb/assetpacksparts") -> MockResponse().setBody(
                """{"code":1,"data":{"original_size":${pack.size},"md5":"$md5","ver":1,"resource_ver":"r1","url":"http://127.0.0.1:${url.port}/packs",""" +
                    """"chunks":[{"url":"http://127.0.0.1:${url.port}/packs/part0","size":${pack.size},"md5":"$md5"}],"diff":false}}""")
            url.encodedPath == "/packs/part0" -> MockResponse().setBody(Buffer().write(pack))
            else -> MockResponse().setBody("{}")
        }
    }

    /** Runs the app (its launch relays included) until [done], for 30 s at most: the packs come over the network. */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            HomeEnv.runUntil { true }
            if (done()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun theStartAsksThenDownloadsAndUnzipsThePacksBeforeTheCloneRuns() {
        val app = HomeEnv.app
        // The phone is online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, pkg, "Packs")
        // The start fetches the server's lists of games that need files.
        waitFor { ObbUtil.needAssetPacks(app, pkg) }

        HomeEnv.tapIcon(home, pkg)
        val update = app.getString(R.string.obb_download_update)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_right)?.text == update }
        assertFalse(pkg in HomeEnv.running())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_right).performClick()

        waitFor { pkg in HomeEnv.running() }
        assertEquals("level one", File(AssetPacksUtil.getPackDir(app, 0, pkg, null), "level.dat").readText())
        assertEquals("r1", AssetPacksUtil.getLocalAssetPacksInfoMap(app)[pkg]!!.single { it.uid == 0 }.resourceVer)
    }
}
