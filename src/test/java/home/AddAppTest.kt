package home

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.manager.PlatformBridge
import com.galtenor.kxqp.platforms.AddGameActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.CommonDataUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adding an app: the add screen lists the installed apps, and the chosen one lands on the home. */
@RunWith(RobolectricTestRunner::class)
class AddAppTest {

    @Test
    fun chosenAppIsClonedOntoTheHome() {
        val home = HomeEnv.openHome()
        HomeEnv.installHostApp("com.android.vending", "Play Store")
        HomeEnv.installHostApp("com.example.chat", "Chat")
        val add = Robolectric.buildActivity(AddGameActivity::class.java, Intent(home, AddGameActivity::class.java)).setup().get()
        val list = add.findViewById<RecyclerView>(R.id.add_game_rv)
        HomeEnv.clickRow(list, "Chat")

        // The home shows it, keeps it in its list and the engine holds the clone (its data where
        // the app looks for clones'), with the host's Google apps added beside it; no launcher
        // shortcut is made.
        HomeEnv.idleUntil {
            "com.example.chat" in HomeEnv.gridApps(home) && HomeEnv.clone("com.example.chat") != null &&
                PlatformBridge.getInstance().getPackageInfoSafe(0, "com.example.chat", 0) != null &&
                PlatformBridge.getInstance().getPackageInfoSafe(0, "com.android.vending", 0) != null
        }
        assertFalse(CommonDataUtil.isNewUser(HomeEnv.app, 0))
        assertTrue(shadowOf(HomeEnv.app).broadcastIntents.none { it.action == "com.android.launcher.action.INSTALL_SHORTCUT" })
    }
}
