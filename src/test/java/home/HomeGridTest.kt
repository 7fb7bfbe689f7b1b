package home

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import app.applist.AppListManager
import app.manager.PlatformBridge
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The home grid of cloned apps: shows the clones, a drag after the menu's Move changes their order for good, the icon's menu deletes or repairs one. */
@RunWith(RobolectricTestRunner::class)
class HomeGridTest {

    @Test
    fun gridShowsTheClonesAndKeepsTheOrderAfterADrag() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.alpha", "Alpha")
        HomeEnv.addClone(home, "com.example.beta", "Beta")
        assertEquals(listOf("com.example.alpha", "com.example.beta"), HomeEnv.gridApps(home))

        // A long press opens the icon's menu; only its "Move" lets a long press drag.
        val grid = HomeEnv.grid(home)
        val offset = (grid.adapter as ShortcutGridAdapter).getPositionOffset(0)
        val helper = (0 until grid.itemDecorationCount).map { grid.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        assertFalse(callback.isLongPressDragEnabled)
        HomeEnv.cell(home, "com.example.alpha").performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(R.id.item_pop_move_relative).performClick()
        assertTrue(callback.isLongPressDragEnabled)

        // The user drags Alpha onto Beta's cell (the grid's drag helper moves one step).
        HomeEnv.idleUntil { grid.findViewHolderForAdapterPosition(offset + 1) != null }
        assertTrue(callback.onMove(grid, grid.findViewHolderForAdapterPosition(offset)!!,
            grid.findViewHolderForAdapterPosition(offset + 1)!!))
        // Back ends the move.
        home.onBackPressedDispatcher.onBackPressed()
        assertFalse(callback.isLongPressDragEnabled)

        // A new home screen reads the kept order.
        val again = HomeEnv.openHome(fresh = false)
        HomeEnv.idleUntil { HomeEnv.gridApps(again).size == 2 }
        assertEquals(listOf("com.example.beta", "com.example.alpha"), HomeEnv.gridApps(again))
    }

    @Test
    fun popupDeletesTheClone() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.old", "Old")
        HomeEnv.cell(home, "com.example.old").performLongClick()
        val menu = shadowOf(HomeEnv.app).latestPopupWindow
        menu.contentView.findViewById<View>(R.id.item_pop_delete_relative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_sure).performClick()

        HomeEnv.idleUntil { "com.example.old" !in HomeEnv.gridApps(home) && HomeEnv.clone("com.example.old") == null }
        assertNull(PlatformBridge.getInstance().getPackageInfoSafe(0, "com.example.old", 0))
    }

    @Test
    fun popupRepairsTheClone() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.fix", "Fix")
        HomeEnv.cell(home, "com.example.fix").performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(R.id.item_pop_repair_relative).performClick()

        HomeEnv.idleUntil { ShadowToast.getTextOfLatestToast() == HomeEnv.app.getString(R.string.repair_success) }
        assertNotNull(PlatformBridge.getInstance().getPackageInfoSafe(0, "com.example.fix", 0))
    }

    @Test
    fun googleAppsAddedEarlierStayInTheStoredListWhenANewOneIsAdded() {
        val home = HomeEnv.openHome()
        HomeEnv.installHostApp("com.android.vending", "Play Store")
        HomeEnv.addClone(home, "com.example.mail", "Mail")
        HomeEnv.installHostApp("com.google.android.play.games", "Play Games")
        HomeEnv.addClone(home, "com.example.photos", "Photos")
        HomeEnv.idleUntil { PlatformBridge.getInstance().getPackageInfoSafe(0, "com.google.android.play.games", 0) != null }
        assertEquals("com.android.vending,com.google.android.play.games",
            HomeEnv.app.getSharedPreferences("GoogleList", 0).getString("google_play_all", null))
    }

    @Test
    fun aCloneWithAQuoteInItsNameIsAddedOverATempFileThatACrashLeft() {
        val home = HomeEnv.openHome()
        val lists = AppListManager.getInstance()
        File(lists.configDir + "game_res/3rd/config/" + lists.getAppListFileName(0) + ".tmp")
            .apply { parentFile!!.mkdirs(); writeText("") }
        assertEquals("Say \"Hi\"", HomeEnv.addClone(home, "com.example.quote", "Say \"Hi\"").appName)
    }

    @Test
    fun aSavedNameWithAnAmpersandBesideAnEscapedOneIsReadBack() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.salt", "Salt & Pepper")
        val chat = HomeEnv.addClone(home, "com.example.chat", "Chat")
        // The name's reset and a language change save the apk's label as it is.
        AppListManager.getInstance().editAppListDetail(chat.gameId, chat.packageName, mapOf("gname" to "Me & You"), 0)
        assertEquals(listOf("Salt & Pepper", "Me & You"),
            listOf("com.example.salt", "com.example.chat").map { HomeEnv.clone(it)?.appName })
    }
}
