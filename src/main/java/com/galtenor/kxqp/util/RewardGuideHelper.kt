/*
 * Shows a bubble with a down arrow over the fifth grid item of the home screen, hides it on
 * request or on a touch, and records when it was first shown. showRewardGuide reads the target
 * item's screen position and rewrites the bubble's ConstraintSet so the text and arrow anchor to
 * the left or right edge, depending on the item's column in a three-column grid. guideShowing
 * tracks visibility in memory and is cleared by both hide paths. canShowGuide returns false for
 * every input.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SpManager
import app.util.text.invisible
import app.util.text.percentToWidthPx
import app.util.text.visible
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import com.galtenor.kxqp.util.DensityUtil

/**
 * 福利引导气泡管理器：首页福利引导气泡的显示定位、隐藏与状态记录。
 */
object RewardGuideHelper {

    // ---- 常量 ----
    private const val GUIDE_PERSIST_PROPS = "sp_app_guide"
    private const val HAS_NEVER_SHOW_REWARD_GUIDE = "reward_guide_never_pop"

    /**
     * Held per process and never saved; only hideRewardGuide or a touch on the bubble resets it.
     */
    private var guideShowing = false

    /** 首页是否允许展示"福利引导气泡"的总开关（当前为关闭状态） */
    @JvmStatic
    fun canShowGuide(context: Context): Boolean = false

    @JvmStatic
    fun isGuideShowing(): Boolean = guideShowing

    @JvmStatic
    fun markGuideShown(context: Context) {
        // Writes only while the value is unset, so a repeat call does no write.
        if (!SpManager.getSpBoolean(
                context,
                GUIDE_PERSIST_PROPS,
                HAS_NEVER_SHOW_REWARD_GUIDE,
                false
            )) {
            SpManager.putSpBoolean(context, GUIDE_PERSIST_PROPS, HAS_NEVER_SHOW_REWARD_GUIDE, true)
        }
    }

    @JvmStatic
    fun hideRewardGuide(activity: Activity?) {
        if (activity == null) return
        if (!CommonUtil.isActivityAlive(activity)) return
        // Hides only when isVipBlocked is true and the bubble is tracked as showing; otherwise the
        // view is left as it is.
        if (!VipStatus.isVipBlocked(activity) || !guideShowing) return
        val rlGuide = activity.findViewById<View>(R.id.rl_guide)
        rlGuide.invisible()
        guideShowing = false
    }

    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun showRewardGuide(
        activity: Activity?,
        gridview: RecyclerView,
        appAdapter: ShortcutGridAdapter,
        updatePosition: Boolean = false
    ) {
        if (CommonUtil.isActivityDestroyed(activity)) return
        if (!appAdapter.getNeedShowReward()) return
        val rlGuide = activity!!.findViewById<ConstraintLayout>(R.id.rl_guide)
        // A bubble that is already visible is repositioned only when updatePosition is true.
        if (rlGuide.visibility == VISIBLE && !updatePosition) return
        val rewardTextView = rlGuide.findViewById<TextView>(R.id.tv_guide_content)
        rewardTextView.setText(R.string.reward_guide_main_hint)
        val iconView = rlGuide.findViewById<ImageView>(R.id.iv_down_arrow)
        // The adapter supplies the child index for item 4; if that child is not laid out,
        // getChildAt returns null and nothing is shown.
        val targetIndex = appAdapter.getPositionOffset(4)
        val targetView = gridview.getChildAt(targetIndex) ?: return
        val gridCoordinate = IntArray(2)
        targetView.getLocationOnScreen(gridCoordinate)
        val gridY = gridCoordinate[1]
        val displayMetrics = activity.resources.displayMetrics
        // A target below the screen bottom shows no bubble rather than placing it offscreen.
        if (gridY > displayMetrics.heightPixels) {
            return
        }
        val guideY = gridY - DensityUtil.getStatusBarHeight(activity)
        val screenWidth = displayMetrics.widthPixels
        // In a three-column grid, child index 4 is column 1.
        val column = targetIndex % 3
        val constraintSet = ConstraintSet()
        constraintSet.clone(rlGuide)
        constraintSet.constrainMaxWidth(rewardTextView.id, 200.percentToWidthPx(activity))
        constraintSet.setMargin(iconView.id, TOP, guideY + 20.percentToWidthPx(activity))
        // marginUnit is half a column, so marginUnit*(2c+1) is column c's centre from the left;
        // width 1080 gives 180, and column 1 is centred at 540.
        val marginUnit = screenWidth / 3 / 2
        // 3 / 2.0 is 1.5, so columns 0 and 1 anchor left and column 2 anchors right.
        if (column < (3 / 2.0)) {
            constraintSet.setMargin(rewardTextView.id, START, 27.percentToWidthPx(activity))
            constraintSet.clear(rewardTextView.id, END)
            constraintSet.connect(rewardTextView.id, START, PARENT_ID, START)
            constraintSet.setMargin(
                iconView.id, START, marginUnit * (column * 2 + 1) - 5.percentToWidthPx(activity)
            )
            constraintSet.clear(iconView.id, END)
            constraintSet.connect(iconView.id, START, PARENT_ID, START)
        } else {
            constraintSet.clear(rewardTextView.id, START)
            constraintSet.connect(rewardTextView.id, END, PARENT_ID, END)
            constraintSet.setMargin(rewardTextView.id, END, 27.percentToWidthPx(activity))

            constraintSet.clear(iconView.id, START)
            constraintSet.connect(iconView.id, END, PARENT_ID, END)
            // (3 - c) * 2 - 1 half-columns is the distance from the right edge to column c's
            // centre; column 2 gives 180 px at width 1080.
            constraintSet.setMargin(
                iconView.id, END, marginUnit * ((3 - column) * 2 - 1) - 5.percentToWidthPx(activity)
            )
        }
        constraintSet.applyTo(rlGuide)
        // onGuideTouch returns false, so the view's own touch handling still runs.
        rlGuide.setOnTouchListener { v, event -> onGuideTouch(v, event) }
        rlGuide.visible()
        // 首次显示时记录显示开始时间
        if (SpManager.getSpLong(
                activity,
                GUIDE_PERSIST_PROPS,
                "reward_guide_pop_start_time",
                0
            ) == 0L) {
            SpManager.putSpLong(
                activity,
                GUIDE_PERSIST_PROPS,
                "reward_guide_pop_start_time",
                System.currentTimeMillis()
            )
        }
        guideShowing = true
    }

    private fun onGuideTouch(view: View, motionEvent: MotionEvent): Boolean {
        // The bubble hides on the first finger-down anywhere inside it.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            view.invisible()
            guideShowing = false
        }
        return false
    }
}
