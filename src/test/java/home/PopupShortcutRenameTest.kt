package home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.ui.dragsort.MainActivity
import com.galtenor.kxqp.ShortCutActivity
import com.galtenor.kxqp.top.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The icon's long-press menu: "add shortcut" puts a shortcut to the clone on the launcher, "customize" renames the clone (and sets its icon) for good. */
@RunWith(RobolectricTestRunner::class)
class PopupShortcutRenameTest {

    /** Opens the menu item [item] of [pkg]'s icon and confirms its dialog with the name [name] (and the icon choice [icon]). */
    private fun confirmInMenu(home: MainActivity, pkg: String, item: Int, name: String, icon: Int? = null) {
        HomeEnv.cell(home, pkg).performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        val content = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog's option list binds its views when it is first drawn.
        content.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        content.findViewById<EditText>(R.id.pop_name_edit).setText(name)
        icon?.let { content.findViewById<View>(it).performClick() }
        content.findViewById<View>(R.id.pop_sure_but).performClick()
    }

    private fun shownName(home: MainActivity) =
        HomeEnv.cell(home, "com.example.chat").findViewById<TextView>(R.id.item_app_name).text.toString()

    @Test
    fun menuAddsAShortcutAndRenamesTheClone() {
        // The device's launcher, which takes the shortcut.
        val launcher = ComponentName("com.example.launcher", "com.example.launcher.Home")
        shadowOf(HomeEnv.app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(HomeEnv.app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) })
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.chat", "Chat")

        confirmInMenu(home, "com.example.chat", R.id.item_pop_icon_relative, "Work")
        val install = shadowOf(HomeEnv.app).broadcastIntents.last { it.action == "com.android.launcher.action.INSTALL_SHORTCUT" }
        assertEquals("Work", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        val target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent::class.java)!!
        assertEquals(ShortCutActivity::class.java.name, target.component!!.className)
        assertEquals("com.example.chat", target.getStringExtra("gamelib"))
        val pinned = HomeEnv.app.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        assertTrue("Work" in pinned.map { it.shortLabel.toString() })
        // The shortcut's name is the shortcut's alone: the clone keeps its own.
        assertEquals("Chat", HomeEnv.clone("com.example.chat")!!.appName)

        confirmInMenu(home, "com.example.chat", R.id.item_pop_custom_relative, "Mine", R.id.dialog_photo_lay)
        HomeEnv.idleUntil { shownName(home) == "Mine" }
        // A later rename with no icon chosen keeps the chosen icon.
        confirmInMenu(home, "com.example.chat", R.id.item_pop_custom_relative, "Me")
        HomeEnv.idleUntil { shownName(home) == "Me" }
        assertEquals("custom_photo", HomeEnv.clone("com.example.chat")!!.iconPath)
        val again = HomeEnv.openHome(fresh = false)
        HomeEnv.idleUntil { "com.example.chat" in HomeEnv.gridApps(again) && shownName(again) == "Me" }
    }
}
