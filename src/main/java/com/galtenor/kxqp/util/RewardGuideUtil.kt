/*
 * Decides whether a reward hint overlay may appear, lays it out over a grid item, and records when
 * it first popped. checkShow requires the hint flag, a pending reward and no never-pop flag, and
 * it allows the overlay only within one day of the first pop time. showGuideDialog writes that
 * first pop time the first time it shows the overlay. It positions the tip text and arrow with a
 * ConstraintSet according to the item's column. The shared isShowing flag is set when the overlay
 * shows and cleared by a touch on it or by checkHide.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter
import com.galtenor.kxqp.provider.AppContextHolder
import com.core.base.util.SharedPrefsUtil
import extension.hide
import extension.show
import extension.toPpx
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object RewardGuideUtil {
    private const val TAG = "RewardGuideUtil"

    /**
     * True only after showGuideDialog has displayed the overlay; a touch-down on the overlay or
     * checkHide sets it back to false.
     */
    @JvmStatic
    var isShowing = false

    /**
     * Checks if the reward guide should be shown.
     *
     * @param context The context.
     * @return True if the reward guide should be shown, false otherwise.
     */
    @JvmStatic
    fun checkShow(context: Context): Boolean {
        if (!AppContextHolder.checkIsRewardHintBP1(context)) return false
        if (!RewardUtil.checkNeedToShowReward(context, 1)) return false
        val isNeverPop = SharedPrefsUtil.getBooleanSpValue(context, "sp_app_guide", "reward_guide_never_pop", false)
        if (isNeverPop) return false
        // A stored start time of 0 means the guide has never popped, so it may show. Otherwise it
        // shows only while less than a day has passed: popped 23 hours ago gives true, 25 hours
        // ago gives false.
        val popStartTime =
            SharedPrefsUtil.getLongSpValue(context, "sp_app_guide", "reward_guide_pop_start_time", 0)
        // 有效期为1天，首次弹出时间距离现在超过1天  不弹出
        if (popStartTime == 0L || System.currentTimeMillis() - popStartTime < TimeUnit.DAYS.toMillis(
                1
            )
        ) {
            return true
        }
        return false
    }

    /**
     * Marks the reward guide so that it never pops up again.
     */
    @JvmStatic
    fun setNotShow(context: Context) {
        if (!AppContextHolder.checkIsRewardHintBP1(context)) return
        val isNeverPop = SharedPrefsUtil.getBooleanSpValue(context, "sp_app_guide", "reward_guide_never_pop", false)
        // Returning early when the flag is already set means the write happens at most once.
        if (isNeverPop) return
        SharedPrefsUtil.setBooleanSpValue(context, "sp_app_guide", "reward_guide_never_pop", true)
    }

    /**
     * Unless force is true, an overlay that is already visible is left alone. Nothing is shown
     * when the item at the start position for type 7 is not a grid child or lies below the screen.
     */
    @JvmStatic
    @JvmOverloads
    fun showGuideDialog(
        activity: Activity?,
        gridView: GridView,
        adapter: AppShortcutGridAdapter,
        force: Boolean = false
    ) {
        if (CommonUtil.activityNotLegal(activity)) return
        if (!adapter.isNeedShowReward) return
        val rlGuide = activity!!.findViewById<ConstraintLayout>(R.id.rl_guide)
        if (rlGuide.isVisible && !force) return
        val tvTips = rlGuide.findViewById<TextView>(R.id.tv_guide_content)
        tvTips.setText(R.string.reward_guide_main_hint)
        val ivDownArrow = rlGuide.findViewById<ImageView>(R.id.iv_down_arrow)
        val startAppPosition =
            adapter.getItemStartPositionByType(7)
        // getChildAt returns null when no child sits at that index, and then the method does
        // nothing, so the pop start time is not recorded either.
        val startItem = gridView.getChildAt(startAppPosition)
        if (startItem != null) {
            val location = IntArray(2)
            startItem.getLocationOnScreen(location)
            val itemStartX = location[0]
            val itemStartY = location[1]
            if (itemStartY > activity.resources.displayMetrics.heightPixels) {
                return
            }
            // Subtracting the title height turns the item's screen Y into a top margin inside the
            // overlay; the arrow goes 20.toPpx below the item's top edge.
            val itemStartPosY = itemStartY - ResourceUtilUser.getTitleHeight(activity)
            val screenWith = activity.resources.displayMetrics.widthPixels
            val constraintSet = ConstraintSet()
            constraintSet.clone(rlGuide)
            val maxWidth = 200.toPpx(activity)
            constraintSet.constrainMaxWidth(tvTips.id, maxWidth)
            constraintSet.setMargin(ivDownArrow.id, ConstraintSet.TOP, itemStartPosY + 20.toPpx(activity))
            // The grid has 3 columns; place the hint on the side of the item's column
            val colCount = startAppPosition % 3
            // On a 1080-pixel-wide screen, middleColWidth is 180. Position 4 gives colCount 1,
            // which is below 1.5, so the hint anchors to the start. The arrow's start margin is
            // then 180 * 3 = 540 minus 5.toPpx, the centre of the middle column. Position 5 gives
            // colCount 2, so the hint anchors to the end. The arrow's end margin is then 180 * 1 =
            // 180 minus 5.toPpx, the centre of the right column.
            val halfColCount = 3 / 2.0
            val middleColWidth = screenWith / 3 / 2
            if (colCount < halfColCount) {
                constraintSet.setMargin(tvTips.id, ConstraintSet.START, 27.toPpx(activity))
                // The opposite side is cleared before connecting, so the view is not left
                // constrained to both parent edges by an earlier call.
                constraintSet.clear(tvTips.id, ConstraintSet.END)
                constraintSet.connect(tvTips.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.setMargin(
                    ivDownArrow.id,
                    ConstraintSet.START,
                    middleColWidth * (colCount * 2 + 1) - 5.toPpx(activity)
                )
                constraintSet.clear(ivDownArrow.id, ConstraintSet.END)
                constraintSet.connect(ivDownArrow.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            } else {
                constraintSet.clear(tvTips.id, ConstraintSet.START)
                constraintSet.connect(tvTips.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.setMargin(tvTips.id, ConstraintSet.END, 27.toPpx(activity))
                constraintSet.clear(ivDownArrow.id, ConstraintSet.START)
                constraintSet.connect(ivDownArrow.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.setMargin(
                    ivDownArrow.id,
                    ConstraintSet.END,
                    middleColWidth * ((3 - colCount) * 2 - 1) - 5.toPpx(activity)
                )
            }
            constraintSet.applyTo(rlGuide)
            // The listener returns false, so it never consumes the touch itself, even though a
            // touch-down hides the overlay.
            rlGuide.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    v.hide()
                    isShowing = false
                }
                return@setOnTouchListener false
            }
            rlGuide.show()
            val popStartTime =
                SharedPrefsUtil.getLongSpValue(activity, "sp_app_guide", "reward_guide_pop_start_time", 0)
            // Only the first successful show records the time, which anchors checkShow's one-day
            // window.
            if (popStartTime == 0L) {
                SharedPrefsUtil.setLongSpValue(
                    activity,
                    "sp_app_guide",
                    "reward_guide_pop_start_time",
                    System.currentTimeMillis()
                )
            }
            isShowing = true
        }
    }

    /**
     * 如果弹出的界面开了会员 隐藏弹框
     *
     */
    @JvmStatic
    fun checkHide(activity: Activity?) {
        if (activity != null && isShowing) {
            // Only a pure VIP hides the overlay here; in any other case the overlay and isShowing
            // stay as they are.
            if (VipManager.isPureVip(activity)) {
                val rlGuide = activity.findViewById<View>(R.id.rl_guide)
                rlGuide.hide()
                isShowing = false
            }
        }
    }
}
