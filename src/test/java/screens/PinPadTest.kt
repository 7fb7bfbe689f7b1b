package screens

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.GridView
import app.applist.AppLauncher
import app.applist.AppListManager
import app.manager.AppInfo
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.DummyActivity
import com.galtenor.kxqp.ui.LockAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PinPadTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        DataStore.init(app)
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

    @Test
    fun pinSetThenEnteredLaunchesTheClone() {
        // Setting the PIN, as the home screen's lock button opens the pad: the PIN twice, then the target opens.
        val target = "com.tellatia.l6v.dragsort.LockAppActivity2"
        val setPad = Robolectric.buildActivity(LockAppActivity::class.java,
            Intent(app, LockAppActivity::class.java).putExtra("targetActivity", target)).setup().get()
        setPad.enter("1234")
        assertFalse(setPad.isFinishing)
        setPad.enter("1234")
        assertTrue(setPad.isFinishing)
        assertEquals(target, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("1234", app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).getString("lock_password", null))

        // A locked clone of space 1: the launcher opens the pad with its path, package and space.
        val clone = AppInfo().apply {
            setGameId("1"); setAppName("Chat"); setPackageName("com.chat.example"); setGameType("5")
            setPath("/data/apps/chat.apk"); setIconPath(""); setCid(0); setUid(1)
        }
        AppListManager.getInstance().init(app).addToAppListFile2(clone, true)
        val pad = Robolectric.buildActivity(LockAppActivity::class.java,
            Intent(app, LockAppActivity::class.java).putExtra("path", clone.path)
                .putExtra("packageName", clone.packageName).putExtra("uid", 1).putExtra("arm64", true)).setup().get()
        pad.enter("1234")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DummyActivity::class.java.name, started.component!!.className)
        val params = started.getSerializableExtra("start_bean") as AppLauncher.StartParams
        assertEquals(clone.packageName, params.javaClass.getDeclaredField("pkgName").apply { isAccessible = true }.get(params))
        assertTrue(pad.isFinishing)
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
