package home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.applist.AppListManager
import app.applist.ShortcutHelper
import app.manager.AppInfo
import app.manager.AppInfo2
import app.manager.PlatformBridge
import app.prefs.SpManager
import com.app.ui.dragsort.DragSortRecyclerView
import com.app.ui.dragsort.MainActivity
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.DummyActivity
import com.galtenor.kxqp.util.AddDataBuildUtil
import com.galtenor.kxqp.ui.DummyActivity2
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import app.downloaded.AppListManager as DownloadedApps

/** The device and the home screen as the home part's job tests need them. */
object HomeEnv {
    val app get() = RuntimeEnvironment.getApplication()

    /** Installs an app on the device (an apk with arm64 code), as the add screen lists it. */
    fun installHostApp(pkg: String, label: String): ApplicationInfo {
        val apk = File(app.filesDir, "$pkg.apk")
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("lib/arm64-v8a/libmain.so"))
            it.write(1)
            it.closeEntry()
        }
        val info = ApplicationInfo().apply {
            packageName = pkg
            sourceDir = apk.path
            publicSourceDir = apk.path
            nonLocalizedLabel = label
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = info
            versionName = "1.0"
        })
        val main = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return info
    }

    /** Runs the main looper, giving the app's worker threads time, until [done] holds (30 s at most). */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.nanoTime() + 30_000_000_000L
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    /**
     * The app's list keepers are process-wide and hold the first Application they see; tests share
     * one JVM, so each test starts them afresh on its own Application and files.
     */
    private fun freshListKeepers() {
        for (owner in listOf(AppListManager::class.java, DownloadedApps::class.java, ShortcutHelper::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        (AddDataBuildUtil::class.java.getDeclaredField("cachedAppInfos").apply { isAccessible = true }
            .get(AddDataBuildUtil) as MutableList<*>).clear()
        started.clear()
    }

    /** The home screen after the user agreed to the privacy terms ([fresh]: a test's first one). */
    fun openHome(fresh: Boolean = true): MainActivity {
        if (fresh) freshListKeepers()
        DataStore.getPrivacyAgreed().set(true)
        // The one-time start of the first added clone is used up, so only the test starts clones.
        SpManager.putSpBoolean(app, "sundry_config", "auto_start_flag", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun grid(home: MainActivity) = home.findViewById<DragSortRecyclerView>(R.id.gv_useapp)

    fun gridApps(home: MainActivity) = (grid(home).adapter as ShortcutGridAdapter).appList.map { it.packageName }

    /** Adds [pkg] as the add screen does (its .action.dlist broadcast) and waits for the clone. */
    fun addClone(home: MainActivity, pkg: String, label: String): AppInfo {
        val info = AppInfo2.fromApplicationInfo(app, installHostApp(pkg, label))
        app.sendBroadcast(Intent("${app.packageName}.action.dlist")
            .putExtra("type", AppListManager.TYPE_APP_INFO)
            .putExtra("app_info", info.withoutIcon())
            .setPackage(app.packageName))
        // Done when the home has reloaded its grid from the saved list (its entry carries the saved id).
        idleUntil {
            val saved = clone(pkg)
            saved != null && (grid(home).adapter as ShortcutGridAdapter).appList.any { it.packageName == pkg && it.gameId == saved.gameId } &&
                PlatformBridge.getInstance().getPackageInfoSafe(0, pkg, 0) != null
        }
        return clone(pkg)!!
    }

    /** Clicks the row of a list whose text is [label]. */
    fun clickRow(list: androidx.recyclerview.widget.RecyclerView, label: String) {
        idleUntil { (0 until list.childCount).any { rowText(list.getChildAt(it)).contains(label) } }
        (0 until list.childCount).map(list::getChildAt).first { rowText(it).contains(label) }.performClick()
    }

    private fun rowText(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { rowText(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The clone's cell on the home grid. */
    fun cell(home: MainActivity, pkg: String): android.view.View {
        val grid = grid(home)
        val position = (grid.adapter as ShortcutGridAdapter).let { it.getPositionOffset(0) + it.appList.indexOfFirst { a -> a.packageName == pkg } }
        idleUntil { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the clone's icon on the home grid. */
    fun tapIcon(home: MainActivity, pkg: String) = cell(home, pkg).performClick()

    /** Activities the app started that the tests did not run themselves (Robolectric only records starts). */
    val started = ArrayList<Intent>()

    /**
     * Runs the app until [done], starting the launch relays (DummyActivity, DummyActivity2) that the
     * launcher opens on the way to the engine; other started activities go to [started].
     */
    fun runUntil(done: () -> Boolean) {
        idleUntil {
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { intent ->
                when (intent.component?.className) {
                    DummyActivity::class.java.name -> Robolectric.buildActivity(DummyActivity::class.java, intent).setup()
                    DummyActivity2::class.java.name -> Robolectric.buildActivity(DummyActivity2::class.java, intent).setup()
                    else -> started.add(intent)
                }
            }
            done()
        }
    }

    fun clone(pkg: String, uid: Int = 0): AppInfo? =
        DownloadedApps.getInstance(app).getMDownloadedAppList(-1, uid).firstOrNull { it.packageName == pkg }

    fun privateApps() = DownloadedApps.getInstance(app).getMDownloadedAppList(1).map { it.packageName }

    fun running(uid: Int = 0) = PlatformBridge.getInstance().getRunningProcesses(uid).map { it.processName }
}
