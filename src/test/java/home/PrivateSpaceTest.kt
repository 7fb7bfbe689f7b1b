package home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.platforms.AddPriGameActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.PriActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The private space: empty at first, its add screen puts an app into it, and the space then shows it. */
@RunWith(RobolectricTestRunner::class)
class PrivateSpaceTest {

    @Test
    fun appAddedToThePrivateSpaceShowsThere() {
        HomeEnv.openHome()
        HomeEnv.installHostApp("com.example.bank", "Bank")
        val space = Robolectric.buildActivity(PriActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, space.findViewById<View>(R.id.rl_priv_no_apps).visibility)

        space.findViewById<View>(R.id.priv_bt_no_apps_add).performClick()
        val next = shadowOf(space).nextStartedActivity
        assertEquals(AddPriGameActivity::class.java.name, next.component!!.className)
        val add = Robolectric.buildActivity(AddPriGameActivity::class.java, next).setup().get()
        HomeEnv.clickRow(add.findViewById<RecyclerView>(R.id.add_game_rv), "Bank")
        HomeEnv.idleUntil { HomeEnv.privateApps().contains("com.example.bank") }

        val again = Robolectric.buildActivity(PriActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.priv_ly_useapp).visibility)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.priv_useapp_bottom_divider).visibility)
    }
}
