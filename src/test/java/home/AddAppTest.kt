package home

import android.content.ComponentName
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.manager.PlatformBridge
import com.galtenor.kxqp.platforms.AddGameActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.CommonDataUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adding an app: the add screen lists the installed apps, and the chosen one lands on the home. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the engine keeps the first case's files, which that case checks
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

    @Test
    fun shareAppIsAddedBesideTheCloneWhenAnEarlierOneIsNotInstalled() {
        val home = HomeEnv.openHome()
        // The device has Evernote but no Facebook app; the game signs in through Evernote.
        HomeEnv.installHostApp("com.evernote", "Evernote")
        HomeEnv.installHostApp("com.example.game", "Game")
        shadowOf(HomeEnv.app.packageManager).addActivityIfNotPresent(
            ComponentName("com.example.game", "com.evernote.client.android.login.EvernoteLoginActivity"))
        val add = Robolectric.buildActivity(AddGameActivity::class.java, Intent(home, AddGameActivity::class.java)).setup().get()
        HomeEnv.clickRow(add.findViewById(R.id.add_game_rv), "Game")
        HomeEnv.idleUntil { PlatformBridge.getInstance().getPackageInfoSafe(0, "com.evernote", 0) != null }
    }
}
