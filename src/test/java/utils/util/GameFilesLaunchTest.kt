package utils.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import com.app.ui.dragsort.MainActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AssetPacksUtil
import com.galtenor.kxqp.util.ObbUtil
import home.HomeEnv
import network.BackendEnv
import org.junit.Assert.assertArrayEquals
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

/**
 * Games on the server's lists of games that need files (asset packs, OBB files): their start asks
 * to download the files, puts them in place for the clone, and then runs it.
 */
@RunWith(RobolectricTestRunner::class)
class GameFilesLaunchTest {
    private val packs = "com.example.packs"
    private val obbGame = "com.example.obbgame"
    /** A second pack game: the tests share the app's process-wide records of downloaded packs. */
    private val packs2 = "com.example.packs2"
    private val pack = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("files/assetpacks/level.dat")); it.write("level one".toByteArray()) }
    }.toByteArray()
    private val obb = ByteArray(3000) { (it % 199).toByte() }

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The server's operator sets the lists of games that need files, their packs and OBB files, and the files. */
    @get:Rule
    val backend = BackendEnv().apply {
        put("pkgobb/list.json", """{"rate":3600,"list":["$obbGame"],"assets_list":["$packs","$packs2"]}""")
        for (pkg in listOf(packs, packs2)) put("pkgobb/assetpacksparts/$pkg.json",
            """{"original_size":${pack.size},"md5":"${md5(pack)}","ver":1,"resource_ver":"r1","url":"files/$pkg.zip",""" +
                """"chunks":[{"url":"files/$pkg.zip","size":${pack.size},"md5":"${md5(pack)}"}],"diff":false}""")
        put("files/$packs.zip", pack)
        put("pkgobb/checkobbv2/$obbGame.json",
            """{"main":{"size":${obb.size},"patch_size":0,"obbmd5":"${md5(obb)}","patch_md5":"","obbver":3,""" +
                """"chunks":[{"url":"files/main.obb","size":${obb.size},"md5":"${md5(obb)}"}],"diff":false}}""")
        put("files/main.obb", obb)
    }

    /** Runs the app (its launch relays included) until [done], for 30 s at most: the files come over the network. */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            HomeEnv.runUntil { true }
            if (done()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", done())
    }

    /** The home screen of an online phone with a clone of [pkg], once the start has fetched the lists of games that need files. */
    private fun homeWithClone(pkg: String, label: String): MainActivity {
        val app = HomeEnv.app
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, pkg, label)
        waitFor { ObbUtil.needAssetPacks(app, packs) }
        return home
    }

    /** Presses the dialog's right button once it reads [button]; until then the clone of [pkg] does not run. */
    private fun press(button: Int, pkg: String) {
        val text = HomeEnv.app.getString(button)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_right)?.text == text }
        assertFalse(pkg in HomeEnv.running())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_right).performClick()
    }

    private fun startAndAgree(pkg: String, label: String) {
        HomeEnv.tapIcon(homeWithClone(pkg, label), pkg)
        press(R.string.obb_download_update, pkg)
        waitFor { pkg in HomeEnv.running() }
    }

    @Test
    fun assetPacksAreDownloadedAndUnzippedForTheClone() {
        startAndAgree(packs, "Packs")
        val app = HomeEnv.app
        assertEquals("level one", File(AssetPacksUtil.getPackDir(app, 0, packs, null), "level.dat").readText())
        assertEquals("r1", AssetPacksUtil.getLocalAssetPacksInfoMap(app)[packs]!!.single { it.uid == 0 }.resourceVer)
    }

    @Test
    fun theObbFileIsDownloadedWhereTheCloneReadsIt() {
        startAndAgree(obbGame, "Obb game")
        val target = File(ObbUtil.getTargetDir(HomeEnv.app, obbGame))
        assertArrayEquals(obb, File(target, "main.3.$obbGame.obb").readBytes())
        assertEquals(3L, ObbUtil.getLocalSize(target, obbGame))
    }

    @Test
    fun aFailedPackDownloadOffersARetryThatCompletesTheStart() {
        // The server does not hold the second game's pack yet: its download fails.
        HomeEnv.tapIcon(homeWithClone(packs2, "Packs 2"), packs2)
        press(R.string.obb_download_update, packs2)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_right)?.text == HomeEnv.app.getString(R.string.obb_download_retry) }
        backend.put("files/$packs2.zip", pack)
        press(R.string.obb_download_retry, packs2)
        waitFor { packs2 in HomeEnv.running() }
        assertEquals("level one", File(AssetPacksUtil.getPackDir(HomeEnv.app, 0, packs2, null), "level.dat").readText())
    }
}
