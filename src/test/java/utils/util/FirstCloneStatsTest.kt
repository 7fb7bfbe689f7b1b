package utils.util

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.platforms.AddGameActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.FirstLaunchStats
import home.HomeEnv
import network.BackendEnv
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The statistics of a new user's first clone (how long the add took, the time from the add to its first launch) and of a launch. */
@RunWith(RobolectricTestRunner::class)
class FirstCloneStatsTest {
    @get:Rule
    val backend = BackendEnv()

    /** The ids of the statistics events that reached the backend, in order. */
    private fun sentEvents() = backend.received("/behavecount").flatMap { body ->
        JSONObject(body).getJSONArray("beans").let { beans -> (0 until beans.length()).map { beans.getJSONObject(it).getInt("id") } }
    }

    @Test
    fun theFirstCloneReportsItsAddAndLaunchTimings() {
        val home = HomeEnv.openHome()
        // The splash records the user's first entry.
        FirstLaunchStats.recordFirstInTime(HomeEnv.app)
        HomeEnv.installHostApp("com.example.chat", "Chat")
        val add = Robolectric.buildActivity(AddGameActivity::class.java, Intent(home, AddGameActivity::class.java)).setup().get()
        HomeEnv.clickRow(add.findViewById<RecyclerView>(R.id.add_game_rv), "Chat")
        HomeEnv.idleUntil { HomeEnv.clone("com.example.chat") != null }
        HomeEnv.tapIcon(home, "com.example.chat")
        HomeEnv.runUntil { "com.example.chat" in HomeEnv.running() }

        // Added (94000), opened after the add (95000), started (111000); the statistics go out in batches.
        val timings = listOf(94000, 95000, 111000)
        val deadline = System.currentTimeMillis() + 30_000
        while (!sentEvents().containsAll(timings + 6000) && System.currentTimeMillis() < deadline) HomeEnv.runUntil { true }
        assertEquals(timings, sentEvents().filter { it in timings })
        // Tracking ends with the first launch.
        assertFalse(FirstLaunchStats.isFirstAdd(HomeEnv.app))
        // The launch from the home is counted too (6000).
        assertTrue(6000 in sentEvents())
    }
}
