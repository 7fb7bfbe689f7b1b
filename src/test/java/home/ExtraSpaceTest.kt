package home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.applist.AppListManager
import app.manager.AppInfo2
import com.app.ui.dragsort.widget.GridViewLayout
import com.galtenor.kxqp.top.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An app added a second time goes to an extra space's grid, whose icon menu moves, renames and deletes it. */
@RunWith(RobolectricTestRunner::class)
class ExtraSpaceTest {

    @Test
    fun secondAddGoesToAnExtraSpaceWhoseMenuMovesRenamesAndDeletes() {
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

        // "Customize" renames the clone in its space for good.
        cell()!!.performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(R.id.item_pop_custom_relative).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog's option list binds its views when it is first drawn.
        dialog.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        dialog.findViewById<EditText>(R.id.pop_name_edit).setText("Mine")
        dialog.findViewById<View>(R.id.pop_sure_but).performClick()
        HomeEnv.idleUntil { cell()?.findViewById<TextView>(R.id.item_app_name)?.text.toString() == "Mine" && HomeEnv.clone("com.example.chat", 1)!!.appName == "Mine" }

        // "Delete" removes the clone from the space, and the emptied space's grid goes.
        cell()!!.performLongClick()
        shadowOf(HomeEnv.app).latestPopupWindow.contentView.findViewById<View>(R.id.item_pop_delete_relative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_sure).performClick()
        HomeEnv.idleUntil { HomeEnv.clone("com.example.chat", 1) == null && spaces.gridViewListSize == 0 }
    }
}
