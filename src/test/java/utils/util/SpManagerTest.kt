package utils.util

import android.content.Context
import app.prefs.SpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpManagerTest {

    @Test
    fun onlyListedFilesAreReadAndWritten() {
        val context = RuntimeEnvironment.getApplication() as Context
        SpManager.putSpLong(context, "grade_config", "dialog_cancel_time", 42L)
        assertEquals(42L, SpManager.getSpLong(context, "grade_config", "dialog_cancel_time", 0L))
        // The typed reader is picked from the default value's type.
        assertEquals(42L, SpManager.getSpValue(context, "grade_config", "dialog_cancel_time", 0L))

        // A file name not on the list is refused: nothing is written and reads give the default.
        SpManager.putSpString(context, "Grade_Config", "k", "v")
        assertEquals("none", SpManager.getSpString(context, "Grade_Config", "k", "none"))
        assertFalse(context.getSharedPreferences("Grade_Config", 0).contains("k"))
    }
}
