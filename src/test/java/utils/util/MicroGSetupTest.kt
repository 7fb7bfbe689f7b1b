package utils.util

import app.prefs.SpManager
import home.HomeEnv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Cloning an app that needs Google services sets the bundled Play Store package up for the clone's space. */
@RunWith(RobolectricTestRunner::class)
class MicroGSetupTest {

    @Test
    fun cloningWhatsAppCopiesTheBundledPlayStoreForTheEngine() {
        val app = HomeEnv.app
        // The phone has Google services.
        HomeEnv.installHostApp("com.google.android.gms", "Google Play services")
        HomeEnv.installHostApp("com.android.vending", "Google Play Store")
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.whatsapp", "WhatsApp")

        // The engine's space has no Play Store: the bundled one is copied where the engine installs it from.
        val vending = File(app.filesDir, "inner/com.android.vending/base.apk")
        // Its version is recorded once the copy is complete, so a later clone does not copy it again.
        HomeEnv.idleUntil { SpManager.getSpLong(app, "app_info", "curr_package_vc_com.android.vending", 0L) == 84022630L }
        assertEquals(app.assets.open("ven.so").use { it.readBytes().size }.toLong(), vending.length())
    }
}
