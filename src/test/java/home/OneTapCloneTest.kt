package home

import android.widget.TextView
import app.manager.AppInfo2
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.OneTapCloneActivity
import com.galtenor.kxqp.util.ReferCache
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** One-tap clone: the apps chosen on the page are handed to the home, which starts the first one as a clone. */
@RunWith(RobolectricTestRunner::class)
class OneTapCloneTest {

    @Test
    fun cloneStartsTheFirstChosenAppAndRecordsEachChoice() {
        val home = HomeEnv.openHome()
        val offered = listOf("com.example.first" to "First", "com.example.second" to "Second")
            .map { (pkg, label) -> AppInfo2.fromApplicationInfo(HomeEnv.app, HomeEnv.installHostApp(pkg, label)) }
        // The list that showIfEligible hands to the page (the start's scan of hot apps does it in the app).
        OneTapCloneActivity::class.java.getDeclaredField("pendingList").apply { isAccessible = true }.set(null, offered)
        val page = Robolectric.buildActivity(OneTapCloneActivity::class.java).setup().get()
        page.findViewById<TextView>(R.id.tvClone).performClick()

        HomeEnv.runUntil { "com.example.first" in HomeEnv.running() }
        val refers = ReferCache.getHelperInstance(HomeEnv.app)
        assertEquals("one_tap_first", refers.getRefer(0, "com.example.first"))
        assertEquals("one_tap", refers.getRefer(0, "com.example.second"))
    }
}
