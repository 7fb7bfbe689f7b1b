package utils.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import app.manager.AppInfo2
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AddDataBuildUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The add page's list of installed apps: built once in the background, then kept in step with installs and removals. */
@RunWith(RobolectricTestRunner::class)
class AddListCacheTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun install(pkg: String, label: String, launcher: Boolean = true) {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        if (launcher) {
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** The add page's list as the next preCache hands it over. */
    private fun addList(): List<String> {
        var list: List<AppInfo2>? = null
        AddDataBuildUtil.preCache(context, AddDataBuildUtil.AppListCallback { list = it })
        val end = System.currentTimeMillis() + 10_000
        while (list == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return list!!.map { it.packageName }
    }

    private fun broadcast(action: String, pkg: String, until: () -> Boolean) {
        context.sendBroadcast(Intent(action, Uri.parse("package:$pkg")))
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!until() && System.currentTimeMillis() < end)
    }

    /** As in a fresh process: the list that an earlier test's start built is dropped. */
    @Before
    fun freshProcess() {
        val field = AddDataBuildUtil::class.java.getDeclaredField("cachedAppInfos").apply { isAccessible = true }
        (field.get(AddDataBuildUtil) as MutableList<*>).clear()
    }

    @Test
    fun installedAppsWithALauncherEntryAreListedAndInstallsAndRemovalsFollow() {
        DataStore.init(context)
        install("com.example.notes", "Notes")
        install("com.example.service", "Service", launcher = false)
        AddDataBuildUtil.initCache(context)
        val first = addList()
        assertTrue(first.contains("com.example.notes"))
        // No launcher entry, or this app itself: not offered for cloning.
        assertFalse(first.contains("com.example.service"))
        assertFalse(first.contains(context.packageName))

        val told = mutableListOf<String>()
        AddDataBuildUtil.addObserver { _, pkg -> told += pkg }
        install("com.example.maps", "Maps")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps") { addList().contains("com.example.maps") }
        assertTrue(addList().contains("com.example.maps"))
        assertEquals(listOf("com.example.maps"), told)

        shadowOf(context.packageManager).removePackage("com.example.notes")
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.notes") { !addList().contains("com.example.notes") }
        assertFalse(addList().contains("com.example.notes"))
    }
}
