/*
 * Shows and hides a reward-guide overlay (the rl_guide view) above an app grid and tracks whether
 * it is up. shouldShowRewardGuide gates display on ad enablement, a never-pop flag and a one-day
 * window, all read from the sp_app_guide preferences; showGuide does not check it itself.
 * showGuide places a hint text and a down arrow next to the grid item at getItemIndex(4), records
 * the first show time and sets guideShown. hideGuide or a touch on the overlay hides it and clears
 * the flag.
 */
package com.galtenor.app.util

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
import com.app.home.adapter.AppListAdapter
import com.galtenor.kxqp.top.R
import ext.DensityUtils
import com.galtenor.kxqp.util.resource.ViewUtil
import prefs.PrefsUtil
import com.galtenor.kxqp.util.ResourceUtil
import java.util.concurrent.TimeUnit

/**
 * 奖励引导
 */
object GuideHelper {

    /**
     * Lives only in memory, so it resets with the process; hideGuide acts only while it is true,
     * but showGuide checks the view's visibility instead.
     */
    private var guideShown: Boolean = false

    // 隐藏引导
    @JvmStatic
    fun hideGuide(activity: Activity?) {
        if (activity != null && guideShown && ActivityUtil.isAlive(activity)) {
            val rl_guide_view = activity.findViewById<View>(R.id.rl_guide)
            ViewUtil.hide(rl_guide_view)
            guideShown = false
        }
    }

    // 判断是否满足可展示引导状态
    @JvmStatic
    fun shouldShowRewardGuide(context: Context) =
        AdUtils.isAdEnabled(context, 1)
                && !PrefsUtil.getBoolean(context, "sp_app_guide", "reward_guide_never_pop", false)
                && PrefsUtil.getLong(context, "sp_app_guide", "reward_guide_pop_start_time", 0L).let {
            // A stored time of 0 means the guide was never shown, so it is allowed; otherwise it
            // stays allowed for less than 24 hours after the first showing.
            it == 0L || System.currentTimeMillis() - it < TimeUnit.DAYS.toMillis(1)
        }

    @JvmStatic
    fun isGuideShown() = guideShown

    // 不再展示某个引导
    @JvmStatic
    fun markGuideNeverPop(context: Context) {
        if (!PrefsUtil.getBoolean(context, "sp_app_guide", "reward_guide_never_pop", false)) {
            PrefsUtil.putBoolean(context, "sp_app_guide", "reward_guide_never_pop", true)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun showGuide(
        activity: Activity?,
        gridview: RecyclerView,
        appAdapter: AppListAdapter,
        updatePosition: Boolean = false
    ) {
        if (AppStateChecker.isCovered(activity)) {
            return
        }

        if (appAdapter.canShowGuide().not()) {
            return
        }

        // Requires a non-null activity whose layout contains rl_guide; the !! operators throw
        // otherwise.
        val rl_guide_view = activity!!.findViewById<ConstraintLayout>(R.id.rl_guide)!!
        // 已经显示且无需更新位置
        if (rl_guide_view.visibility == View.VISIBLE && !updatePosition) {
            return
        }
        // 设置展示内容
        val tv_guide_content = rl_guide_view.findViewById<TextView>(R.id.tv_guide_content)
        tv_guide_content.setText(R.string.reward_guide_main_hint)
        val iv_down_arrow = rl_guide_view.findViewById<ImageView>(R.id.iv_down_arrow)
        // 以第五个位置计算内容显示位置
        val position = appAdapter.getItemIndex(4)
        // findViewByPosition gives null for an item that is not laid out, and then the overlay is
        // left unchanged.
        val itemView = gridview.layoutManager?.findViewByPosition(position) ?: return
        val location = IntArray(2)
        itemView.getLocationOnScreen(location)
        // item 超出屏幕时不展示引导
        if (location[1] > activity.resources.displayMetrics.heightPixels) {
            return
        }
        // 减去状态栏高度获取content top
        val margin = location[1] - ResourceUtil.getStatusBarHeight(activity)
        val width: Int = activity.resources.displayMetrics.widthPixels
        val set = ConstraintSet()
        set.clone(rl_guide_view)
        val maxWidth = DensityUtils.dp2px(200, activity)
        set.constrainMaxWidth(tv_guide_content.id, maxWidth)
        // The arrow's top sits 20dp below the item's top, measured from the content area.
        set.setMargin(iv_down_arrow.id, ConstraintSet.TOP, margin + DensityUtils.dp2px(20, activity))
        val spanCount = 3
        when {
            // The column is position % 3, and columns 0 and 1 are below 1.5, so they anchor left;
            // only column 2 anchors right. For example, position 4 is column 1 and takes the left
            // branch.
            position % spanCount < spanCount / 2.0 -> {
                set.setMargin(
                    tv_guide_content.id, ConstraintSet.START, DensityUtils.dp2px(27, activity)
                )
                set.clear(tv_guide_content.id, ConstraintSet.END)
                set.connect(tv_guide_content.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                val arrowStart = position % spanCount
                set.setMargin(
                    iv_down_arrow.id,
                    ConstraintSet.START,
                    (width / spanCount / 2) * (arrowStart * 2 + 1) - DensityUtils.dp2px(5, activity)
                )
                set.clear(iv_down_arrow.id, ConstraintSet.END)
                set.connect(iv_down_arrow.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            }
            else -> {
                set.clear(tv_guide_content.id, ConstraintSet.START)
                set.connect(tv_guide_content.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                set.setMargin(
                    tv_guide_content.id, ConstraintSet.END, DensityUtils.dp2px(27, activity)
                )
                set.clear(iv_down_arrow.id, ConstraintSet.START)
                set.connect(iv_down_arrow.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                set.setMargin(
                    iv_down_arrow.id,
                    ConstraintSet.END,
                    (width / spanCount / 2) * ((spanCount - position % spanCount) * 2 - 1) - DensityUtils.dp2px(5, activity)
                )
            }
        }
        set.applyTo(rl_guide_view)

        // Any touch-down hides the overlay; returning false leaves the event unconsumed, so the
        // view's own touch handling still runs.
        rl_guide_view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                ViewUtil.hide(v)
                guideShown = false
            }
            false
        }
        // 显示引导内容 并记录提示开始时间
        ViewUtil.show(rl_guide_view)
        // Records the time only on the first showing, so the one-day window counts from then and
        // later showings do not extend it.
        if (PrefsUtil.getLong(activity, "sp_app_guide", "reward_guide_pop_start_time", 0L) == 0L) {
            PrefsUtil.putLong(activity, "sp_app_guide", "reward_guide_pop_start_time", System.currentTimeMillis())
        }
        guideShown = true
    }

}
