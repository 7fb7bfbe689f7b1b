package home

import android.content.Intent
import android.widget.TextView
import app.applist.AppListManager
import com.galtenor.kxqp.top.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A change of the device's language: the receiver re-reads each clone's label from its apk, keeps
 * the saved name where the apk gives none (Robolectric reads no label from an apk file), and has
 * the home reload every list.
 */
@RunWith(RobolectricTestRunner::class)
class LocaleChangeTest {

    @Test
    fun languageChangeKeepsNamesTheApkDoesNotGiveAndReloadsTheHome() {
        val home = HomeEnv.openHome()
        val clone = HomeEnv.addClone(home, "com.example.words", "Words")
        // The saved list changes behind the shown grid.
        AppListManager.getInstance().editAppListDetail(clone.gameId, clone.packageName, mapOf("gname" to "Mots"), 0)

        HomeEnv.app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        HomeEnv.idleUntil { HomeEnv.cell(home, "com.example.words").findViewById<TextView>(R.id.item_app_name).text.toString() == "Mots" }
        assertEquals("Mots", HomeEnv.clone("com.example.words")!!.appName)
    }
}
