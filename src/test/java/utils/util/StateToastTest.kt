package utils.util

import android.content.Context
import app.applist.AppEditState
import com.galtenor.kxqp.util.StateToastHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** While the home grid is busy (adding, editing, choosing), a tap is held back with the busiest state's message. */
@RunWith(RobolectricTestRunner::class)
class StateToastTest {

    @Test
    fun aBusyGridBlocksWithItsFirstStatesMessage() {
        val context = RuntimeEnvironment.getApplication() as Context
        assertFalse(StateToastHelper.showStateToast(context))
        assertNull(ShadowToast.getLatestToast())

        AppEditState.setSelectAdd(true)
        AppEditState.setEditAppIndex(2)
        assertTrue(StateToastHelper.showStateToast(context))
        assertEquals(context.getString(com.galtenor.kxqp.top.R.string.toast_editting), ShadowToast.getTextOfLatestToast())

        AppEditState.setAddAnim(true)
        // Asked without a toast it only answers.
        assertTrue(StateToastHelper.showStateToast(context, false))
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(StateToastHelper.showStateToast(context))
        assertEquals(context.getString(com.galtenor.kxqp.top.R.string.toast_adv_animation), ShadowToast.getTextOfLatestToast())
        AppEditState.setAddAnim(false); AppEditState.setEditAppIndex(-1); AppEditState.setSelectAdd(false)
    }
}
