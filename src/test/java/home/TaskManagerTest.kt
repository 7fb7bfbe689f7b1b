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
}
