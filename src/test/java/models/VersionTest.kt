package models

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.version.VersionStore
import com.galtenor.kxqp.constant.PkgConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VersionTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun install(pkg: String, versionCode: Int) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            longVersionCode = versionCode.toLong()
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    @Test
    fun whatsAppStartRuleNeedsANewerInstalledVersion() {
        assertFalse(PkgConstants.checkWhatsAppPerStart(context, "com.whatsapp"))
        install("com.whatsapp", 204515003)
        assertFalse(PkgConstants.checkWhatsAppPerStart(context, "com.whatsapp"))
        install("com.whatsapp", 204515004)
        assertTrue(PkgConstants.checkWhatsAppPerStart(context, "com.whatsapp"))
        install("com.whatsapp.w4b", 999999999)
        assertFalse(PkgConstants.checkWhatsAppPerStart(context, "com.whatsapp.w4b"))
    }

    @Test
    fun compVersionFallsBackToTheStoredStringAndIsCachedUntilSet() {
        // The cache is process-wide: an earlier test in the same run may have filled it.
        VersionStore::class.java.getDeclaredField("cachedCompVersion").apply { isAccessible = true }.setInt(null, 0)
        val sp = context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
        VersionStore.setCurrentCompVersion(context, 0) // 0 empties the cache that an earlier test in this JVM filled
        sp.edit().clear().putString("current_version", "107").commit()
        assertEquals(107, VersionStore.getCurrentCompVersion(context))
        sp.edit().putInt("current_use_comp_version", 200).commit()
        assertEquals(107, VersionStore.getCurrentCompVersion(context))
        VersionStore.setCurrentCompVersion(context, 108)
        assertEquals(108, VersionStore.getCurrentCompVersion(context))
        assertEquals(108, sp.getInt("current_use_comp_version", 0))
    }
}
