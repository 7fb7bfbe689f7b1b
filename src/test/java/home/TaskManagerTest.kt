package home

import android.app.ActivityManager
import android.os.Debug
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.TaskManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/** The task manager lists the running clones and stops the one the user clears. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TaskManagerTest.ProcessMemory::class])
class TaskManagerTest {

    /** Robolectric has no per-process memory figures; the device gives one (empty) record a pid. */
    @Implements(ActivityManager::class)
    class ProcessMemory : ShadowActivityManager() {
        @Implementation
        fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> = Array(pids.size) { Debug.MemoryInfo() }
    }

    @Test
    fun listsTheRunningCloneAndStopsIt() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.game", "Game")
        HomeEnv.tapIcon(home, "com.example.game")
        HomeEnv.runUntil { "com.example.game" in HomeEnv.running() }

        val tasks = Robolectric.buildActivity(TaskManagerActivity::class.java).setup().get()
        val list = tasks.findViewById<RecyclerView>(R.id.task_content_list)
        // Row 0 is this app itself; the clones follow.
        HomeEnv.idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Game", row.findViewById<TextView>(R.id.task_game_tv).text.toString())
        row.findViewById<View>(R.id.task_game_btn).performClick()
        HomeEnv.idleUntil { "com.example.game" !in HomeEnv.running() }
    }

    @Test
    fun stoppingOneOfThreeClonesKeepsTheOtherTwoShown() {
        val home = HomeEnv.openHome()
        // Free memory is plenty, so a launch stops no other clone.
        shadowOf(HomeEnv.app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4096L shl 20; availMem = 2048L shl 20 })
        val names = mapOf("com.example.a" to "Game A", "com.example.b" to "Game B", "com.example.c" to "Game C")
        names.forEach { (pkg, label) -> HomeEnv.addClone(home, pkg, label) }
        names.keys.forEach { pkg -> HomeEnv.tapIcon(home, pkg); HomeEnv.runUntil { pkg in HomeEnv.running() } }

        val tasks = Robolectric.buildActivity(TaskManagerActivity::class.java).setup().get()
        val list = tasks.findViewById<RecyclerView>(R.id.task_content_list)
        HomeEnv.idleUntil { list.findViewHolderForAdapterPosition(3) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val stopped = row.findViewById<TextView>(R.id.task_game_tv).text.toString()
        val fullHeight = row.height
        row.findViewById<View>(R.id.task_game_btn).performClick()
        // The app's own row and the two clones still running, each shown at its full height.
        HomeEnv.idleUntil {
            val shown = (0 until list.childCount).map(list::getChildAt)
                .filter { it.visibility == View.VISIBLE && it.height == fullHeight }
                .map { it.findViewById<TextView>(R.id.task_game_tv).text.toString() }
            shown.size == 3 && shown.containsAll(names.values - stopped)
        }
    }
}
