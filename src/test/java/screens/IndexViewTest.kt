package screens

import android.view.MotionEvent
import android.view.View
import com.galtenor.kxqp.ui.view.IndexView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The letter index of the add screens: its bubble goes when the touch ends. */
@RunWith(RobolectricTestRunner::class)
class IndexViewTest {

    @Test
    fun indexLetsGoWhenItsTouchIsTakenOver() {
        var released = false
        val index = IndexView(RuntimeEnvironment.getApplication(), null)
        index.setListener(object : IndexView.OnLetterChangeListener {
            override fun onTouchReleased() { released = true }
            override fun onLetterChanged(letter: String, position: Int) {}
        })
        index.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY))
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // A parent that takes the gesture over (a scrolling list) sends a cancel instead of an up.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5f, 5f, 0))
        assertTrue(released)
    }
}
