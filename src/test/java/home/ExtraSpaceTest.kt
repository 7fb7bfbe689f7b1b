package home

import android.content.Intent
import android.view.View
import app.applist.AppListManager
import app.manager.AppInfo2
import com.app.ui.dragsort.widget.GridViewLayout
import com.galtenor.kxqp.top.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An app added a second time goes to an extra space's grid, whose icon menu moves and deletes it. */
@RunWith(RobolectricTestRunner::class)
class ExtraSpaceTest {

    @Test
    fun secondAddGoesToAnExtraSpaceWhoseMenuMovesAndDeletes() {
        val home = HomeEnv.openHome()
        val chat = HomeEnv.addClone(home, "com.example.chat", "Chat")
        HomeEnv.app.sendBroadcast(Intent("${HomeEnv.app.packageName}.action.dlist")
            .putExtra("type", AppListManager.TYPE_APP_INFO).putExtra("app_info", AppInfo2.fromApplicationInfo(HomeEnv.app,
                HomeEnv.app.packageManager.getApplicationInfo(chat.packageName, 0)).withoutIcon())
            .setPackage(HomeEnv.app.packageName))
        val spaces = home.findViewById<GridViewLayout>(R.id.layout_container)
        HomeEnv.idleUntil { HomeEnv.clone("com.example.chat", 1) != null && spaces.getGridViewAt(0)?.findViewHolderForAdapterPosition(0) != null }
        val grid = spaces.getGridViewAt(0)
        fun cell() = grid.findViewHolderForAdapterPosition(0)?.itemView
        // The add animation holds the menu back until it ends (it plays as the screen draws); back ends it.
        home.onBackPressedDispatcher.onBackPressed()

        // "Move" marks the space's icons as movable; back ends it.
        cell()!!.performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(R.id.item_pop_move_relative).performClick()
        HomeEnv.idleUntil { cell()?.findViewById<View>(R.id.edit_item)?.visibility == View.VISIBLE }
        home.onBackPressedDispatcher.onBackPressed()
        HomeEnv.idleUntil { cell()?.findViewById<View>(R.id.edit_item)?.visibility == View.GONE }

        // "Delete" removes the clone from the space, and the emptied space's grid goes.
        cell()!!.performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(R.id.item_pop_delete_relative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_sure).performClick()
        HomeEnv.idleUntil { HomeEnv.clone("com.example.chat", 1) == null && spaces.gridViewListSize == 0 }
    }
}
