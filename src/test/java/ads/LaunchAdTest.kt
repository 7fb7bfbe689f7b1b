package ads

import android.content.Intent
import android.view.ViewGroup
import com.galtenor.kxqp.ShortCutActivity
import home.HomeEnv
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A clone opened from its home-screen shortcut (place 3): the launch interstitial shows, and the clone runs. */
@RunWith(RobolectricTestRunner::class)
class LaunchAdTest {
    @Test
    fun shortcutLaunchShowsTheLaunchInterstitial() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.maps", "Maps")
        AdTestEnv.online(home)
        AdTestEnv.seedConfigs(home, 3)
        AdTestEnv.splashInterval(home, 0, 3)
        home.finish()
        // The extras that ShortcutHelper puts on the shortcut's intent.
        val shortcut = Intent(Intent.ACTION_MAIN).setClass(HomeEnv.app, ShortCutActivity::class.java)
            .putExtra("gamelib", "com.example.maps").putExtra("user", 0)
        val screen = Robolectric.buildActivity(ShortCutActivity::class.java, shortcut).setup().get()
        val decor = screen.window.decorView as ViewGroup
        HomeEnv.runUntil { AdTestEnv.closeButton(decor) != null }
        AdTestEnv.closeButton(decor)!!.performClick()
        HomeEnv.runUntil { "com.example.maps" in HomeEnv.running() }
    }
}
