/*
 * Shows a list of AppInfo entries as a grid of square cells inside an outer AnimatedScrollView,
 * and lets the user reorder them by long-pressing and dragging, but only while this grid's uid
 * equals AppEditState's edit index. dispatchTouchEvent records the press, snapshots the cell into
 * a bitmap and schedules onLongPress. Once that fires, a floating copy is added through
 * WindowManager, and onTouchEvent moves it, calls animateShift to slide neighbouring cells and
 * posts scrollRunnable to scroll the outer view near the screen edges. Each finished shift moves
 * the element in list and rebinds; on release stopDrag restores alpha, removes the floating image
 * and persists the move through AppListManager. dispatchDraw also draws grid split lines, whose
 * stroke width a Handler steps back down toward the minimum.
 */
package app.dragsort

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AutoStartLauncher
import com.galtenor.kxqp.util.AppActionDialogs
import com.galtenor.kxqp.util.ClonedAppManager
import com.galtenor.kxqp.util.CacheSupportHelper
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.DockAnimator
import com.galtenor.kxqp.util.HandGuideHelper
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.PayDialogUtil
import com.galtenor.kxqp.util.SlotConfig
import com.galtenor.kxqp.util.StateToastHelper
import com.galtenor.kxqp.util.VipStatus
import com.tellatia.l6v.dragsort.Bit32InstallHelper
import com.app.ui.dragsort.MainActivity
import com.tellatia.l6v.dragsort.AnimatedScrollView
import com.app.ui.dragsort.widget.GridViewLayout
import app.applist.AppEditState
import app.downloaded.AppListManager
import app.applist.AppListManager.TYPE_ADD_FINISHED
import app.manager.AppInfo
import app.manager.AppListCallback
import app.version.DeviceInfo2
import app.util.text.GridPositionHelper
import app.util.text.launchMain
import app.util.text.moveElement
import device.BaseDeviceInfo
import com.galtenor.kxqp.util.DensityUtil
import app.prefs.SpManager
import java.util.ArrayList
import java.util.HashMap

/**
 * Uses a GridLayoutManager with SlotConfig.SLOT_COUNT columns and expects its context to be an
 * Activity that contains R.id.main_scroller.
 */
class DragSortGridView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Delegates with no attributes and default style 0, for creation from code.
     */
    constructor(context: Context) : this(context, null, 0)

    private val isDebug = true
    private val context: Context
    private val vibrator: Vibrator
    private val windowManager: WindowManager
    /**
     * Resolved on first use, so the Activity cast and the lookup run only when a drag scrolls or
     * adjustScrollForDrag runs, not during construction.
     */
    private val mainScroller: AnimatedScrollView by lazy {
        (context as Activity).findViewById<AnimatedScrollView>(R.id.main_scroller)
    }
    /**
     * Uid of the shown apps, overwritten by every onBindViewHolder call with that item's uid;
     * dispatchTouchEvent only handles drags when it equals AppEditState.getEditAppIndex(), and it
     * is 0 until the first bind.
     */
    private var userId = 0
    val adapter = DragAdapter()
    private var dragPosition = 0  // 正在拖动的项的位置
    private var dragView: View? = null  // 正在拖动的view
    private var dragImageView: ImageView? = null    // 正在拖动的项的镜像
    /**
     * Side in pixels of each square cell, screen width divided by SLOT_COUNT; for example a 1080
     * px wide screen with a slot count of 4 gives 270 px. It stays 0 if reading the display
     * metrics throws.
     */
    private var itemSize = 0
    /**
     * Written into the dragged item's AppInfo.scale by dimItem; onBindViewHolder applies scale as
     * the item view's alpha, so a rebind during the drag keeps the cell faded.
     */
    private val scaleRatio: Float = 0.3f
    private var touchOffsetY = 0  // 触摸位置距离拖动项Top边界的距离
    private var touchOffsetX = 0 // 触摸位置距离拖动项左侧的距离
    private var screenHeight = 0     // 屏幕尺寸
    private var screenWidth = 0
    /**
     * Only replaced by a non-null value; onLoadFinished asks it to remove by the current userId.
     */
    private var listener: DragListener? = null
    // ---for dispatchDraw()---
    private val linePaint: Paint = Paint()
    private var splitLineColor = 0
    /**
     * Recomputed in each dispatchDraw as width divided by the first child's width; animateShift
     * divides positions by it to tell rows apart.
     */
    private var columnCount = 0
    /**
     * The split-line stroke moves between minStrokeWidth (2 dp) and maxStrokeWidth (8 dp) in
     * strokeStep (2 dp) increments; Handler message 0 widens it and message 1 narrows it.
     */
    private val strokeStep: Float
    private val maxStrokeWidth: Float
    private val minStrokeWidth: Float
    private var strokeWidth: Float
    /**
     * Runs on the main looper and carries the stroke messages, the long-press runnable and the
     * auto-scroll runnable.
     */
    private val handler: Handler
    /**
     * Set by setNeedAddAnimation or after a multi-pressed item is clicked; the next dispatchDraw
     * consumes it and plays the add animation on the last item.
     */
    private var needAddAnimation = false
    val count get() = adapter.itemCount
    /**
     * Backing data for the adapter; setList copies into this same instance, and drag animations
     * reorder it in place with moveElement.
     */
    val list: MutableList<AppInfo> = ArrayList()
    // 拖动时手指位置
    private var dragDownX = 0
    private var dragDownY = 0
    /**
     * touchX/touchY are the latest move coordinates relative to this view, used by animateShift to
     * find the hovered cell; dragDownX/dragDownY above are raw screen coordinates, used to place
     * the floating image and to decide auto-scroll.
     */
    private var touchX = 0
    private var touchY = 0
    /**
     * Set on each ACTION_DOWN to 3/4 and 1/4 of screen height; scrollRunnable scrolls down when
     * the raw Y is below upScrollBorder while moving down, and up when it is above
     * downScrollBorder while moving up. For example, a 2000 px screen gives borders at 1500 and
     * 500.
     */
    private var upScrollBorder = 0
    private var downScrollBorder = 0
    /**
     * Press point in this view's coordinates; it gives the touch offsets inside the cell and the
     * origin of the 2 px move threshold.
     */
    private var downY = 0
    private var downX = 0
    /**
     * Subtracted from raw Y when the floating image's window position is computed.
     */
    private var statusBarHeight = 0
    // 拖动条目的镜像位置
    private lateinit var dragLayoutParams: WindowManager.LayoutParams
    // 是否在拖动
    private var dragActive = false
    /**
     * True from ACTION_DOWN until the finger leaves the pressed cell or lifts; while it is true,
     * leaving the cell cancels the pending long-press runnable.
     */
    private var handleLongPress = false
    /**
     * Hold time in milliseconds before onLongPress starts a drag.
     */
    private val longPressTimeout: Long = 1000
    private var isSlide = false
    // 是否可以滚动
    var allowScroll = false
    // 记录长按反馈事件
    private val longPressRunnable: Runnable = Runnable { onLongPress() }
    /**
     * custom drag anim
     */
    private var mIsInAnim = false
    /**
     * mMoveAnimation is the slide for the dragged start cell, built when the shift loop reaches
     * the drop cell; mAnimationTag holds that drop cell's animation toString(), so
     * DragAnimationListener can tell which start and end callbacks belong to it.
     */
    private var mMoveAnimation: Animation? = null
    private var mAnimationTag: String? = null
    /**
     * Position where the drag began; stopDrag compares the final drop position with it to decide
     * whether to persist a move.
     */
    private var mFirstPosition = 0
    /**
     * Raw screen coordinates of the press, used to place the floating image when the long press
     * fires.
     */
    private var mDownX = 0
    private var mDownY = 0
    /**
     * Snapshot of the pressed cell taken at ACTION_DOWN and shown as the floating image once the
     * long press fires.
     */
    private var mDragBitmap: Bitmap? = null

    private val shortcutPopup: ShortcutPopup = ShortcutPopup()

    /**
     * strokeWidth is assigned after the Handler is built but before any message can arrive,
     * because stroke messages are only sent from dispatchDraw.
     */
    init {
        this.context = context
        strokeStep = DensityUtil.dp2px(context, 2f).toFloat()
        minStrokeWidth = DensityUtil.dp2px(context, 2f).toFloat()
        maxStrokeWidth = DensityUtil.dp2px(context, 8f).toFloat()
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Widens by one step, clamped at the maximum: 2 dp, 4 dp, 6 dp, 8 dp, then it
                    // stays at 8 dp.
                    0 -> {
                        strokeWidth += strokeStep
                        if (strokeWidth > maxStrokeWidth) {
                            strokeWidth = maxStrokeWidth
                        }
                        linePaint.strokeWidth = strokeWidth
                        invalidate()
                    }
                    // Narrows by one step, clamped at the minimum; dispatchDraw sends this every
                    // 10 ms while the stroke is wider than the minimum, and each invalidate
                    // redraws and sends the next one until the minimum is reached.
                    1 -> {
                        strokeWidth -= strokeStep
                        if (strokeWidth < minStrokeWidth) {
                            strokeWidth = minStrokeWidth
                        }
                        linePaint.strokeWidth = strokeWidth
                        invalidate()
                    }
                }
            }
        }
        strokeWidth = minStrokeWidth
        linePaint.style = Paint.Style.STROKE
        splitLineColor = ResourceUtil.getColor2(context, R.color.priv_main_color_bg)
        linePaint.color = splitLineColor
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // If the status bar or display metrics lookup throws, screen sizes and itemSize stay 0,
        // which makes every cell 0 px square.
        try {
            statusBarHeight = BaseDeviceInfo.getStatusBarHeight(context)
            val dm = DeviceInfo2.getDisplayMetrics2(context)
            screenHeight = dm.heightPixels
            screenWidth = dm.widthPixels
            itemSize = screenWidth / SlotConfig.SLOT_COUNT
        } catch (e: Exception) {
            logDebug("e" + e)
        }
        // Keeps later pointers from being split off to other children, so the grid keeps handling
        // a gesture as one stream.
        isMotionEventSplittingEnabled = false
        setAdapter(adapter)
        layoutManager = GridLayoutManager(context, SlotConfig.SLOT_COUNT)
        setHasFixedSize(true)
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }

    /**
     * Holds one cell of item_use_icon. init forces the root to an itemSize square and stores the
     * holder as the view's tag, which applyAddAnimation uses to get the holder back from a child
     * view.
     */
    inner class ItemViewHolder(view: View) : ViewHolder(view) {
        fun getEditView(): ImageView {
            return editView
        }

        fun getHintView(): ImageView {
            return hintPoint
        }

        private val rootLayout: RelativeLayout = view.findViewById(R.id.root_relative)
        private val iconView: ImageView = view.findViewById(R.id.item_app_icon)
        private val frontView: ImageView = view.findViewById(R.id.item_front)
        private val nameView: TextView = view.findViewById(R.id.item_app_name)
        private val hintPoint: ImageView = view.findViewById(R.id.hint_point)
        private val editView: ImageView = view.findViewById(R.id.edit_item)
        private val maskLayout: RelativeLayout = view.findViewById(R.id.rl_item_mask)
        /**
         * Copied from app.isPreToList() on each bind; it selects the pressed background and the
         * add-finished path in canLaunch.
         */
        var isMultiPressed = false
        val iconView1: ImageView
            get() = iconView
        val nameView1: TextView
            get() = nameView
        val frontView1: ImageView
            get() = frontView
        val maskView: RelativeLayout
            get() = maskLayout
        val rootLayout1: RelativeLayout
            get() = rootLayout

        init {
            rootLayout.layoutParams = LinearLayout.LayoutParams(itemSize, itemSize)
            frontView.setImageResource(R.drawable.icon_front)
            view.tag = this
            view.setBackgroundResource(R.drawable.dr_leftmenu_item)
        }
    }

    /**
     * Skips the copy when given list itself, because clearing first would empty the source; it
     * does not notify the adapter, so callers rebind through notifyData or onLoadFinished.
     */
    fun setList(appList: List<AppInfo>) {
        if (appList !== list) {
            list.clear()
            list.addAll(appList)
        }
    }

    /**
     * A null argument is ignored, so an existing listener stays.
     */
    fun setListener(listener: DragListener?) {
        listener ?: return
        this.listener = listener
    }

    fun setNeedAddAnimation(needAddAnimation: Boolean) {
        this.needAddAnimation = needAddAnimation
    }

    /**
     * Plays the add animation once, on the item at the last position; getChildAt takes a child
     * index, so it returns early when no child exists at index count - 1.
     */
    private fun applyAddAnimation() {
        if (needAddAnimation) {
            needAddAnimation = false

            val count = adapter.itemCount
            if (count == 0) {
                return
            }
            val lastChild = getChildAt(count - 1) ?: return

            val vh = lastChild.tag as ItemViewHolder
            DockAnimator.playAddAnimation(
                context,
                vh.rootLayout1,
                vh.getHintView(),
                vh.nameView1,
                vh.frontView1,
                list[count - 1]
            )
        }
    }

    private fun isValidPosition(position: Int): Boolean {
        // Each Boolean compareTo(false) yields 1 for true and 0 for false, so the sum is 2 only
        // when 0 <= position <= list.size - 1. With an empty list the upper bound is -1, so every
        // position is rejected.
        return (position >= 0).compareTo(false) +
                (position <= list.size - 1).compareTo(false) == 2
    }

    /**
     * Adds the snapshot as its own window, placed so the finger keeps the same offset inside it as
     * inside the cell; for example a raw press at (400, 900) with offset (60, 50) and a 70 px
     * status bar gives window x 340 and y 780. The flags keep the window from taking focus or
     * touches, so move events keep reaching this grid.
     */
    private fun showDragImage(bm: Bitmap, x: Int, y: Int) {
        logDebug("bitmap $bm")
        dragLayoutParams = WindowManager.LayoutParams()
        dragLayoutParams.format = PixelFormat.TRANSLUCENT
        dragLayoutParams.gravity = Gravity.TOP or Gravity.LEFT
        dragLayoutParams.x = x - touchOffsetX
        dragLayoutParams.y = y - touchOffsetY - statusBarHeight
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dragLayoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        val v = ImageView(context)
        dragImageView = v
        v.setImageBitmap(bm)
        val lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        v.layoutParams = lp
        windowManager.addView(v, dragLayoutParams)
    }

    /**
     * Animation
     */

    private fun createMoveAnimation(toXValue: Float, toYValue: Float): Animation {
        // Distances are in multiples of the view's own size, so (1, 0) slides one cell width right
        // and (0, -1) one cell height up; fillAfter holds the view at the end spot until
        // onAnimationEnd clears it.
        val moveAnimation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, toXValue,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, toYValue
        )
        moveAnimation.fillAfter = true
        moveAnimation.duration = 300
        return moveAnimation
    }

    /**
     * x and y are in this view's coordinates, like the child's left and top, and the edges count
     * as inside.
     */
    @Suppress("SameParameterValue")
    private fun isInsideView(view: View, x: Int, y: Int): Boolean {
        val left = view.left
        val top = view.top
        return x >= left && x <= left + view.width && y >= top &&
                y <= top + view.height
    }

    private fun logDebug(msg: String) {
        if (isDebug) {
            " MSG:  $msg"
        }
    }

    /**
     * Runs after the hold timeout if the finger stayed in the cell. It marks the drag active,
     * records the press position as the drag, first and drop position, and vibrates for 50 ms.
     * When the cell and its snapshot exist, it dims the item in the data and on screen (alpha 0.3)
     * and shows the floating image at the raw press point.
     */
    private fun onLongPress() {
        dragActive = true
        isSlide = false
        dragPosition = touchPosition
        mFirstPosition = touchPosition
        dropPosition = touchPosition
        vibrator.vibrate(50)
        val view = dragView
        val bitmap = mDragBitmap
        if (view != null && bitmap != null) {
            adapter.dimItem(dragPosition)
            view.alpha = 0.3f
            showDragImage(bitmap, mDownX, mDownY)
        }
    }

    /**
     * Runs once per allowScroll request from dispatchDraw. If the grandparent is a GridViewLayout
     * and two thirds of the parent's height reach below the screen bottom, it scrolls so the
     * parent's bottom plus 48 dp is on screen, then clears the layout's scroll request. For
     * example, top 1700, height 600 and screen 2000 give 400 + 1700 > 2000, so it scrolls 300 px
     * plus 48 dp.
     */
    private fun adjustScrollForDrag() {
        val scrollView = mainScroller
        val itemView = this.parent as View
        val parent = itemView.parent as View?
        if (parent is GridViewLayout) {
            itemView.requestLayout()
            val topRef = IntArray(2)
            itemView.getLocationInWindow(topRef)
            val topLimitV = topRef[1]
            val itemHeight = itemView.height
            val twoThirdsBottom = (itemHeight * 2 / 3) + topLimitV
            val bottomLimitV: Int = screenHeight
            if (twoThirdsBottom > bottomLimitV) {
                val extHeight = 48f
                val distance = topLimitV + itemHeight - bottomLimitV + DensityUtil.dp2px(context, extHeight)
                scrollView.scrollBy(0, distance)
                parent.setNeedScrollToAddPosition(false)
            }
        }
    }

    /**
     * Rebinds every item through launchMain.
     */
    fun notifyData() {
        launchMain {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Starts a new shift only when no shift animation is running, so slides never overlap, then
     * posts scrollRunnable to check for auto-scroll.
     */
    private fun updateDragImagePosition() {
        // 拖动图片跟随手指移动
        dragLayoutParams.x = dragDownX - touchOffsetX
        dragLayoutParams.y = dragDownY - touchOffsetY - statusBarHeight
        windowManager.updateViewLayout(dragImageView, dragLayoutParams)
        if (!mIsInAnim) {
            animateShift(touchX, touchY)
        }
        handler.post(scrollRunnable)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the split lines sit on top of them.
        super.dispatchDraw(canvas)
        if (allowScroll) {
            adjustScrollForDrag()
            allowScroll = false
        }
        if (needAddAnimation) {
            applyAddAnimation()
        }
        val visibleCount = childCount
        if (visibleCount <= 0) {
            return
        }
        val firstChild = getChildAt(0) ?: return
        // For example, a 1080 px wide grid with 270 px cells gives 4 columns.
        columnCount = width / firstChild.width
        if (columnCount == 0) {
            return
        }
        // The extra row covers a partly filled last row; 10 children in 4 columns give 3 rows.
        // With 8 children it also gives 3, and the missing first child of row 2 is skipped by the
        // continue.
        val rowCount = visibleCount / columnCount + 1
        // 分割线宽度逐步恢复到最小值
        if (strokeWidth > minStrokeWidth) {
            handler.sendEmptyMessageDelayed(1, 10)
        } else {
            linePaint.strokeWidth = minStrokeWidth
            strokeWidth = minStrokeWidth
        }
        val isRtl = CommonUtil.isRtlLayout()
        for (row in 0 until rowCount) {
            val rowFirst = getChildAt(columnCount * row) ?: continue
            val itemWidth = rowFirst.width
            // Draws columnCount - 1 vertical lines per row, stepping one cell width from the row's
            // first cell (leftward in RTL); a first cell with right edge 270 and width 270 in 4
            // columns gives lines at 270, 540 and 810.
            for (col in 0 until columnCount - 1) {
                val lineX = if (isRtl) {
                    (rowFirst.left - itemWidth * col).toFloat()
                } else {
                    (rowFirst.right + itemWidth * col).toFloat()
                }
                canvas.drawLine(lineX, rowFirst.top.toFloat(), lineX, rowFirst.bottom.toFloat(), linePaint)
            }
            // Draws one horizontal line under each row, spanning this view's left to right.
            canvas.drawLine(
                left.toFloat(), rowFirst.bottom.toFloat(),
                right.toFloat(), rowFirst.bottom.toFloat(), linePaint
            )
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 只有处于编辑状态的列表才处理拖动
        if (AppEditState.getEditAppIndex() != userId) {
            return super.dispatchTouchEvent(ev)
        }
        // In edit mode ACTION_DOWN is always consumed so the rest of the gesture comes here; MOVE,
        // UP and CANCEL are passed to onTouchEvent, which only acts once a drag is active.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                AppEditState.setPending(true)
                handleLongPress = true
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                mDownX = ev.rawX.toInt()
                mDownY = ev.rawY.toInt()
                downRawY = mDownY
                // Gives -1 when no cell is under the point, as the check below treats it.
                touchPosition = GridPositionHelper.findPositionAt(this, downX, downY)
                logDebug("create bitmap " + isValidPosition(touchPosition))
                if (touchPosition != -1 && isValidPosition(touchPosition)) {
                    // Turns the adapter position into a child index by subtracting the first
                    // visible position.
                    val child = getChildAt(touchPosition - GridPositionHelper.firstVisiblePosition(this))
                        ?: return true
                    dragView = child
                    handler.removeCallbacks(longPressRunnable)
                    handler.postDelayed(longPressRunnable, longPressTimeout)
                    // Offsets of the finger inside the cell keep the floating image aligned with
                    // where the cell was grabbed.
                    touchOffsetY = downY - child.top
                    touchOffsetX = downX - child.left
                    upScrollBorder = screenHeight * 3 / 4
                    downScrollBorder = screenHeight / 4
                    val root = (child as ViewGroup).findViewById<View>(R.id.root_relative)
                    // Snapshot of the cell content taken now, before onLongPress dims it, so the
                    // floating image is drawn at full opacity.
                    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(bitmap))
                    mDragBitmap = bitmap
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val view = dragView ?: return true
                // Leaving the pressed cell before the timeout cancels the pending drag start; a
                // drag already in progress continues.
                if (!isInsideView(view, ev.x.toInt(), ev.y.toInt()) && handleLongPress) {
                    handler.removeCallbacks(longPressRunnable)
                    handleLongPress = false
                }
                return onTouchEvent(ev)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clears the pending state and both runnables before onTouchEvent ends any active
                // drag.
                AppEditState.setPending(false)
                handleLongPress = false
                handler.removeCallbacks(longPressRunnable)
                handler.removeCallbacks(scrollRunnable)
                return onTouchEvent(ev)
            }
            else -> return super.dispatchTouchEvent(ev)
        }
    }

    /*
     * 结束拖动
     */

    private fun stopDrag() {
        // 拖动停止时重置标志位
        isSlide = true
        // Ends a drag. It resets every AppInfo scale and every attached child's alpha to 1 and
        // removes the floating window. It persists the move from mFirstPosition to dropPosition
        // only when they differ and the drop is a valid index; the in-memory list was already
        // reordered by the shift animations. Clearing dragView makes later MOVE events return
        // early.
        adapter.resetItemAlpha()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child?.alpha = 1f
        }
        removeDragImage()
        "onStopDrag: dropPosition = $dropPosition mDragPosition = $dragPosition mFirstPosition = " +
                "$mFirstPosition uid = $userId"
        if (dropPosition != mFirstPosition && dropPosition != -1 && isValidPosition(dropPosition)) {
            // 刷新拖动后的数据列表
            AppListManager.getInstance(context).moveApp(mFirstPosition, dropPosition, userId)
        }
        dragView = null
    }

    /*
     * 动画执行
     */
    private fun animateShift(moveX: Int, moveY: Int) {
        // Nothing happens over the dragged cell itself, outside every cell, or past the end of the
        // list. Otherwise each cell between the current drag position and the hovered one slides
        // one step toward the gap, and the hovered cell's animation is tagged for the dragged
        // cell's own slide.
        val position = GridPositionHelper.findPositionAt(this, moveX, moveY)
        if (position != dragPosition
            && position != -1 && isValidPosition(position)
        ) {
            val startPosition = dragPosition
            dropPosition = position

            getChildAt(position - GridPositionHelper.firstVisiblePosition(this))
            getChildAt(startPosition - GridPositionHelper.firstVisiblePosition(this))

            // 获得拖动的位置和目标位置之间的位置差值
            val effectCount = dropPosition - startPosition
            logDebug("effectCount:$effectCount")
            if (effectCount != 0) {
                // The dragged cell's slide starts as one cell right and is changed as the loop
                // crosses rows or reaches the edge cases below.
                var toX = 1f
                var toY = 0f
                // 根据正负值进行从前往后或从后往前的动画效果设置并启动
                for (i in 1..Math.abs(effectCount.toDouble()).toInt()) {
                    // 根据移动区域大小计算每次移动的距离
                    val x: Float
                    val y: Float
                    val offset: Int
                    // Forward drag: each passed cell slides one cell left; a cell that begins a
                    // later row slides up one row and two cell widths right instead. For example,
                    // start 1 and drop 3 in 4 columns: cells 2 and 3 get x = -1, and because
                    // effectCount is 2 the dragged cell's slide becomes (-1, 1).
                    if (effectCount > 0) {
                        offset = i
                        val nowPos = startPosition + i
                        if (nowPos / columnCount != startPosition / columnCount && nowPos % columnCount == 0) {
                            toX = 0f
                            toY = 1f
                            x = 2 * 1f
                            y = -1f
                        } else {
                            x = -1f
                            y = 0f
                        }
                        // 最右侧两个的动画
                        if (i == 2 && effectCount == i) {
                            toX = -1f
                            toY = 1f
                        }
                    } else {
                        // Backward drag: each passed cell slides one cell right; a cell in the
                        // last column of an earlier row slides down one row and two cell widths
                        // left instead, and the dragged cell's slide becomes one row up.
                        offset = -i
                        val nowPos = startPosition - i
                        if (startPosition / columnCount != nowPos / columnCount) {
                            if ((nowPos + 1) % columnCount == 0) {
                                toX = 0f
                                toY = -1f
                                x = -2 * 1f
                                y = 1f
                            } else if (toY != 0f) {
                                x = 1f
                                y = 0f
                            } else {
                                toX = -1f
                                toY = 0f
                                x = 1f
                                y = 0f
                            }
                        } else {
                            if (toY != 0f) {
                                x = 1f
                                y = 0f
                            } else {
                                toX = -1f
                                toY = 0f
                                x = 1f
                                y = 0f
                            }
                        }
                        // 最左侧两个的动画
                        if (offset == -2 && effectCount == offset) {
                            toX = 1f
                            toY = -1f
                        }
                    }
                    // 获取需要移动的项
                    val effectView = getChildAt(startPosition + offset - GridPositionHelper.firstVisiblePosition(this)) as ViewGroup
                    val firstView = getChildAt(startPosition - GridPositionHelper.firstVisiblePosition(this)) as ViewGroup
                    // 设置移动动画
                    val moveAnimation = createMoveAnimation(x, y)
                    effectView.startAnimation(moveAnimation)
                    // 当移动到拖动项的目标时获取动画对象的引用并设置为后退做准备
                    if (startPosition + offset == dropPosition) {
                        mAnimationTag = effectView.animation.toString()
                        mMoveAnimation = createMoveAnimation(toX, toY)
                    }
                    moveAnimation.setAnimationListener(
                        DragAnimationListener(
                            effectView,
                            firstView,
                            startPosition
                        )
                    )
                }
            }
        }
    }

    /*
     * 删除拖动图片
     */
    private fun removeDragImage() {
        logDebug("removeDragImage  mDragImageView : $dragImageView")
        // Clearing the field after removal makes a second call do nothing.
        dragImageView?.let {
            windowManager.removeView(it)
            dragImageView = null
        }
    }

    /**
     * Adapter position under the ACTION_DOWN point, or -1 when it lands on no cell.
     */
    private var touchPosition = 0 //touch mPosition

    // 拖动最终位置
    private var dropPosition = 0
    /**
     * Re-posts itself every 50 ms while the finger is past a border and moving toward it,
     * scrolling the outer scroller 50 px per run; otherwise it removes itself and scrolls by 0.
     * Each run also retries animateShift, because scrolling moves cells under a still finger.
     */
    private val scrollRunnable: Runnable = object : Runnable {
        override fun run() {
            var scrollY = 0
            if (dragDownY < downScrollBorder && scrollDirection == -1) {
                handler.removeCallbacks(this)
                handler.postDelayed(this, 50)
                scrollY = -50
            } else if (dragDownY > upScrollBorder && scrollDirection == 1) {
                handler.removeCallbacks(this)
                handler.postDelayed(this, 50)
                scrollY = 50
            } else {
                handler.removeCallbacks(this)
            }
            mainScroller.scrollBy(0, scrollY)
            if (!mIsInAnim) {
                animateShift(touchX, touchY)
            }
        }
    }

    /**
     * Binds list entries to cells, uses positions as item ids, and receives AppListCallback events
     * for the same list.
     */
    inner class DragAdapter : Adapter<ItemViewHolder>(), AppListCallback {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val app = list[position]
            // Alpha comes from app.scale, so dimming set by dimItem or resetItemAlpha survives
            // rebinds.
            holder.itemView.alpha = app.scale
            holder.isMultiPressed = app.isPreToList()
            userId = app.getUid()
            val editView = holder.getEditView()
            if (AppEditState.getEditAppIndex() == userId) {
                editView.setImageResource(R.drawable.edit_icon_position_hint)
                editView.visibility = View.VISIBLE
            } else {
                editView.visibility = View.GONE
            }
            holder.nameView1.text = app.getAppName()
            IconLoader.showIconFromApp(context, app, holder.iconView1)
            val pkg = app.getAppPackageName()
            // Masked items show an overlay, and their long click is consumed without opening the
            // popup.
            val shouldShowMask: Boolean = CacheSupportHelper.isPackageSupported(context, pkg)
            if (shouldShowMask) {
                holder.maskView.visibility = View.VISIBLE
            } else {
                holder.maskView.visibility = View.GONE
            }
            // 设置条目点击监听
            holder.itemView.setOnClickListener(AppClickListener(app, holder))
            // 长按监听
            holder.itemView.setOnLongClickListener { v ->
                onLongClickItemListener(shouldShowMask, position, app, v)
            }
            if (holder.isMultiPressed) {
                holder.frontView1.visibility = View.GONE
                holder.itemView.setBackgroundColor(
                    ResourceUtil.getColor2(context,
                    R.color.app_main_press_multiple
                ))
            } else {
                holder.frontView1.visibility = View.VISIBLE
                holder.itemView.setBackgroundResource(R.drawable.dr_leftmenu_item)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_use_icon, parent, false)
            view.layoutParams = LayoutParams(itemSize, itemSize)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Copies the loaded apps without rebinding; the rebind comes from onLoadFinished or
         * notifyData.
         */
        override fun onAppsLoaded(appList: List<AppInfo>) {
            this@DragSortGridView.setList(appList)
        }

        override fun onAppClicked(appInfo: AppInfo) {
            ClonedAppManager.showDeleteConfirmDialog(context, this, this@DragSortGridView.list, appInfo)
        }

        /**
         * Rebinds every item and asks the listener to remove by the current userId; it also runs
         * after each finished drag shift.
         */
        override fun onLoadFinished() {
            launchMain {
                adapter.notifyDataSetChanged()
            }
            listener?.removeByTag(userId)
        }

        /**
         * Moves a single element so positions between from and to shift by one, matching the cell
         * slides that animateShift played.
         */
        fun moveItem(from: Int, to: Int) {
            list.moveElement(from, to)
        }

        /**
         * Positions outside the list are ignored.
         */
        fun dimItem(position: Int) {
            if (position in list.indices) {
                list[position].scale = scaleRatio
            }
        }

        fun resetItemAlpha() {
            for (app in list) {
                app.scale = 1f
            }
        }

        /**
         * Launches the app only after canLaunch passes every check.
         */
        inner class AppClickListener(
            private val app: AppInfo,
            private val holder: ItemViewHolder
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                if (!canLaunch()) {
                    return
                }
                AutoStartLauncher.launchApp(context, app)
            }

            /**
             * The checks run in this order: an arm64 app without the B64 install blocks the
             * launch; a multi-pressed item broadcasts the add-finished event instead of launching;
             * a shown state toast blocks; then the click is tracked, the clone install is ensured,
             * and the VIP trial or pay check decides.
             */
            private fun canLaunch(): Boolean {
                if (app.isArm64() && !Bit32InstallHelper.isB64Installed(context)) {
                    return false
                }
                if (holder.isMultiPressed) {
                    HandGuideHelper.getInstance().reset()
                    app.setPreToList(false)
                    // The action is built from this app's package name, and setPackage limits
                    // delivery to components in this package.
                    val dlistIntent = Intent(context.packageName + ".action.dlist")
                    dlistIntent.putExtra("type", TYPE_ADD_FINISHED)
                    dlistIntent.putExtra("user", app.getUid())
                    dlistIntent.putExtra("pkg", app.getAppPackageName())
                    dlistIntent.putExtra("apkPath", app.getPath())
                    dlistIntent.setPackage(context.packageName)
                    context.sendBroadcast(dlistIntent)
                    // The next draw plays the add animation on the last item.
                    needAddAnimation = true
                    return false
                }
                if (StateToastHelper.showStateToast(context)) {
                    return false
                }
                // 上报点击事件
                val eventMap: MutableMap<String, Any> = HashMap()
                eventMap["package_name"] = app.getAppPackageName()
                eventMap["add_space"] = app.getUid()
                AnalyticsTracker.trackEvent(context, "click_launch_clone_app", eventMap)
                val actionDialogs = AppActionDialogs.getInstance()
                // If the callback reports removal, the app is dropped from the list and the grid
                // rebinds.
                val hasClone = actionDialogs.ensureMultiAppInstalled(context, app) { removed: Boolean ->
                    if (removed) {
                        this@DragSortGridView.list.remove(app)
                        onLoadFinished()
                    }
                }
                if (!hasClone) {
                    return false
                }
                return VipStatus.isVipTrial(context) || payJudge()
            }

            @SuppressLint("CommitPrefEdits")
            private fun payJudge(): Boolean {
                if (AbTestHelper.isDisabledByDefault()) {
                    SpManager.putSpBoolean(context, "pay_config", "one_time_free_start", false)
                    PayDialogUtil.showNormalPayDialog(context as MainActivity)
                    return false
                }
                if (SpManager.getSpBoolean(context, "pay_config", "one_time_free_start", true)) {
                    return true
                }
                PayDialogUtil.showNormalPayDialog(context as MainActivity)
                return false
            }
        }
    }

    /**
     * Always returns true, so the long click is consumed; masked items and items for which a state
     * toast is shown get no popup.
     */
    private fun onLongClickItemListener(shouldShowMask: Boolean, position: Int, app: AppInfo, v: View): Boolean {
        if (shouldShowMask) {
            return true
        }
        if (StateToastHelper.showStateToast(context)) {
            return true
        }
        shortcutPopup.showMenu(context, v, position, app, adapter, false)
        return true
    }

    private var scrollDirection = 0
    private var downRawY = 0
    public override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The height spec is replaced by AT_MOST with a very large size, so the grid measures to
        // its full content height and the outer AnimatedScrollView does the scrolling. Shifting right
        // by 2 keeps the size clear of the two mode bits MeasureSpec keeps at the top.
        val expandedHeightSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, expandedHeightSpec)
    }

    /**
     * Handles MOVE, UP and CANCEL only while a drag is active and its floating image exists;
     * otherwise it defers to RecyclerView.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragActive && dragImageView != null) {
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (dragView == null) {
                        return true
                    }
                    val selectedIndex = AppEditState.getEditAppIndex()
                    // An edit index of -1 during a drag means edit mode ended, so the drag stops
                    // at once.
                    if (selectedIndex == -1) {
                        handler.removeCallbacks(longPressRunnable)
                        handler.removeCallbacks(scrollRunnable)
                        stopDrag()
                        return true
                    }
                    touchX = event.x.toInt()
                    touchY = event.y.toInt()

                    // 移动图片
                    dragDownX = event.rawX.toInt()
                    dragDownY = event.rawY.toInt()

                    // Moves within 2 px of the press point in either axis are ignored; going from
                    // (100, 100) to (101, 102) updates nothing.
                    if (Math.abs(touchX - downX) > 2 || Math.abs(touchY - downY) > 2) {
                        // Direction comes from raw Y relative to the press; no change counts as
                        // upward (-1).
                        val move = dragDownY - downRawY
                        if (move > 0) {
                            scrollDirection = 1
                        } else {
                            scrollDirection = -1
                        } //拖动条目
                        updateDragImagePosition()
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    logDebug("ACTION_UP........$dragView")
                    if (dragView == null) {
                        return true
                    }
                    stopDrag()
                    // Cleared after stopDrag so the next gesture must long-press again.
                    dragActive = false
                }
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Updates the paint directly; the new color shows on the next draw.
     */
    fun setSplitLineColor(colorSplitLine: Int) {
        splitLineColor = colorSplitLine
        linePaint.color = colorSplitLine
    }

    /**
     * Attached to every shift animation; only callbacks for the tagged drop-cell animation start
     * the dragged cell's slide and apply the data move.
     */
    private inner class DragAnimationListener(
        private val group: ViewGroup,
        private val targetGroup: ViewGroup,
        private val from: Int
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            // Any shift start sets this, which blocks new shifts until the tagged animation ends.
            mIsInAnim = true
            if (mAnimationTag.equals(animation.toString(), ignoreCase = true)) {
                // 在移动到拖动项目标位置时重置动画对象并开始回退动画
                val moveAnimation = mMoveAnimation ?: return
                // Reuses this listener for the dragged cell's slide, started alongside the drop
                // cell's slide.
                moveAnimation.setAnimationListener(this)
                targetGroup.startAnimation(moveAnimation)
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onAnimationEnd(animation: Animation) {
            // 完成移动动画后的工作
            group.clearAnimation()
            if (mAnimationTag.equals(animation.toString(), ignoreCase = true)) {
                targetGroup.clearAnimation()
                "onAnimationEnd: dropPosition = $dropPosition mDragPosition = $from"
                // 刷新拖动后的数据列表
                adapter.moveItem(from, dropPosition)
                dragPosition = dropPosition
                mIsInAnim = false
                for (i in 0 until childCount) {
                    val view = getChildAt(i)
                    view?.clearAnimation()
                }
                adapter.onLoadFinished()
            }
        }
    }
}
