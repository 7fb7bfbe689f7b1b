package network

import android.widget.TextView
import app.prefs.SpManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AsyncExecutor
import home.HomeEnv
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @get:Rule
    val server = MockBackend { request ->
        MockResponse().setBody(if (request.path!!.contains("forceupdate")) """{"code":1,"data":{"forceUpdate":true}}""" else "{}")
    }

    @Before
    fun setUp() {
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aForcedUpdateFromTheServerIsRememberedAndShownOnceAtTheHomeAsADialogThatCannotBeCancelled() {
        val activity = HomeEnv.openHome()
        val title = activity.getString(R.string.update_dialog_title, activity.getString(R.string.da_app_name))
        fun updateDialogs() = ShadowDialog.getShownDialogs().filter { it.findViewById<TextView>(R.id.tv_title)?.text == title }

        val deadline = System.currentTimeMillis() + 30_000
        while (updateDialogs().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        // Every update check of the start has answered (they run on the IO pool): one dialog.
        awaitDrained(AsyncExecutor.getIoExecutor())
        ShadowLooper.idleMainLooper()
        val dialog = updateDialogs().single()
        assertEquals(false, org.robolectric.Shadows.shadowOf(dialog).isCancelable)
        assertEquals(activity.getString(R.string.update_dialog_exit), dialog.findViewById<TextView>(R.id.tv_left).text)
        val stored = SpManager.getSpLong(activity, "app_update_config", "force_version_code", 0L)
        assertEquals(SpManager.getSpLong(activity, "app_update_config", "update_version_code", -1L), stored)
    }
}
