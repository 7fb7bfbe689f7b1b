/*
 * Pads the content view by the system-bar insets when edge-to-edge is in effect, and otherwise
 * lets StatusBarUtil color the status bar. Both setContentView overrides call applyPadding after
 * the layout is set. isEdgeToEdgeEnabled gates both paths, so setStatusBarColor does nothing
 * exactly when padding is applied.
 */
package com.galtenor.kxqp.ui.base

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AndroidVersionChecks
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatusBarUtil

open class BasePaddingActivity : ComponentActivity() {

    override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after super so that android.R.id.content already holds the new layout when
        // applyPadding looks it up.
        EdgeInsetsHelper.applyPadding(this)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        EdgeInsetsHelper.applyPadding(this)
    }

    companion object EdgeInsetsHelper {
        fun setStatusBarColor(
            activity: Activity,
            @ColorInt colorInt: Int = ResourceUtil.getColor(
                activity,
                R.color.add_title_bg,
            ),
        ) {
            //启用了edge to edge，不需要设置状态栏了
            if (isEdgeToEdgeEnabled(activity)) return
            StatusBarUtil.setStatusBarColor2(activity, colorInt)
        }

        /**
         * 必须要target 35以上才有效, api < 35的设备也无效
         */
        fun applyPadding(activity: Activity) {
            // Both the app's target SDK (at least 35) and
            // AndroidVersionChecks.isAtLeastVanillaIceCream() must pass. If either fails, no
            // listener is set and the content view keeps its own padding.
            if (isEdgeToEdgeEnabled(activity)) {
                applyInsetsListener(activity)
            }
        }

        private fun applyInsetsListener(activity: Activity) {
            val view = activity.findViewById<ViewGroup?>(android.R.id.content)
            if (view != null) {
                ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                    return@setOnApplyWindowInsetsListener applyInsets(v, insets)
                }
            }
        }

        private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Left and right padding become 0 and any earlier padding is overwritten. Only the top
            // and bottom system-bar sizes are applied.
            v.setPadding(0, systemBars.top, 0, systemBars.bottom)
            // The insets go back unchanged, not consumed.
            return insets
        }

        fun isEdgeToEdgeEnabled(context: Context): Boolean =
            context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && AndroidVersionChecks.isAtLeastVanillaIceCream()
    }
}
