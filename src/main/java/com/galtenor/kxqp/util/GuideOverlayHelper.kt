/*
 * Shows a one-time, two-step onboarding overlay on a home grid: first an arrow and caption
 * pointing at the first recommended app, then one pointing at the add button. checkAndShowGuides
 * is the entry point and may be called repeatedly: it checks activity state, an A/B flag, stored
 * preferences and recommend-list readiness, and re-runs itself after async loading or an adapter
 * refresh. The actual showing is posted to the grid or button so view positions are measured after
 * layout. Both steps share the rl_guide ConstraintLayout, rebuilt with a ConstraintSet each time,
 * and the in-memory tutorialShown flag keeps them from overlapping. Completion is stored as two
 * boolean preferences that this object only ever sets to true.
 */
package com.galtenor.kxqp.util

import app.bi.EventTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.style.LineBackgroundSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.downloaded.AppListManager
import app.util.text.dpToPx
import app.util.text.invisible
import app.util.text.percentToWidthPx
import app.util.text.visible
import app.manager.AppInfo2
import app.prefs.SpManager
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.OneTapCloneActivity
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

object GuideOverlayHelper {

    /**
     * In-memory only and shared by both guides; true while the overlay is believed visible. It is
     * cleared by the touch handlers, by resetGuides, or by checkAndShowGuides when it finds the
     * layout no longer visible.
     */
    private var tutorialShown = false

    /**
     * Sets both stored done flags so checkAndShowGuides stops early on later calls.
     */
    @JvmStatic
    fun markAllGuidesDone(context: Context) {
        setAllGuidesDone(context)
    }

    /**
     * Marks both steps done, and hides the overlay if this object currently has it up. The hide
     * step needs an Activity context to find the layout.
     */
    @JvmStatic
    fun resetGuides(context: Context) {
        setRecommendGuideDone(context)
        setPlusGuideDone(context)
        if (tutorialShown && context is Activity) {
            val layout = context.findViewById<ConstraintLayout>(R.id.rl_guide)
            layout?.invisible()
            tutorialShown = false
        }
    }

    /**
     * Reports only the in-memory flag, not whether the layout is actually visible.
     */
    @JvmStatic
    fun isTutorialShown(): Boolean = tutorialShown

    /**
     * Safe to call with nulls or a destroyed activity; it just returns. The nulls are checked
     * before activity!! is used below.
     */
    @JvmStatic
    fun checkAndShowGuides(activity: Activity?, gridView: RecyclerView?, appAdapter: ShortcutGridAdapter?, addBtn: View?) {
        if (CommonUtil.isActivityDestroyed(activity)) return
        if (gridView == null || appAdapter == null || addBtn == null) return
        if (!AbTestHelper.isFp()) return
        // A flag left true while the layout has been hidden elsewhere is treated as stale and
        // cleared, so the guides can show again.
        if (tutorialShown) {
            val layout = activity!!.findViewById<ConstraintLayout>(R.id.rl_guide)
            if (layout?.visibility == View.VISIBLE) return
            tutorialShown = false
        }

        // When any entry from getAppsOfType(-1) reports isPreToList() false, both steps are marked
        // done for good and nothing is shown.
        if (hasNoUnlaunchedApps(activity!!)) {
            setAllGuidesDone(activity)
            return
        }

        // Guides wait until this preference is true, and also while the one-tap clone page is
        // showing.
        if (!SpManager.getSpBoolean(activity, "extractInfo", "oneTapCloneChecked", false)) return

        val oneTapCloneBlocked = OneTapCloneActivity.pageShowing
        if (oneTapCloneBlocked) return

        // Not ready yet: fetch the list and rerun this whole check from the callback. The return
        // keeps stale data from being used now.
        if (!StartupHotAppListUtil.isRecommendReady()) {
            val localApps = AppListManager.getInstance(activity).downloadedApps
            StartupHotAppListUtil.getRecommendAppInfoList(activity, localApps) {
                onAppListReady(activity, gridView, appAdapter, addBtn)
            }
            return
        }

        val recommendDone = isRecommendGuideDone(activity)
        val plusDone = isPlusGuideDone(activity)
        if (recommendDone && plusDone) return

        // A null list counts as empty, so a non-empty current list differs and gets cleared.
        val freshRecommend = StartupHotAppListUtil.getRecommendListOrNull() ?: emptyList()
        val currentPkgs = ShortcutGridAdapter.recommendList.map { it.packageName }
        val freshPkgs = freshRecommend.map { it.packageName }
        // Compared by package names in order. On a mismatch the adapter is refreshed and the check
        // re-runs on the next grid post, after the new items are bound.
        if (currentPkgs != freshPkgs) {
            ShortcutGridAdapter.setRecommendList(freshRecommend)
            appAdapter.notifyDataSetChanged()
            gridView.post { retryCheckGuides(activity, gridView, appAdapter, addBtn) }
            return
        }

        val recommendList = ShortcutGridAdapter.recommendList

        // Recommend goes first when it has items. If recommend is pending but the list is empty,
        // it is marked done so the plus step alone is shown.
        if (!recommendDone && recommendList.isNotEmpty()) {
            gridView.post { showRecommendGuideDeferred(activity, activity, gridView, appAdapter, addBtn) }
        } else if (!plusDone) {
            if (recommendDone || recommendList.isNotEmpty()) {
                addBtn.post { showPlusGuideDeferred(activity, activity, addBtn) }
            } else {
                setRecommendGuideDone(activity)
                addBtn.post { showPlusGuideDeferred(activity, activity, addBtn) }
            }
        }
    }

    private fun hasNoUnlaunchedApps(context: Context): Boolean {
        val appList = AppListManager.getInstance(context).getAppsOfType(-1)
        return appList.any { !it.isPreToList() }
    }

    /**
     * Callback target for the async recommend-list load; it simply restarts the full check.
     */
    private fun onAppListReady(activity: Activity, gridView: RecyclerView, appAdapter: ShortcutGridAdapter, addBtn: View) {
        checkAndShowGuides(activity, gridView, appAdapter, addBtn)
    }

    /**
     * Called from a grid post after the adapter refresh, so view holders for the new items exist
     * when positions are looked up.
     */
    private fun retryCheckGuides(activity: Activity, gridView: RecyclerView, appAdapter: ShortcutGridAdapter, addBtn: View) {
        checkAndShowGuides(activity, gridView, appAdapter, addBtn)
    }

    /**
     * Posted runnables run later, so state is rechecked here in case a guide was shown or finished
     * in the meantime.
     */
    private fun showRecommendGuideDeferred(activity: Activity, activity1: Activity, gridView: RecyclerView, appAdapter: ShortcutGridAdapter, addBtn: View) {
        if (tutorialShown) return
        if (isRecommendGuideDone(activity)) return
        showRecommendGuide(activity1, gridView, appAdapter, addBtn)
    }

    private fun showPlusGuideDeferred(activity: Activity, activity1: Activity, addBtn: View) {
        if (tutorialShown) return
        if (isPlusGuideDone(activity)) return
        showPlusGuide(activity1, addBtn)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRecommendGuide(activity: Activity, gridView: RecyclerView, appAdapter: ShortcutGridAdapter, addBtn: View) {
        // Repeats the guards because showPlusGuide and these checks can be reached along several
        // posted paths.
        if (isRecommendGuideDone(activity)) return
        if (tutorialShown) return

        val recommendList = ShortcutGridAdapter.recommendList
        if (recommendList.isEmpty()) return

        val layout = activity.findViewById<ConstraintLayout>(R.id.rl_guide) ?: return
        if (layout.visibility == View.VISIBLE) return

        // Same position isTouchOnRecommendItems treats as the first recommend item. If that cell
        // is not laid out, no view is found and the guide is skipped for now.
        val targetPos = appAdapter.getPositionOffset(1)
        var recommendView = gridView.findViewHolderForAdapterPosition(targetPos)?.itemView
        if (recommendView == null) {
            // Asks the layout manager for the view laid out at that position.
            recommendView = gridView.layoutManager?.findViewByPosition(targetPos)
        }
        if (recommendView == null) return

        val firstRecommend = recommendList[0]
        val tvGuideContent = layout.findViewById<TextView>(R.id.tv_guide_content)
        val ivDownArrow = layout.findViewById<ImageView>(R.id.iv_down_arrow)
        styleGuideText(tvGuideContent, ivDownArrow, true)
        tvGuideContent.text = buildRecommendTutorialText(activity, firstRecommend.appName ?: "", tvGuideContent)
        val rlGuideLoc = IntArray(2)
        layout.getLocationOnScreen(rlGuideLoc)
        // Falls back to the whole cell when it has no name view. The horizontal center comes from
        // the name's parent, and the vertical anchor from the name's bottom.
        val nameView = recommendView.findViewById<View>(R.id.item_app_name) ?: recommendView

        val parentView = nameView.parent as? View ?: nameView
        val nameLoc = IntArray(2)
        nameView.getLocationOnScreen(nameLoc)
        val parentLoc = IntArray(2)
        parentView.getLocationOnScreen(parentLoc)

        // All positions are relative to the overlay's own screen origin, because they become
        // margins inside it. Example: parent at x=300, width 200, overlay at x=0 gives
        // nameCenterX=400.
        val nameCenterX = parentLoc[0] + parentView.width / 2 - rlGuideLoc[0]
        val arrowTop = nameLoc[1] + nameView.height - rlGuideLoc[1]

        val arrowSize = 10.percentToWidthPx(activity)
        val horizontalMargin = 12.percentToWidthPx(activity)
        val maxTextWidth = 240.percentToWidthPx(activity)
        val textContentHeight = 40.dpToPx(activity)

        val screenW = activity.resources.displayMetrics.widthPixels
        tvGuideContent.maxWidth = maxTextWidth
        // Measured up front so the real wrapped width is known before clamping. coerceAtLeast(1)
        // keeps the later math sane if it measures 0.
        tvGuideContent.measure(
            View.MeasureSpec.makeMeasureSpec(maxTextWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(textContentHeight, View.MeasureSpec.EXACTLY)
        )
        val textW = tvGuideContent.measuredWidth.coerceAtLeast(1)
        // Centers the caption under the name but keeps it a margin away from both edges. Example:
        // textW=500, margin=36, screenW=1080: 400-250=150 lies in [36,544] and is kept. A center
        // of 100 gives -150, clamped to 36. The upper bound never drops below the lower, so wide
        // text cannot invert the range.
        val textLeft = (nameCenterX - textW / 2)
            .coerceIn(horizontalMargin, (screenW - textW - horizontalMargin).coerceAtLeast(horizontalMargin))

        val set = ConstraintSet()
        set.clone(layout)
        // Margins are computed from left-based screen coordinates, so the overlay is forced to LTR
        // to keep LEFT margins meaning left.
        forceLtrLayout(layout)
        resetTextArrowConstraints(set, tvGuideContent.id, ivDownArrow.id)
        set.connect(ivDownArrow.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(ivDownArrow.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        // Arrow top sits at the name's bottom and is horizontally centered on nameCenterX;
        // negative values clamp to 0. The caption hangs directly below the arrow.
        set.setMargin(ivDownArrow.id, ConstraintSet.TOP, arrowTop.coerceAtLeast(0))
        set.setMargin(ivDownArrow.id, ConstraintSet.LEFT, (nameCenterX - arrowSize / 2).coerceAtLeast(0))
        set.connect(tvGuideContent.id, ConstraintSet.TOP, ivDownArrow.id, ConstraintSet.BOTTOM)
        set.connect(tvGuideContent.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.clear(tvGuideContent.id, ConstraintSet.BOTTOM)
        set.clear(tvGuideContent.id, ConstraintSet.RIGHT)
        set.constrainMaxWidth(tvGuideContent.id, maxTextWidth)
        set.constrainWidth(tvGuideContent.id, ConstraintSet.WRAP_CONTENT)
        set.constrainHeight(tvGuideContent.id, textContentHeight)
        set.setMargin(tvGuideContent.id, ConstraintSet.LEFT, textLeft)
        set.setMargin(tvGuideContent.id, ConstraintSet.TOP, 0)
        set.applyTo(layout)

        // The first ACTION_DOWN anywhere on the overlay ends the recommend step. A hit on the add
        // button or plus cell is checked first, so a touch counted as add is never also counted as
        // a recommend item. Returning false leaves the event unconsumed by this listener.
        layout.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val touchedAdd =
                    isPointInView(addBtn, event.rawX, event.rawY) ||
                        isTouchOnPlusButton(gridView, appAdapter, event.rawX, event.rawY)
                val touchedRecommendItem =
                    !touchedAdd && isTouchOnRecommendItems(gridView, appAdapter, event.rawX, event.rawY)
                handleTouchOutcome(activity, touchedRecommendItem, touchedAdd, addBtn)
                view.invisible()
            }
            false
        }

        layout.visible()
        tutorialShown = true
        EventTracker.trackEventWith("da_show_recommd_tutorial") {
            buildRecommendTutorialParams(firstRecommend)
        }

        val pkgName = firstRecommend.packageName
        "showRecommendGuide pkg=$pkgName"
    }

    /**
     * A null package name is sent as an empty string.
     */
    private fun buildRecommendTutorialParams(firstRecommend: AppInfo2): Map<String, String> {
        return mapOf("package_name" to (firstRecommend.packageName ?: ""))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showPlusGuide(activity: Activity, addBtn: View) {
        if (isPlusGuideDone(activity)) return
        if (tutorialShown) return

        val layout = activity.findViewById<ConstraintLayout>(R.id.rl_guide) ?: return
        if (layout.visibility == View.VISIBLE) return
        val tvGuideContent = layout.findViewById<TextView>(R.id.tv_guide_content)
        val ivDownArrow = layout.findViewById<ImageView>(R.id.iv_down_arrow)
        styleGuideText(tvGuideContent, ivDownArrow, false)
        tvGuideContent.text = buildPlusTutorialText(activity)
        val rlGuideLoc = IntArray(2)
        layout.getLocationOnScreen(rlGuideLoc)
        val addBtnLoc = IntArray(2)
        addBtn.getLocationOnScreen(addBtnLoc)

        // Vertical value is the button's center, but the horizontal one is its left edge, both
        // relative to the overlay.
        val addBtnCenterY = addBtnLoc[1] + addBtn.height / 2 - rlGuideLoc[1]
        val addBtnCenterX = addBtnLoc[0] - rlGuideLoc[0]

        val arrowSize = 10.percentToWidthPx(activity)
        val gapToArrow = 4.percentToWidthPx(activity)

        val textContentHeight = 40.dpToPx(activity)
        val set = ConstraintSet()
        set.clone(layout)
        forceLtrLayout(layout)
        resetTextArrowConstraints(set, tvGuideContent.id, ivDownArrow.id)
        // Clears the parent anchors just set by resetTextArrowConstraints so the caption can hang
        // off the arrow's left side instead.
        set.clear(tvGuideContent.id, ConstraintSet.TOP)
        set.clear(tvGuideContent.id, ConstraintSet.BOTTOM)
        set.clear(tvGuideContent.id, ConstraintSet.LEFT)
        set.clear(tvGuideContent.id, ConstraintSet.RIGHT)
        set.connect(tvGuideContent.id, ConstraintSet.RIGHT, ivDownArrow.id, ConstraintSet.LEFT)
        set.connect(tvGuideContent.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.setMargin(tvGuideContent.id, ConstraintSet.RIGHT, 0)
        set.constrainMaxWidth(tvGuideContent.id, 200.percentToWidthPx(activity))
        set.constrainWidth(tvGuideContent.id, ConstraintSet.WRAP_CONTENT)
        set.constrainHeight(tvGuideContent.id, textContentHeight)
        // Centers the fixed-height caption on the button's center. Example: button top 1800,
        // height 120, overlay at 0 gives center 1860; with a 120px caption the top margin is 1800.
        set.setMargin(tvGuideContent.id, ConstraintSet.TOP, (addBtnCenterY - textContentHeight / 2).coerceAtLeast(0))

        set.connect(ivDownArrow.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(ivDownArrow.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.clear(ivDownArrow.id, ConstraintSet.RIGHT)
        // Places the arrow just left of the button: left edge minus arrow size minus gap, clamped
        // at 0.
        set.setMargin(ivDownArrow.id, ConstraintSet.LEFT, (addBtnCenterX - arrowSize - gapToArrow).coerceAtLeast(0))
        set.setMargin(ivDownArrow.id, ConstraintSet.TOP, (addBtnCenterY - arrowSize / 2).coerceAtLeast(0))
        set.applyTo(layout)

        // Any touch down hides the overlay and finishes the plus step. Nothing chains after it, so
        // this is the last step.
        layout.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.invisible()
                tutorialShown = false
                setPlusGuideDone(activity)
            }
            false
        }
        layout.visible()
        tutorialShown = true
        EventTracker.trackEvent("da_show_plus_tutorial")
    }

    /**
     * Both guides reuse the same TextView and arrow, so every visual property is reset here to
     * undo what the other guide or the XML set. Min and max height are both pinned to 40dp.
     */
    private fun styleGuideText(tvGuideContent: TextView, ivDownArrow: ImageView, arrowUp: Boolean) {
        val height = 40.dpToPx(tvGuideContent.context)
        val padding = 12.dpToPx(tvGuideContent.context)
        tvGuideContent.minHeight = height
        tvGuideContent.maxHeight = height
        tvGuideContent.gravity = Gravity.CENTER
        tvGuideContent.includeFontPadding = false
        tvGuideContent.setPadding(padding, 0, padding, 0)
        tvGuideContent.setTextIsSelectable(false)
        tvGuideContent.autoLinkMask = 0
        tvGuideContent.movementMethod = null
        tvGuideContent.paint.isUnderlineText = false
        // Setting isUnderlineText alone may not clear a flag set through paintFlags, so the bit is
        // masked off as well.
        tvGuideContent.paintFlags = tvGuideContent.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        tvGuideContent.layoutParams?.let {
            it.height = height
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            tvGuideContent.layoutParams = it
        }
        tvGuideContent.setBackgroundResource(R.drawable.bg_round_home_op_guide_ma)
        tvGuideContent.setTextColor(Color.parseColor("#0B0D0F"))
        ivDownArrow.setImageResource(R.drawable.shape_up_arrow_home_op_ma)
        // arrowUp keeps the drawable as is for the recommend guide; the plus guide turns it 90
        // degrees because there the arrow sits beside the button.
        ivDownArrow.rotation = if (arrowUp) 0f else 90f
        ivDownArrow.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Bolds the first occurrence of the highlight inside the full string. An empty highlight would
     * match at 0, so it returns plain text, as it does when the highlight is absent.
     */
    private fun buildPlusTutorialText(context: Context): CharSequence {
        val full = context.getString(R.string.home_op_plus_tutorial)
        val highlight = context.getString(R.string.home_op_plus_tutorial_highlight)
        if (highlight.isEmpty()) return full
        val start = full.indexOf(highlight)
        if (start < 0) return full
        val end = start + highlight.length
        val text = android.text.SpannableString(full)
        text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /**
     * Prefers the quoted name so the quotes are bolded and decorated too. Example: name Foo in a
     * string containing "Foo" with quotes marks 5 chars from the opening quote. Without quotes it
     * marks just the 3 name chars. regionMatches confirms which one was found.
     */
    private fun buildRecommendTutorialText(context: Context, appName: String, host: TextView): CharSequence {
        val full = context.getString(R.string.home_op_recommend_tutorial, appName)
        if (appName.isEmpty()) return full
        val quotedAppName = "\"$appName\""
        val start = full.indexOf(quotedAppName).takeIf { it >= 0 } ?: full.indexOf(appName)
        if (start < 0) return full
        val contentLength = if (full.regionMatches(start, quotedAppName, 0, quotedAppName.length)) {
            quotedAppName.length
        } else {
            appName.length
        }
        val end = start + contentLength
        val text = android.text.SpannableString(full)
        text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // mutate() keeps bounds changes from affecting other users of the same drawable state. If
        // the drawable cannot load, the text keeps just its bold span.
        val decor = AppCompatResources.getDrawable(context, R.drawable.home_op_name_decor_ma)?.mutate() ?: return text
        val decorHeight = 7.dpToPx(context)
        val lineGap = 2.dpToPx(context)
        text.setSpan(NameDecorSpan(host, decor, start, end, decorHeight, lineGap), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    // Draws a decoration drawable under the app name, sitting on the text baseline.
    private class NameDecorSpan(
        host: TextView,
        private val drawable: Drawable,
        private val spanStart: Int,
        private val spanEnd: Int,
        private val decorHeightPx: Int,
        private val baselineOffsetPx: Int
    ) : LineBackgroundSpan {
        /**
         * Held weakly so the span stored in the text does not keep the TextView reachable. When it
         * is gone, drawing uses the Paint-measured fallback.
         */
        private val hostRef = WeakReference(host)

        override fun drawBackground(
            canvas: Canvas,
            paint: Paint,
            left: Int,
            right: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            lineNumber: Int
        ) {
            // The callback runs per line; the span range is intersected with this line's range
            // [start,end), and lines it does not touch are skipped.
            val drawStart = maxOf(spanStart, start)
            val drawEnd = minOf(spanEnd, end)
            if (drawStart >= drawEnd) return

            val layout = hostRef.get()?.layout
            val drawLeft: Float
            val drawRight: Float
            // Uses the real Layout positions when available; min/max make this work whatever
            // direction the offsets run.
            if (layout != null && drawStart < layout.text.length) {
                val line = layout.getLineForOffset(drawStart)
                val lineEnd = layout.getLineEnd(line)
                val startX = layout.getPrimaryHorizontal(drawStart)
                val endOffset = minOf(drawEnd, lineEnd, layout.text.length)
                val endX = if (endOffset > drawStart) layout.getPrimaryHorizontal(endOffset) else startX
                drawLeft = minOf(startX, endX)
                drawRight = maxOf(startX, endX)
            } else {
                // Fallback measures text before the span in normal weight and the span in bold, to
                // match the StyleSpan set over the same range. The paint's typeface is restored
                // afterwards because the Paint is shared with text drawing.
                val originalTypeface = paint.typeface
                paint.typeface = Typeface.create(originalTypeface, Typeface.NORMAL)
                val beforeWidth = paint.measureText(text, start, drawStart)
                paint.typeface = Typeface.create(originalTypeface, Typeface.BOLD)
                val fallbackWidth = paint.measureText(text, drawStart, drawEnd)
                paint.typeface = originalTypeface
                if (fallbackWidth <= 0f) return
                drawLeft = left + beforeWidth
                drawRight = drawLeft + fallbackWidth
            }
            if (drawRight - drawLeft <= 0f) return

            // The decoration's bottom sits baselineOffsetPx below the baseline. Example: baseline
            // 60, height 21, offset 6 gives bounds from 45 to 66.
            val decorTop = baseline - decorHeightPx + baselineOffsetPx
            drawable.setBounds(drawLeft.roundToInt(), decorTop, drawRight.roundToInt(), decorTop + decorHeightPx)
            drawable.draw(canvas)
        }
    }

    // Marks the recommend guide done; chains to the plus guide unless an app or the add button was hit.
    private fun handleTouchOutcome(activity: Activity, hitClone: Boolean, hitAdd: Boolean, addBtn: View) {
        // Clears the flag and marks the recommend step done in every case before deciding about
        // the plus step.
        tutorialShown = false
        setRecommendGuideDone(activity)
        if (!hitClone && !hitAdd) {
            addBtn.post { showPlusGuideIfNeeded(activity, addBtn) }
        } else {
            setPlusGuideDone(activity)
        }
    }

    /**
     * Rechecks state when the posted runnable finally runs, since another path may have shown or
     * finished the plus guide.
     */
    private fun showPlusGuideIfNeeded(activity: Activity, addBtn: View) {
        if (isPlusGuideDone(activity)) return
        if (tutorialShown) return
        showPlusGuide(activity, addBtn)
    }

    /**
     * Clears all six anchors of both views, START/END included, so constraints from the XML cannot
     * fight the LEFT/TOP ones. Then both views are pinned to the parent's top-left as a base for
     * the callers' margins.
     */
    private fun resetTextArrowConstraints(set: ConstraintSet, textId: Int, arrowId: Int) {
        set.clear(textId, ConstraintSet.TOP)
        set.clear(textId, ConstraintSet.BOTTOM)
        set.clear(textId, ConstraintSet.START)
        set.clear(textId, ConstraintSet.END)
        set.clear(textId, ConstraintSet.LEFT)
        set.clear(textId, ConstraintSet.RIGHT)
        set.clear(arrowId, ConstraintSet.TOP)
        set.clear(arrowId, ConstraintSet.BOTTOM)
        set.clear(arrowId, ConstraintSet.START)
        set.clear(arrowId, ConstraintSet.END)
        set.clear(arrowId, ConstraintSet.LEFT)
        set.clear(arrowId, ConstraintSet.RIGHT)
        set.connect(arrowId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.connect(arrowId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(textId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.connect(textId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    }

    private fun forceLtrLayout(rlGuide: ConstraintLayout) {
        rlGuide.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * A negative position or an unbound cell counts as not touched.
     */
    private fun isTouchOnPlusButton(gridView: RecyclerView, appAdapter: ShortcutGridAdapter, rawX: Float, rawY: Float): Boolean {
        val plusPosition = appAdapter.getPositionOffset(2)
        if (plusPosition < 0) return false
        val plusView = gridView.findViewHolderForAdapterPosition(plusPosition)?.itemView ?: return false
        return isPointInView(plusView, rawX, rawY)
    }

    /**
     * Checks each recommend position from the first one on, skipping cells with no bound view
     * holder.
     */
    private fun isTouchOnRecommendItems(gridView: RecyclerView, appAdapter: ShortcutGridAdapter, rawX: Float, rawY: Float): Boolean {
        val firstRecommendPosition = appAdapter.getPositionOffset(1)
        val recommendCount = ShortcutGridAdapter.recommendList.size
        for (index in 0 until recommendCount) {
            val itemView = gridView.findViewHolderForAdapterPosition(firstRecommendPosition + index)?.itemView ?: continue
            if (isPointInView(itemView, rawX, rawY)) return true
        }
        return false
    }

    /**
     * Bounds are inclusive on all four edges, and views that are not shown never match.
     */
    private fun isPointInView(view: View, rawX: Float, rawY: Float): Boolean {
        if (!view.isShown) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return rawX >= location[0] &&
            rawX <= location[0] + view.width &&
            rawY >= location[1] &&
            rawY <= location[1] + view.height
    }

    /**
     * Both flags default to false and are read from the same preference file.
     */
    private fun isRecommendGuideDone(context: Context): Boolean = SpManager.getSpBoolean(context, SP_APP_GUIDE, HOME_OP_RECOMMEND_GUIDE_DONE, false)

    private fun isPlusGuideDone(context: Context): Boolean = SpManager.getSpBoolean(context, SP_APP_GUIDE, HOME_OP_PLUS_GUIDE_DONE, false)

    private fun setAllGuidesDone(context: Context) {
        setRecommendGuideDone(context)
        setPlusGuideDone(context)
    }

    private fun setRecommendGuideDone(context: Context) {
        SpManager.putSpBoolean(context, SP_APP_GUIDE, HOME_OP_RECOMMEND_GUIDE_DONE, true)
    }

    private fun setPlusGuideDone(context: Context) {
        SpManager.putSpBoolean(context, SP_APP_GUIDE, HOME_OP_PLUS_GUIDE_DONE, true)
    }

    private const val SP_APP_GUIDE = "sp_app_guide"
    private const val HOME_OP_RECOMMEND_GUIDE_DONE = "home_op_recommend_guide_done"
    private const val HOME_OP_PLUS_GUIDE_DONE = "home_op_plus_guide_done"
}
