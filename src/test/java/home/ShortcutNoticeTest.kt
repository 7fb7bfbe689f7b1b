package home

import android.app.Activity
import android.content.Context
import android.view.View
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.ShortcutPermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The notice that follows "add a home-screen shortcut" from the icon's long-press menu. */
@RunWith(RobolectricTestRunner::class)
class ShortcutNoticeTest {

    @Test
    fun firstNoticeSendsTheUserHomeAndAnOptOutSilencesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val prefs = activity.getSharedPreferences("permissionSp", Context.MODE_PRIVATE)

        ShortcutPermissionHelper.showShortcutDialog(activity, 1, "{}")
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        notice.findViewById<View>(R.id.tv_right)!!.performClick()
        // The home screen checks isHome on its next resume to follow up on the shortcut.
        assertTrue(prefs.getBoolean("isHome", false))
        assertTrue(activity.isFinishing)

        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        prefs.edit().putBoolean("not_remind", true).commit()
        val shown = ShadowDialog.getShownDialogs().size
        ShortcutPermissionHelper.showShortcutDialog(other, 2, "{}")
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
