package home

import android.net.Uri
import android.os.Bundle
import app.manager.PlatformBridge
import com.galtenor.kxqp.util.ObbUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The providers that programs outside the app call: the companions' installer and the engine's UI events. */
@RunWith(RobolectricTestRunner::class)
class ProvidersTest {

    private fun call(authority: String, method: String, arg: String?, extras: Bundle) =
        HomeEnv.app.contentResolver.call(Uri.parse("content://com.galtenor.multiaccounts.$authority"), method, arg, extras)!!

    @Test
    fun companionDeletesACloneThroughTheInstallerProvider() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.notes", "Notes")
        // The installer answers only once the server has handed over its OBB games.
        ObbUtil.saveObbList(listOf("com.example.obbgame"))
        try {
            val result = call("packageinstaller", "method.pi.deletepackage", null, Bundle().apply {
                putString("extra.pi.arg.packageuri", "com.example.notes")
                putInt("extra.pi.arg.vuid", 0)
            })
            assertEquals(1, result.getInt("extra.pi.result.code"))
            HomeEnv.idleUntil { "com.example.notes" !in HomeEnv.gridApps(home) && HomeEnv.clone("com.example.notes") == null }
            assertNull(PlatformBridge.getInstance().getPackageInfoSafe(0, "com.example.notes", 0))
        } finally {
            ObbUtil.saveObbList(emptyList())
        }
    }

    @Test
    fun anInstallInsideAClonePutsUpTheNotice() {
        val result = call("uiwrapper", "method.uievent", "chan", Bundle().apply { putLong("extra.uievent.arg.event", 8) })
        assertEquals(1, result.getInt("extra.uievent.result.code"))
        HomeEnv.idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Installation NOT allowed") == true }
    }
}
