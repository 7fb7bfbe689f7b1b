/*
 * Shows a hint overlay (the activity's rl_guide layout) that points a down arrow at one cell of a
 * three-column shortcut grid, and hides it again. showGuide finds the target cell on screen,
 * rewrites the overlay's constraints to put the text and arrow on the left or right half, then
 * makes it visible. A touch on the overlay or hideGuideIfShown hides it. guideShown is shared by
 * these paths and records whether this object last showed the overlay.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import com.galtenor.kxqp.util.DensityUtil
import app.util.text.invisible
import app.util.text.percentToWidthPx
import app.prefs.SpManager

object GuideHelper {

    /**
     * Set only by showGuide. Cleared by hideGuideIfShown and by a touch on the overlay. It lives
     * in the object, so every activity using this helper shares it.
     */
    private var guideShown = false

    @JvmStatic
    fun hideGuideIfShown(context: Activity?) {
        if (context == null || !CommonUtil.isActivityAlive(context)) {
            return
        }
        // Hides only when VipStatus.isVipBlocked returns true; otherwise the overlay and flag stay
        // as they are.
        if (!VipStatus.isVipBlocked(context)) {
            return
        }
        if (guideShown) {
            val rlGuide: View = context.findViewById(R.id.rl_guide)
            rlGuide.invisible()
            guideShown = false
        }
    }

    @JvmStatic
    fun isGuideEnabled(context: Context): Boolean {
        return false
    }
    
    @JvmStatic
    fun setGuideNeverShowAgain(context: Context) {
        if (VipStatus.isVipBlocked(context)) {
            return
        }
        // The read before the write avoids storing a value that is already true.
        if (!SpManager.getSpBoolean(context, "sp_app_guide", "ain_private_guide_never_pop", false)) {
            SpManager.putSpBoolean(context, "sp_app_guide", "ain_private_guide_never_pop", true)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun showGuide(context: Activity?, gridview: RecyclerView, appAdapter: ShortcutGridAdapter) {
        if (CommonUtil.isActivityDestroyed(context)) {
            return
        }
        if (!appAdapter.showPrivacyEntry) {
            return
        }
        val rlGuide = context!!.findViewById<ConstraintLayout>(R.id.rl_guide)!!
        // An overlay that is already visible is left alone rather than laid out again.
        if (rlGuide.visibility == View.VISIBLE) {
            return
        }

        val tvGuideContent = rlGuide.findViewById<TextView>(R.id.tv_guide_content)
        tvGuideContent.setText(R.string.private_guide_main_hint)
        val ivDownArrow = rlGuide.findViewById<ImageView>(R.id.iv_down_arrow)
        val visibleIndex = appAdapter.getPositionOffset(3)
        // The item's view is looked up by its adapter position. If the item is not attached,
        // nothing is shown and guideShown stays false.
        val visibleItemView: View? = gridview.layoutManager?.findViewByPosition(visibleIndex)
        visibleItemView?.let {
            val location = IntArray(2)
            visibleItemView.getLocationOnScreen(location)

            val visibleItemTop = location[1] - DensityUtil.getStatusBarHeight(context)

            val screenWidth = context.resources.displayMetrics.widthPixels
            // Integer division: a 1080 px wide screen gives 360 px columns.
            val columnWidth = screenWidth / 3

            val constraintSet = ConstraintSet()
            constraintSet.clone(rlGuide)
            constraintSet.constrainMaxWidth(tvGuideContent.id, 200.percentToWidthPx(context))
            constraintSet.setMargin(ivDownArrow.id, ConstraintSet.TOP, visibleItemTop + 20.percentToWidthPx(context))
            // columnIndex is 0, 1 or 2. Since half is 1.5, indices 0 and 1 take the left branch
            // and only 2 takes the right.
            val columnIndex = visibleIndex % 3
            val half = 3 / 2.0
            if (columnIndex < half) {
                // place in left side
                constraintSet.setMargin(tvGuideContent.id, ConstraintSet.START, 27.percentToWidthPx(context))
                // With 360 px columns, index 0 gives 180 and index 1 gives 540 before the offset
                // is subtracted. These are the centres of the first and second columns.
                constraintSet.setMargin(ivDownArrow.id, ConstraintSet.START, columnWidth / 2 * (columnIndex * 2 + 1) - 5.percentToWidthPx(context)) // align center horizontal to the corresponding column
            } else {
                // place in right side
                constraintSet.clear(tvGuideContent.id, ConstraintSet.START)
                constraintSet.connect(tvGuideContent.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.setMargin(tvGuideContent.id, ConstraintSet.END, 27.percentToWidthPx(context))
                constraintSet.clear(ivDownArrow.id, ConstraintSet.START)
                constraintSet.connect(ivDownArrow.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.setMargin(ivDownArrow.id, ConstraintSet.END, columnWidth / 2 * ((3 - columnIndex) * 2 - 1) - 5.percentToWidthPx(context)) // align center horizontal to the corresponding column
            }
            constraintSet.applyTo(rlGuide)
            rlGuide.setOnTouchListener { v, event -> onGuideTouch(v, event) }
            rlGuide.visibility = View.VISIBLE
            guideShown = true
        }
    }

    /**
     * Hides on ACTION_DOWN and returns false, so the overlay view's own touch handling still gets
     * the event.
     */
    private fun onGuideTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            v.visibility = View.GONE
            guideShown = false
        }
        return false
    }

}
