package utils.util

import android.app.Activity
import android.content.Context
import android.view.View
import app.applist.AppListManager
import app.manager.AppInfo
import app.manager.AppListCallback
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ClonedAppManager
import com.galtenor.kxqp.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Deleting a clone from its confirm dialog: off the list, its files and its shortcut priority gone, the deletion noted. */
@RunWith(RobolectricTestRunner::class)
class CloneDeleteTest {

    @Test
    fun confirmingTheDeleteDialogRemovesTheCloneAndItsFiles() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStore.init(activity.application)
        // The start hands the app list its context.
        AppListManager.getInstance().init(activity)
        val clone = AppInfo().apply {
            packageName = "com.example.notes"; appName = "Notes"; gameId = "123"; path = ""; uid = 0
        }
        val list = mutableListOf(clone, AppInfo().apply { packageName = "com.example.maps"; gameId = "456" })
        var finished = 0
        val callback = object : AppListCallback {
            override fun onAppsLoaded(appList: List<AppInfo>) {}
            override fun onLoadFinished() { finished++ }
            override fun onAppClicked(appInfo: AppInfo) {}
        }
        val plugin = File(CommonUtil.getAppDataDir(activity) + "/gameplugins/com.example.notes").apply { mkdirs() }
        File(plugin, "base.odex").writeText("x")
        activity.getSharedPreferences("shortcutinfo", 0).edit()
            .putString("pref_key_shortcut_game_list_priority", "456:1:1;123:0:1").commit()

        ClonedAppManager.showDeleteConfirmDialog(activity, callback, list, clone)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.bt_sure).performClick()

        assertFalse(dialog.isShowing)
        assertEquals(listOf("com.example.maps"), list.map { it.packageName })
        assertEquals(1, finished)
        assertEquals("com.example.notes", activity.getSharedPreferences("deleRomm", 0).getString("delepak", ""))
        assertEquals("456:0:1", activity.getSharedPreferences("shortcutinfo", 0).getString("pref_key_shortcut_game_list_priority", ""))
        val end = System.currentTimeMillis() + 5_000
        while (plugin.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertFalse(plugin.exists())
    }
}
