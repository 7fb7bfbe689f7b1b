package utils.util

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import app.applist.AppListManager
import app.manager.AppInfo
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.PrivateAppUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Opening a private-space app whose phone copy is newer: asked once whether to update, and "ignore" opens it. */
@RunWith(RobolectricTestRunner::class)
class PrivateUpdatePromptTest {

    @Test
    fun aNewerPhoneCopyIsOfferedOnceBeforeTheStart() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStore.init(activity.application)
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"; longVersionCode = 5
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes" }
        })
        val app = AppInfo().apply { packageName = "com.example.notes"; uid = 3 }
        var starts = 0

        // Not in the private space: no check.
        PrivateAppUpdater.handleStartUpdate(activity, app, false) { starts++ }
        assertEquals(1, starts)
        assertEquals(null, ShadowDialog.getLatestDialog())

        PrivateAppUpdater.handleStartUpdate(activity, app, true) { starts++ }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(1, starts)
        dialog.findViewById<View>(com.galtenor.base.res.R.id.tv_left).performClick()
        assertEquals(2, starts)

        // The prompt is not shown again for this app.
        PrivateAppUpdater.handleStartUpdate(activity, app, true) { starts++ }
        assertEquals(3, starts)
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun anUpdateThatCannotBeInstalledIsNotReportedAsFinished() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStore.init(activity.application)
        AppListManager.getInstance().init(activity)
        // A newer phone copy whose apk the clone engine cannot read, so the install fails.
        val apk = File(activity.filesDir, "notes.apk")
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("lib/armeabi-v7a/libmain.so")); it.write(1); it.closeEntry() }
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"; longVersionCode = 5
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; sourceDir = apk.path; publicSourceDir = apk.path }
        })
        val app = AppInfo().apply { packageName = "com.example.notes"; uid = 3 }
        var starts = 0
        PrivateAppUpdater.handleStartUpdate(activity, app, true) { starts++ }
        ShadowDialog.getLatestDialog().findViewById<View>(com.galtenor.base.res.R.id.tv_right).performClick()
        val progress = ShadowDialog.getLatestDialog()
        val deadline = System.currentTimeMillis() + 10_000
        while (progress.isShowing && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
        shadowOf(activity.mainLooper).idle()

        assertNotEquals(activity.getString(com.galtenor.kxqp.top.R.string.pri_update_finish_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(0, starts)
    }
}
