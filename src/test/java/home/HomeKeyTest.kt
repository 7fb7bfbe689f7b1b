package home

import android.content.Context
import android.content.Intent
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** What the home does when Android tells it that the user went to the launcher. */
@RunWith(RobolectricTestRunner::class)
class HomeKeyTest {

    @Test
    fun homeKeyAfterAddingAShortcutBringsTheShortcutNoticeOnReturn() {
        HomeEnv.openHome()
        val prefs = HomeEnv.app.getSharedPreferences("permissionSp", Context.MODE_PRIVATE)
        // What the icon menu's "add shortcut" leaves behind.
        prefs.edit().putString("from", "addIcon").putString("infoJson", "{}").commit()
        HomeEnv.app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        HomeEnv.idleUntil { prefs.getBoolean("isHome", false) }

        val shown = ShadowDialog.getShownDialogs().size
        HomeEnv.openHome(fresh = false)
        HomeEnv.idleUntil { ShadowDialog.getShownDialogs().size > shown }
        assertNull(prefs.getString("from", null))
    }
}
