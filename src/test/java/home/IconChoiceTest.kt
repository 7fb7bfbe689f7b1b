package home

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import com.ads.vip.DialogOptionsLayout
import com.galtenor.kxqp.top.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The icon choice of the rename dialog of a clone: at most one icon is chosen at a time. */
@RunWith(RobolectricTestRunner::class)
class IconChoiceTest {

    @Test
    fun choosingAnIconReplacesTheEarlierChoiceAndATapOnItClearsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.lyl_pop_self_icon_dialog, null) as DialogOptionsLayout
        layout.measure(0, 0)
        layout.layout(0, 0, 1080, 600)
        // The choices are bound on the first draw.
        layout.draw(Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)))

        layout.findViewById<View>(R.id.dialog_photo_lay)!!.performClick()
        assertEquals("custom_photo", layout.selectedOption)
        layout.findViewById<View>(R.id.dialog_game_lay)!!.performClick()
        assertEquals("custom_game", layout.selectedOption)
        layout.findViewById<View>(R.id.dialog_game_lay)!!.performClick()
        assertNull(layout.selectedOption)
    }
}
