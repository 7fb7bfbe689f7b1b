package home

import android.content.Intent
import app.applist.AppEditState
import com.galtenor.kxqp.ShortCutActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starting a clone: a tap on its home icon, or its home-screen shortcut, runs it in the clone engine. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun tapOnTheIconStartsTheClone() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.game", "Game")
        HomeEnv.addClone(home, "com.example.chat", "Chat")
        HomeEnv.runUntil { true }
        assertFalse("com.example.game" in HomeEnv.running())
        HomeEnv.tapIcon(home, "com.example.game")
        HomeEnv.runUntil { "com.example.game" in HomeEnv.running() }
        // The started clone's word ends the launch, so back reaches the home again: adding the game
        // again (to an extra space) holds taps until back, and then a tap starts the next clone.
        HomeEnv.addClone(home, "com.example.game", "Game")
        HomeEnv.idleUntil { HomeEnv.clone("com.example.game", 1) != null && AppEditState.isAddAnim() }
        home.onBackPressedDispatcher.onBackPressed()
        HomeEnv.tapIcon(home, "com.example.chat")
        HomeEnv.runUntil { "com.example.chat" in HomeEnv.running() }
    }

    @Test
    fun homeScreenShortcutOpensTheCloneThroughShortCutActivity() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.maps", "Maps")
        home.finish()
        assertFalse("com.example.maps" in HomeEnv.running())
        // The extras that ShortcutHelper puts on the shortcut's intent.
        val shortcut = Intent(Intent.ACTION_MAIN).setClass(HomeEnv.app, ShortCutActivity::class.java)
            .putExtra("gamelib", "com.example.maps").putExtra("user", 0)
        Robolectric.buildActivity(ShortCutActivity::class.java, shortcut).setup()
        HomeEnv.runUntil { "com.example.maps" in HomeEnv.running() }
    }
}
