package utils.util

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import app.applist.AppListManager
import app.manager.AppInfo
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AppActionDialogs
import com.galtenor.kxqp.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A clone whose original app is gone from the phone: the user may install it from the store, or drop the clone's data. */
@RunWith(RobolectricTestRunner::class)
class MissingOriginalAppTest {

    @Test
    fun aCloneWithoutItsPhoneAppOffersTheStoreOrDeletingItsData() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStore.init(activity.application)
        AppListManager.getInstance().init(activity)
        val dialogs = AppActionDialogs.getInstance()
        val results = mutableListOf<Boolean>()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.maps"; applicationInfo = ApplicationInfo().apply { packageName = "com.example.maps" }
        })
        assertTrue(dialogs.ensureMultiAppInstalled(activity, AppInfo().apply { packageName = "com.example.maps" }) { results += it })

        val clone = AppInfo().apply { packageName = "com.example.notes"; appName = "Notes"; gameId = "7"; path = "" }
        assertFalse(dialogs.ensureMultiAppInstalled(activity, clone) { results += it })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        assertEquals("market://details?id=com.example.notes", shadowOf(activity).nextStartedActivity.dataString)

        val plugin = File(CommonUtil.getAppDataDir(activity) + "/gameplugins/com.example.notes").apply { mkdirs() }
        assertFalse(dialogs.ensureMultiAppInstalled(activity, clone) { results += it })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_left).performClick()
        // The next question: delete the clone's data, or keep it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_left).performClick()
        val end = System.currentTimeMillis() + 5_000
        while ((results.isEmpty() || plugin.exists()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertEquals(listOf(true), results)
        assertFalse(plugin.exists())
    }
}
