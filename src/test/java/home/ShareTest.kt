package home

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.ShareCenterActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Sharing into a clone: the share sheet entry lists the clones and hands the share to the chosen one. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    @Test
    fun sharedTextOpensTheChosenClone() {
        val home = HomeEnv.openHome()
        HomeEnv.addClone(home, "com.example.chat", "Chat")
        home.finish()
        assertFalse("com.example.chat" in HomeEnv.running())

        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")
            .setClass(HomeEnv.app, ShareCenterActivity::class.java)
        val center = Robolectric.buildActivity(ShareCenterActivity::class.java, share).setup().get()
        HomeEnv.clickRow(center.findViewById<RecyclerView>(R.id.gv_share_center), "Chat")
        HomeEnv.runUntil { "com.example.chat" in HomeEnv.running() }
        assertTrue(center.isFinishing)
    }
}
