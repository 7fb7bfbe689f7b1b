package utils.util

import app.prefs.SpManager
import home.HomeEnv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Cloning an app that needs Google services sets the bundled Play services and Play Store packages up for the clone's space. */
@RunWith(RobolectricTestRunner::class)
class MicroGSetupTest {

    @Test
    fun cloningWhatsAppCopiesTheBundledServicesPackagesForTheEngine() {
        val app = HomeEnv.app
        // The phone has Google services.
        HomeEnv.installHostApp("com.google.android.gms", "Google Play services")
        HomeEnv.installHostApp("com.android.vending", "Google Play Store")
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.whatsapp", "WhatsApp")

        val gms = File(app.filesDir, "inner/com.google.android.gms/base.apk")
        val vending = File(app.filesDir, "inner/com.android.vending/base.apk")
        HomeEnv.idleUntil { gms.exists() && vending.exists() }
        assertEquals(app.assets.open("cgs.so").use { it.readBytes().size }.toLong(), gms.length())
        assertEquals(app.assets.open("ven.so").use { it.readBytes().size }.toLong(), vending.length())
        // The copied versions are recorded, so the next clone does not copy them again.
        assertEquals(250932027L, SpManager.getSpLong(app, "app_info", "curr_package_vc_com.google.android.gms", 0L))
        assertEquals(84022630L, SpManager.getSpLong(app, "app_info", "curr_package_vc_com.android.vending", 0L))
    }
}
