package screens

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import com.app.main.LockEmailActivity
import com.galtenor.kxqp.ui.LockAppActivity
import com.galtenor.kxqp.ui.PriActivity
import com.tellatia.l6v.dragsort.LockAppActivity2
import com.galtenor.kxqp.top.R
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockTest {

    @Test
    fun lockEmailIsSavedOnlyWhenItIsAnAddress() {
        val screen = Robolectric.buildActivity(LockEmailActivity::class.java).setup().get()
        val prefs = screen.getSharedPreferences("lock_app", Context.MODE_PRIVATE)
        fun submit(text: String) {
            screen.findViewById<EditText>(R.id.set_edit).setText(text)
            screen.findViewById<View>(R.id.set_but).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        submit("not an address")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.hint_tv).visibility)
        assertNull(prefs.getString("lock_email", null))
        assertFalse(screen.isFinishing)

        submit("me@example.com")
        assertEquals("me@example.com", prefs.getString("lock_email", null))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pinEnteredAfterANewRequestOpensWhatThatRequestAsksFor() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit().putString("lock_password", "1234").commit()
        fun request(target: Class<*>) = Intent(app, LockAppActivity::class.java).putExtra("targetActivity", target.name)
        val controller = Robolectric.buildActivity(LockAppActivity::class.java, request(LockAppActivity2::class.java)).setup()
        controller.newIntent(request(PriActivity::class.java).putExtra("from", 1))
        val screen = controller.get()
        val keypad = screen.findViewById<GridView>(R.id.gridview_num)
        for (pos in 0..3) keypad.performItemClick(null, pos, pos.toLong())

        assertEquals(PriActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
