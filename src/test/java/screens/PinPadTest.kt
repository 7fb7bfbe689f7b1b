package screens

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.LockAppActivity
import com.galtenor.kxqp.util.VipStatusNative
import com.tellatia.l6v.dragsort.LockAppActivity2
import home.HomeEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PinPadTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A user with VIP access, which the app lock needs (set by the tests alone). */
    @Implements(VipStatusNative::class)
    class PaidUser {
        @Implementation
        fun b(context: Context): Boolean = true
    }

    /** Taps the keys of [pin] on the pad (keys 1-9 sit at 0-8, key 0 at 10) and lets the animations end. */
    private fun LockAppActivity.enter(pin: String) {
        val grid = findViewById<GridView>(R.id.gridview_num)
        for (c in pin) {
            val pos = if (c == '0') 10 else c - '1'
            grid.onItemClickListener!!.onItemClick(grid, null, pos, 0)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun next(screen: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }

    @Test
    @Config(shadows = [PaidUser::class])
    fun lockedCloneOpensThePadAndRunsOnceThePinIsEntered() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.chat", "Chat")
        HomeEnv.runUntil { true }
        // The home's lock button opens the pad: the new PIN twice, then the list of apps to lock.
        home.findViewById<View>(R.id.ib_lock).performClick()
        val setPad = Robolectric.buildActivity(LockAppActivity::class.java, next(LockAppActivity::class.java)).setup().get()
        setPad.enter("1234")
        assertFalse(setPad.isFinishing)
        setPad.enter("1234")
        assertTrue(setPad.isFinishing)
        val choose = Robolectric.buildActivity(LockAppActivity2::class.java, next(LockAppActivity2::class.java)).setup().get()
        val list = choose.findViewById<ListView>(R.id.app_listview_app)
        HomeEnv.idleUntil { list.childCount > 0 }
        (0 until list.childCount).map(list::getChildAt)
            .first { it.findViewById<TextView>(R.id.tv_app_name).text == "Chat" }
            .findViewById<View>(R.id.lock_game_item_root).performClick()
        choose.finish()

        // A tap on the locked clone opens the pad instead of the clone; the PIN lets it run.
        HomeEnv.tapIcon(home, "com.example.chat")
        HomeEnv.runUntil { HomeEnv.started.any { it.component?.className == LockAppActivity::class.java.name } }
        assertFalse("com.example.chat" in HomeEnv.running())
        val pad = Robolectric.buildActivity(LockAppActivity::class.java,
            HomeEnv.started.last { it.component?.className == LockAppActivity::class.java.name }).setup().get()
        pad.enter("1234")
        HomeEnv.runUntil { "com.example.chat" in HomeEnv.running() }
    }

    @Test
    fun wrongPinIsRefused() {
        app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit().putString("lock_password", "1234").commit()
        val pad = Robolectric.buildActivity(LockAppActivity::class.java,
            Intent(app, LockAppActivity::class.java).putExtra("targetActivity", "com.galtenor.kxqp.ui.PriActivity")).setup().get()
        pad.enter("4321")
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(pad.isFinishing)
        // The pad is cleared after the shake: the right PIN goes through at once.
        pad.enter("1234")
        assertEquals("com.galtenor.kxqp.ui.PriActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }
}
