/*
 * The ad SDK stand-ins' full-screen ad display (Google Mobile Ads, TopOn, ...; not served): a plain
 * placeholder laid over the activity, closed by its button.
 */
package adstub

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

object Placeholder {
    fun show(activity: Activity, label: String, onClick: () -> Unit, onClose: () -> Unit, onShown: () -> Unit = {}) {
        // Like the SDK, the ad is put on screen on the main thread, whichever thread asked.
        activity.runOnUiThread { attach(activity, label, onClick, onClose); onShown() }
    }

    private fun attach(activity: Activity, label: String, onClick: () -> Unit, onClose: () -> Unit) {
        val root = activity.window.decorView as ViewGroup
        val layer = FrameLayout(activity).apply {
            setBackgroundColor(Color.rgb(0x26, 0x32, 0x38))
            isClickable = true
            setOnClickListener { onClick() }
        }
        layer.addView(TextView(activity).apply {
            text = label
            setTextColor(Color.WHITE)
            textSize = 24f
        }, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        layer.addView(Button(activity).apply {
            text = "Close"
            setOnClickListener {
                root.removeView(layer)
                onClose()
            }
        }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        root.addView(layer, ViewGroup.LayoutParams(-1, -1))
    }
}
