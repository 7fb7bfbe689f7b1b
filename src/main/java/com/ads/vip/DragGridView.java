/*
 * Shows a list of app entries in a grid that measures itself to full height, so an enclosing
 * MainScrollView does the scrolling, and draws divider lines between its cells. When
 * AppSettings.lockedUid equals this grid's uid, dispatchDraw's sibling dispatchTouchEvent records
 * the press, snapshots the cell into a bitmap and schedules a long-press runnable. That runnable
 * floats the bitmap in a WindowManager window, and onTouchEvent then moves it through
 * updateDragImage. Each move animates the cells between source and target, reorders the shared
 * list when the target animation ends, and auto-scrolls near screen edges; finishDrag persists the
 * move through InitialData. The inner DragAdapter binds cells and gates app launches on device,
 * preset, VIP and free-start checks.
 */
package com.ads.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.ActionTypes;
import com.galtenor.kxqp.core.AppSettings;
import com.ads.device.DeviceInfo;
import com.app.main.AppInfo;
import com.app.main.AppListAdapter;
import com.app.main.Arm64Utils;
import com.app.core.main.BaseActivity;
import com.app.main.DataChangeListener;
import com.app.core.main.MainScrollView;
import com.app.main.SharedPrefsHelper;
import com.app.main.ToastUtils;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.AppStartUtil;
import com.galtenor.kxqp.util.HandGuideHelper;
import com.galtenor.kxqp.util.IconFlyAnimator;
import com.galtenor.kxqp.util.LayoutDirectionUtil;
import com.galtenor.kxqp.util.MultiAppStatusUtil;
import com.galtenor.kxqp.util.PayDialogs;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter, touch handlers and animation listeners all read and write the same list and
 * position fields, so all of them must run on the main thread.
 */
public class DragGridView extends GridView {

    private final Context mContext;

    /**
     * Stored as the tag of each inflated cell; getView reuses it for recycled views and
     * resetDragItem reads it to find the views for the fly animation.
     */
    private static final class ViewHolder {
        RelativeLayout itemLayout;
        ImageView hintPoint;
        ImageView appIcon;
        ImageView frontView;
        /**
         * Copy of AppInfo.isPreToList taken at bind time; getView uses it to hide the front image
         * and tint the cell, and the click handler uses it to divert the first click.
         */
        boolean preToList;
        TextView nameView;
        ImageView editIcon;
    }

    private final boolean mInitialized = true;
    /**
     * Overwritten by getView with the uid of each item it binds, so it holds the uid of the most
     * recently bound item; it is compared with AppSettings.lockedUid to enable dragging and is
     * passed to moveApp and onDataChanged.
     */
    private int mUid = 0;

    /**
     * mPendingRefresh = true 需要刷新， false 不需要刷新
     */
    public boolean mPendingRefresh = false;

    /**
     * DragGridView的item长按响应的时间， 默认是1000毫秒
     */
    private long dragResponseMS = 1000;
    /**
     * 是否可以拖拽，默认不可以
     */
    private boolean isDrag = false;

    /**
     * 正在拖拽的position
     */
    private int mDragPosition;

    /**
     * 开始拖拽的position
     */
    private int mFirstPosition;

    /**
     * 刚开始拖拽的item对应的View
     */
    private View mDragSourceView = null;


    /**
     * Derived in dispatchDraw from grid width over first cell width, e.g. 1080 / 360 = 3;
     * onDragOver's row arithmetic depends on it, so the grid must have drawn before a drag starts.
     */
    private int mColumnCount;
    private int mItemWidth;
    private int mItemHeight;

    /**
     * 用于拖拽的镜像，这里直接用一个ImageView
     */
    private ImageView mDragImageView;

    /**
     * 我们拖拽的item对应的Bitmap
     */
    private Bitmap mDragBitmap;

    /**
     * 按下的点到所在item的上边缘的距离
     */
    private int mPointToItemTop;

    /**
     * 按下的点到所在item的左边缘的距离
     */
    private int mPointToItemLeft;

    /**
     * 上下滚动边界值
     */
    private int mUpScrollBorder;
    /**
     * Set on each press only when a MainScrollView was found: a quarter and three quarters of the
     * screen height, e.g. 480 and 1440 on a 1920 px screen; mScrollRunnable compares raw finger Y
     * against them.
     */
    private int mDownScrollBorder;

    /**
     * 按下时的坐标
     */
    private int mDownX;
    private int mDownY;
    private int mDownRawX;
    /**
     * Raw Y of the press, kept twice: mDownRawY2 places the floating image, and mDownRawY is the
     * baseline that decides the drag direction in onTouchEvent.
     */
    private int mDownRawY2;
    private int mDownRawY;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;

    private int mStatusBarHeight;// 状态栏的高度
    private DragAdapter mAdapter;
    private int mPressPosition;
    /**
     * Popup shown by a long click on a cell when no edit mode or animation is active.
     */
    private final IconPopupWindow mDragHelper;
    private List<AppInfo> mList;
    private GridViewListener mListener;
    private Vibrator mVibrator;
    private int mCurrentY;
    private int mCurrentX;
    private int mRawX;
    private int mRawY;
    /**
     * Paint for the divider lines; its width starts above mStrokeMin after a change and is shrunk
     * back by mHandler.
     */
    private Paint mLinePaint;
    private float mStrokeWidth;
    /**
     * The three stroke values are in dp and are converted to pixels in the constructor.
     */
    private float mStrokeStep = 2;
    private float mStrokeMax = 8;
    private float mStrokeMin = 2;

    public void setSplitLineColor(int splitLineColor) {
        mSplitLineColor = splitLineColor;
    }

    int mSplitLineColor;

    // 逐步收缩分割线宽度
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is posted by dispatchDraw while the width is above the minimum; each one
            // subtracts a step and invalidates, which draws again and posts the next, so the lines
            // thin out every 10 ms until dispatchDraw clamps them to the minimum.
            if (msg.what == 1) {
                mStrokeWidth = mStrokeWidth - mStrokeStep;
                mLinePaint.setStrokeWidth(mStrokeWidth);
                invalidate();
            }
        }
    };

    public void setDataChangeListener(DataChangeListener listener) {
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DragGridView(Context context) {
        this(context, null);
    }

    /**
     * Collects the vibrator and window manager services used by the drag, and the screen size used
     * for scroll borders and cell sizes; if reading status bar height or display metrics throws,
     * the error is logged and the screen sizes stay 0.
     */
    public DragGridView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        mStrokeWidth = mStrokeMin;
        mContext = context;
        mStrokeStep = DensityUtil.dpToPx(context, mStrokeStep);
        mStrokeMin = DensityUtil.dpToPx(context, mStrokeMin);
        mStrokeMax = DensityUtil.dpToPx(context, mStrokeMax);
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);

        mDragHelper = new IconPopupWindow();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            mStatusBarHeight = DeviceInfo.getStatusBarHeight(context);
            DisplayMetrics dm = DeviceInfo.getDisplayMetrics2(context);
            mScreenHeight = dm.heightPixels;
            mScreenWidth = dm.widthPixels;
        } catch (Exception e) {
            logMessage("e" + e);
        }
        mSplitLineColor = ResourceUtil.getColor2(context, AppResources.color.priv_main_color_bg);
    }

    /**
     * Set from outside to request one scroll toward the newly added position; dispatchDraw
     * consumes it.
     */
    public boolean mNeedScroll = false;

    private int mScreenHeight = 0;

    private int mScreenWidth = 0;

    /**
     * 初始化Adapter并设置给GridView, 不需要在Activity中调用此方法。
     */
    private void initAdapter() {
        // Each call replaces the adapter, so the grid rebinds all cells from mList.
        mAdapter = new DragAdapter();
        this.setAdapter(mAdapter);
    }

    public DragAdapter getCustomAdapter() {
        return mAdapter;
    }

    public void refreshAdapter() {
        // mAdapter exists only after setList or addList received a non-empty list, so this must
        // not be called before that.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置数据列表并重新创建Adapter，空列表将被忽略
     *
     * @param list 数据List<AppInfo>
     */
    public void setList(List<AppInfo> list) {
        // A null or empty list is ignored, leaving the previous list and adapter in place.
        if (list == null || list.size() == 0) {
            return;
        }

        // The list is kept by reference; swapItems and onStatusChecked mutate it, so the caller's
        // list sees reorders and removals.
        mList = list;
        initAdapter();
    }

    /**
     * 获取所有应用信息
     */
    public List<AppInfo> getList() {
        // A list created here is not attached to any adapter until setList is called.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    public void setListener(GridViewListener mListener) {
        // A null listener is ignored, so the previously set one stays.
        if (mListener != null) {
            this.mListener = mListener;
        }

    }


    /**
     * mPendingRefresh 默认为false
     */
    private void resetDragItem() {
        if (mPendingRefresh) {
            mPendingRefresh = false;
            // Uses getCount() - 1 as a child index to reach the last item's cell; the full-height
            // measure lets all cells be laid out as children.
            View view = getChildAt(getCount() - 1);

            if (view == null)
                return;
            ViewHolder holder = (ViewHolder) view.getTag();


            RelativeLayout relative = holder.itemLayout;
            ImageView hintPoint = holder.hintPoint;
            ImageView frontView = holder.frontView;
            TextView itemAppName = holder.nameView;

            // The fly animation and progress dialog start only when the cell provides all four
            // views; otherwise the flag is simply consumed.
            if (relative != null && hintPoint != null && frontView != null && itemAppName != null) {

                IconFlyAnimator.getInstance().startIconFlyAnimation(mContext, relative, hintPoint,
                        itemAppName, frontView);
                // 动画 和 转圈
                ProgressDialogHelper.getInstance().startProgress(mContext);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 使GridView中的view全部显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec; with AT_MOST the
        // grid measures every row instead of a scrolling window.
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Runs on every measure but only searches until the scroller is found.
        findScroller();
    }

    private MainScrollView mScroller;

    private void findScroller() {
        if (mScroller == null) {
            // Casts the context to Activity, so this view must be created with an Activity
            // context.
            mScroller = (MainScrollView) ((Activity) mContext).findViewById(AppResources.id.main_scroller);
        }
    }

    private void scrollToAddPosition() {
        // The parent is the content block that gets measured; the grandparent must be a
        // GridViewContainerLayout whose flag says a scroll was requested.
        View gridViewParent = (View) getParent();
        View gridViewParentParent = gridViewParent;
        if (gridViewParent != null) {
            //上层的包裹容器GridViewContainerLayout
            gridViewParentParent = (View) gridViewParent.getParent();
        }
        if (gridViewParentParent instanceof GridViewContainerLayout) {
            GridViewContainerLayout container = (GridViewContainerLayout) gridViewParentParent;
            boolean needScrollToAddPosition = container.isNeedScrollToAddPosition();
            if (needScrollToAddPosition && mScroller != null) {

                final View content = gridViewParent;
                content.requestLayout();
                int[] location = new int[2];
                content.getLocationInWindow(location);

                int yMax = location[1];
                int totalHeight = content.getHeight();

                // 内容的2/3超出屏幕时，滚动到新增位置
                if (yMax + totalHeight * 2 / 3 > mScreenHeight) {
                    int disparity;

                    disparity = (yMax + totalHeight) - mScreenHeight
                            + DensityUtil.dpToPx(mContext, 48f);

                    mScroller.scrollBy(0, disparity);
                    container.setNeedScrollToAddPosition(false);
                }
            }
        }

    }

    private boolean mItemRestored = false;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Cleared after the attempt, so each request scrolls at most once even if no scroll was
        // needed.
        if (mNeedScroll) {
            scrollToAddPosition();
            mNeedScroll = false;
        }

        if (mPendingRefresh) {
            resetDragItem();
        }

        final int nChildCount = getChildCount();
        if (nChildCount <= 0) {
            return;
        }

        View child0 = getChildAt(0);
        if (child0 == null) {
            return;
        }

        // Number of cells per row, e.g. 1080 / 360 = 3; drawing stops if a cell is wider than the
        // grid.
        mColumnCount = getWidth() / child0.getWidth();
        if (mColumnCount == 0) {
            return;
        }

        // One row more than full rows, e.g. 7 cells in 3 columns gives 3 rows; with an exact
        // multiple such as 6 the extra row finds no child and is skipped.
        int nRowCount = nChildCount / mColumnCount + 1;
        mLinePaint.setColor(mSplitLineColor);


        // Keeps the shrink animation going while the stroke is wider than the minimum; otherwise
        // pins it to the minimum.
        if (mStrokeWidth > mStrokeMin) {
            mHandler.sendEmptyMessageDelayed(1, 10);
        } else {
            mLinePaint.setStrokeWidth(mStrokeMin);
            mStrokeWidth = mStrokeMin;
        }

        // 是否从右到左的布局
        boolean rtl = LayoutDirectionUtil.isRtl();
        for (int row = 0; row < nRowCount; row++) {
            // Takes child row * 3 as the first cell of the row; vertical lines start at its right
            // edge (left edge in right-to-left layouts) and step one cell width per column, and
            // one horizontal line runs along its bottom across the grid.
            View childA = getChildAt(row * 3);
            if (childA == null) {
                continue;
            }

            int childWidth = childA.getWidth();
            for (int column = 0; column < mColumnCount - 1; column++) {
                float startX = rtl ? childA.getLeft() - childWidth * column : childA.getRight() + childWidth * column;
                float stopX = startX;
                float startY = childA.getTop();
                float stopY = childA.getBottom();
                canvas.drawLine(startX, startY, stopX, stopY, mLinePaint);
            }
            canvas.drawLine(getLeft(), childA.getBottom(), getRight(), childA.getBottom(), mLinePaint);
        }

    }

    private boolean mTouchActive = false;

    /**
     * 仅当前uid处于编辑状态时自行处理拖拽相关的触摸事件，否则交给父类处理。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the grid whose uid is currently locked for editing handles drag touches; all others
        // behave as a normal GridView.
        if (AppSettings.lockedUid != mUid) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // Global flag set only when a MainScrollView exists and cleared on up or
                    // cancel.
                    if (mScroller != null)
                        AppSettings.dragActive = true;
                    mTouchActive = true;
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
                    mDownRawX = (int) ev.getRawX();
                    mDownRawY2 = (int) ev.getRawY();
                    mDownRawY = mDownRawY2;
                    mPressPosition = pointToPosition(mDownX, mDownY);// 根据按下的X,Y坐标获取所点击item的position
                    logMessage("create bitmap " + isValidPosition(mPressPosition));

                    // 无效的position 直接消费事件
                    if (mPressPosition == INVALID_POSITION || !isValidPosition(mPressPosition)) {
                        return true;
                    }

                    // 获取我们手指按下时的item   就是 我们触摸点 所在位置所对应的 item
                    mDragSourceView = getChildAt(mPressPosition
                            - getFirstVisiblePosition());


                    if(mDragSourceView == null) {
                        return true;
                    }

                    // 长按响应，进入拖拽
                    // 使用Handler延迟dragResponseMS执行mLongPressRunnable
                    mScrollHandler.removeCallbacks(mLongPressRunnable);
                    mScrollHandler.postDelayed(mLongPressRunnable, dragResponseMS);

                    // 拖拽需要的数据
                    mItemWidth = mDragSourceView.getRight() - mDragSourceView.getLeft();
                    mItemHeight = mDragSourceView.getBottom() - mDragSourceView.getTop();

                    // Offsets of the finger inside the cell keep the floating image under the same
                    // point of the cell while it moves.
                    mPointToItemTop = mDownY - mDragSourceView.getTop();

                    mPointToItemLeft = mDownX - mDragSourceView.getLeft();


                    if (mScroller != null) {
                        mDownScrollBorder = mScreenHeight * 3 / 4;
                        mUpScrollBorder = mScreenHeight / 4;
                    }

                    // Assumes each cell is a ViewGroup containing root_relative; the drawing cache
                    // is rebuilt so the snapshot reflects the cell's current look.
                    ViewGroup group = (ViewGroup) mDragSourceView;

                    View rootView = group.findViewById(AppResources.id.root_relative);
                    rootView.destroyDrawingCache();
                    rootView.setDrawingCacheEnabled(true);
                    rootView.buildDrawingCache();

                    mDragBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                    rootView.setDrawingCacheEnabled(false);
                    // The down event never reaches super in edit mode, so cells' click and
                    // long-click listeners do not fire there.
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    View itemView = mDragSourceView;
                    if (itemView == null) {
                        return true;
                    }

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    // 手指移出按下的item则取消长按
                    if (!isPointInView(itemView, x, y) && mTouchActive) {
                        mScrollHandler.removeCallbacks(mLongPressRunnable);
                        mTouchActive = false;
                    }
                    // Calls this view's onTouchEvent directly, which drags if a drag started and
                    // otherwise falls back to GridView handling.
                    return onTouchEvent(ev);
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mScroller != null) {
                        AppSettings.dragActive = false;
                    }
                    mTouchActive = false;
                    mScrollHandler.removeCallbacks(mLongPressRunnable);
                    // Up or cancel stops both the pending long press and any auto-scroll loop.
                    mScrollHandler.removeCallbacks(mScrollRunnable);

                    return onTouchEvent(ev);
                default:
                    break;
            }
            // Other actions, such as extra pointers, go through normal dispatch.
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active drag and its floating image, touches get plain GridView handling.
        if (!isDrag || mDragImageView == null) {
            return super.onTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // 手指移动时，对镜像滚动处理
                    View itemView = mDragSourceView;
                    if (itemView == null) {
                        return true;
                    }

                    // -1 means editing ended while the finger was still down, so the drag is
                    // finished at once.
                    if (AppSettings.lockedUid == -1) {
                        mScrollHandler.removeCallbacks(mLongPressRunnable);
                        mScrollHandler.removeCallbacks(mScrollRunnable);
                        finishDrag();
                        return true;
                    }

                    mCurrentX = (int) ev.getX();
                    mCurrentY = (int) ev.getY();
                    mRawX = (int) ev.getRawX();
                    mRawY = (int) ev.getRawY();

                    // 如果 移动的间距比较近 2 px，就不刷新了，不用频繁目标选中位置变更 判断。
                    if (Math.abs(mCurrentX - mDownX) > 2
                            || Math.abs(mCurrentY - mDownY) > 2) {

                        // Direction compares the current raw Y with the press, not the previous
                        // move: below the press is 1 (down), otherwise -1 (up).
                        if (mRawY - mDownRawY > 0) {
                            orientation = 1;
                        } else {
                            orientation = -1;
                        }

                        updateDragImage();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    logMessage("ACTION_UP........" + mDragSourceView);

                    View itemView = mDragSourceView;
                    if (itemView == null) {
                        return true;
                    }
                    // Persists the result and removes the image before leaving drag mode.
                    finishDrag();
                    isDrag = false;
                }
                break;

                default: {


                    break;
                }
            }
            // Every event is consumed while dragging so the grid does not scroll or click
            // underneath.
            return true;
        }
    }

    // 长按后进入拖拽状态并显示拖拽镜像
    private Runnable mLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            // Source, current and target positions all start at the pressed cell; mItemRestored is
            // reset so later swaps dim the moved cell again.
            isDrag = true;
            mItemRestored = false;
            mDragPosition = mPressPosition;
            mFirstPosition = mDragPosition;
            mTempPosition = mDragPosition;
            mVibrator.vibrate(50);//增加震动
            if (mDragSourceView != null) {
                if (mDragBitmap != null) {
                    mDragSourceView.setVisibility(View.VISIBLE);
                    // The original cell stays in place but dimmed to 0.3 while the floating copy
                    // is shown at the press point.
                    mDragSourceView.setAlpha(0.3f);
                    showDragImage(mDragBitmap, mDownRawX, mDownRawY2);
                }
            }
        }
    };

    /**
     * 创建移动动画
     *
     * @param deltaX 水平方向移动的距离
     * @param deltaY 竖直方向移动的距离
     * @return 相应的动画效果
     */
    public Animation createMoveAnimation(float deltaX, float deltaY) {
        // Offsets are in multiples of the view's own size, so 1 means one cell width or height;
        // fill-after keeps the view shifted until clearAnimation, and each move lasts 300 ms.
        TranslateAnimation move = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, deltaX,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, deltaY);
        move.setFillAfter(true); // 设置一个动画效果执行完毕后，View保持在执行完后的状态
        move.setDuration(300);
        return move;
    }

    /**
     * Target position of the latest drag-over; finishDrag restores and persists using it.
     */
    private int mTempPosition;
    /**
     * toString of the target cell's animation; the listeners compare against it to tell the
     * target's animation apart from the others sharing the same listener code.
     */
    private String mMoveAnimationTag;
    private Animation mReturnAnimation;

    /**
     * 当一个Item滑动到另一个的位置时进行一系列的动画效果
     *
     * @param downX
     * @param downY
     */
    private void onDragOver(int downX, int downY) {
        // 根据按下的X,Y坐标获取所点击item的position

        int position = pointToPosition(downX, downY);

        // Hovering over the current cell, outside any cell or past the list end does nothing.
        if (position == mDragPosition || position == -1 || !isValidPosition(position)) {
            return;
        }
        final int firstPosition = mDragPosition;
        mTempPosition = position;
        final View tempView = getChildAt(mTempPosition - getFirstVisiblePosition());
        final View dragView = getChildAt(firstPosition - getFirstVisiblePosition());

        // Signed count of cells to shift: positive when dragging forward in the list, negative
        // when dragging back.
        final int effectCount = mTempPosition - firstPosition;
        logMessage("effectCount:" + effectCount);

        if (effectCount == 0) {
            return;
        }
        // 不为0进行动画，deltaX/deltaY 为拖拽项回位动画的移动距离
        float deltaX = 1, deltaY = 0;
        final float preX, preY;
        // Both are always 1, i.e. one cell in relative-to-self units.
        preX = (float) mItemWidth / mItemWidth;
        preY = (float) mItemHeight / mItemHeight;
        // Each cell between source and target gets its own shift animation, while deltaX and
        // deltaY accumulate the return path for the dragged cell.
        for (int i = 1; i <= Math.abs(effectCount); i++) {
            // 被挤开的item的移动距离
            float moveX;
            float moveY;

            if (effectCount > 0) {
                int xPosition = firstPosition + i;
                // A cell in the source's row slides back one cell; the dragged cell's return step
                // stays one cell forward unless a row change already set a vertical step.
                if (xPosition / mColumnCount == firstPosition / mColumnCount) {// 如果换行了则进行else里面的换行操作
                    moveX = -preX; // 同行则指定横向移动距离和竖直方向移动距离
                    moveY = 0;
                    if (deltaY == 0) {
                        deltaX = preX;
                        deltaY = 0;
                    }
                } else {
                    // The first cell of the next row moves up one row and right two cells, which
                    // lands it in the last column of the previous row in a three-column grid; the
                    // dragged cell then moves down one row. Example with 3 columns, 1 to 4: cell 2
                    // goes left, cell 3 goes up-right, cell 4 goes left, and the dragged cell
                    // moves by (0, 1) to position 4.
                    if (xPosition % mColumnCount == 0) { // 换行操作
                        moveX = preX + preX; // 下一行第一个item移动到上一行末尾
                        moveY = -preY;
                        deltaY = preY;
                        deltaX = 0;
                    } else {
                        moveX = -preX;
                        moveY = 0;
                        if (deltaY == 0) {
                            deltaX = preX;
                            deltaY = 0;
                        }
                    }
                }
                // When the target is exactly two cells ahead, the return path becomes one row down
                // and one cell back, e.g. with 3 columns, 2 to 4 moves the dragged cell from
                // column 2 to column 1 of the next row.
                if (i == 2 && effectCount == i) {
                    deltaY = preY;
                    deltaX = -1;
                }

                final int positionplus = firstPosition + i;
                final ViewGroup moveView = (ViewGroup) getChildAt(positionplus
                        - getFirstVisiblePosition());
                ViewGroup firstView = (ViewGroup) getChildAt(firstPosition
                        - getFirstVisiblePosition());

                Animation moveAnimation = createMoveAnimation(moveX, moveY);
                moveView.startAnimation(moveAnimation);

                // 目标位置的item，记录其动画并创建拖拽项的回位动画
                if (positionplus == mTempPosition) {
                    mMoveAnimationTag = moveView.getAnimation().toString();
                    mReturnAnimation = createMoveAnimation(deltaX, deltaY);
                }

                moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Any start blocks further drag-overs; only the target's start launches
                        // the return animation, which reuses this listener and is filtered out by
                        // the tag check.
                        mAnimating = true;
                        if (!animation.toString()
                                .equalsIgnoreCase(mMoveAnimationTag)) {
                            return;
                        }
                        if (mReturnAnimation == null) {
                            return;
                        }
                        mReturnAnimation.setAnimationListener(this);
                        firstView.startAnimation(mReturnAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Every shifted cell is cleared when its animation ends, but only the
                        // target's end commits the move.
                        moveView.clearAnimation();
                        if (!animation.toString()
                                .equalsIgnoreCase(mMoveAnimationTag)) {
                            return;
                        }
                        firstView.clearAnimation();

                        // 更换位置，同时数据集也改变
                        logMessage("tempPosition  " + mTempPosition + "  mDragPosition  " + firstPosition);
                        // swapItems takes the target first and the source second; mDragPosition
                        // then moves to the target so the next drag-over is measured from there.
                        mAdapter.swapItems(mTempPosition, firstPosition);
                        mDragPosition = mTempPosition;
                        mAnimating = false;
                        dragView.setVisibility(VISIBLE);
                        dragView.setAlpha(1);

                        // The cell now holding the dragged item is dimmed unless finishDrag
                        // already ran and restored it.
                        if (!mItemRestored) {
                            tempView.setAlpha(0.3f);
                        }

                        // Fill-after offsets are cleared on every cell before rebinding, otherwise
                        // rebound cells would show the old shifts.
                        for (int j = 0; j < getChildCount(); j++) {
                            View view = getChildAt(j);
                            if (view != null)
                                view.clearAnimation();
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                });
            } else {
                int offset = -i;
                // Backward mirror of the forward case: cells in the source's row slide forward one
                // cell and the dragged cell steps back.
                if (firstPosition / mColumnCount == (firstPosition + offset)
                        / mColumnCount) {
                    moveX = preX;
                    moveY = 0;
                    if (deltaY == 0) {
                        deltaX = -preX;
                        deltaY = 0;
                    }
                } else {
                    // A position one before a multiple of the column count is the last cell of the
                    // previous row; it moves down one row and left two cells, and the dragged cell
                    // moves up one row.
                    if ((firstPosition + offset + 1) % mColumnCount == 0) {
                        moveX = -preX - preX;
                        moveY = preY;
                        deltaY = -preY;
                        deltaX = 0;
                    } else {
                        moveX = preX;
                        moveY = 0;
                        if (deltaY == 0) {
                            deltaX = -preX;
                            deltaY = 0;
                        }
                    }
                }
                // Mirror of the forward case for a target exactly two cells back: one row up and
                // one cell forward.
                if (offset == -2 && effectCount == offset) {
                    deltaY = -preY;
                    deltaX = 1;
                }

                final int positionplus = firstPosition + offset;
                final ViewGroup moveView = (ViewGroup) getChildAt(positionplus
                        - getFirstVisiblePosition());
                ViewGroup firstView = (ViewGroup) getChildAt(firstPosition
                        - getFirstVisiblePosition());

                Animation moveAnimation = createMoveAnimation(moveX, moveY);

                moveView.startAnimation(moveAnimation);

                // 目标位置的item，记录其动画并创建拖拽项的回位动画
                if (positionplus == mTempPosition) {
                    mMoveAnimationTag = moveView.getAnimation().toString();
                    mReturnAnimation = createMoveAnimation(deltaX,
                            deltaY);
                }

                moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mAnimating = true;
                        if (!animation.toString()
                                .equalsIgnoreCase(mMoveAnimationTag)) {
                            return;
                        }
                        if (mReturnAnimation == null) {
                            return;
                        }
                        mReturnAnimation.setAnimationListener(this);
                        firstView.startAnimation(mReturnAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        moveView.clearAnimation();
                        if (!animation.toString()
                                .equalsIgnoreCase(mMoveAnimationTag)) {
                            return;
                        }
                        firstView.clearAnimation();

                        logMessage("tempPosition  " + mTempPosition + "  mDragPosition  " + firstPosition);

                        // 更换位置，同时数据集也改变
                        mAdapter.swapItems(mTempPosition, firstPosition);
                        mDragPosition = mTempPosition;
                        mAnimating = false;
                        dragView.setVisibility(VISIBLE);
                        dragView.setAlpha(1);
                        if (!mItemRestored) {
                            tempView.setAlpha(0.3f);
                        }


                        for (int j = 0; j < getChildCount(); j++) {
                            View view = getChildAt(j);
                            if (view != null)
                                view.clearAnimation();
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                });
            }

        }
    }

    private void finishDrag() {

        // Uses the last target as the cell to restore, converted to a child index.
        final int position = mTempPosition - getFirstVisiblePosition();
        // 当移动操作完毕后，恢复透明度。
        View dragView = getChildAt(position);
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
            dragView.setAlpha(1);
            // Setting this stops a still-running swap animation from dimming the cell after the
            // drag ends.
            mItemRestored = true;
        }


        removeDragImage();
        logMessage("tempPosition " + mTempPosition + " mDragPosition " + mDragPosition
                + "  mFirstPosition " + mFirstPosition + " uid: " + mUid);
        // Stores the move only if the item ended somewhere new and valid, e.g. a drag from 1 to 4
        // calls moveApp(1, 4, uid).
        if (mTempPosition != mFirstPosition && mTempPosition != -1
                && isValidPosition(mTempPosition)) {
            InitialData initialData = InitialData.getInstance(mContext);
            initialData.moveApp(mFirstPosition, mTempPosition, mUid);
        }
        // Clearing the source view makes later move and up events in the same gesture return
        // early.
        mDragSourceView = null;
    }

    /**
     * A position is valid only from 0 to size - 1 and only once both list and adapter exist, e.g.
     * with 5 items 4 is valid and 5 is not.
     */
    private boolean isValidPosition(int position) { //position 是否有效
        if (mList == null || mAdapter == null) {
            return false;
        }

        int check = 0;
        if (position >= 0) {
            check++;
        }
        if (position <= (mList.size() - 1)) {
            check++;
        }
        if (check == 2) { //两项都满足时有效，否则无效
            logMessage("check  " + check);
            return true;
        }
        return false;
    }

    /**
     * Reposts itself every 50 ms while the finger stays past a border and moves toward it,
     * scrolling 50 px per tick; otherwise it stops itself. E.g. on a 1920 px screen, a raw Y of
     * 300 while moving up scrolls by -50.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {

            logMessage("moveRawY " + mRawY + "  mUpScrollBorder " + mUpScrollBorder
                    + "  mDownScrollBorder " + mDownScrollBorder + "  orientation  " + orientation);

            int scrollerPositionY = 0;
            if (mRawY < mUpScrollBorder && orientation == -1) {
                scrollerPositionY = -50;
                mScrollHandler.removeCallbacks(mScrollRunnable);
                mScrollHandler.postDelayed(mScrollRunnable, 50);
            } else if (mRawY > mDownScrollBorder && orientation == 1) {
                scrollerPositionY = 50;
                mScrollHandler.removeCallbacks(mScrollRunnable);
                mScrollHandler.postDelayed(mScrollRunnable, 50);
            } else {
                mScrollHandler.removeCallbacks(mScrollRunnable);
            }

            if (mScroller != null) {
                // Outside the borders this scrolls by 0, but still checks the cell under the
                // finger, since the content may have moved beneath it.
                mScroller.scrollBy(0, scrollerPositionY);
                if (!mAnimating) {
                    onDragOver(mCurrentX, mCurrentY); // 当拖动到最边上时，还能持续进行移位
                }
            }
        }
    };

    /**
     * 显示拖动的item
     *
     * @param bitmap 传递过来的item的view
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        logMessage("bitmap " + bitmap);
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.format = PixelFormat.TRANSLUCENT; // 图片之外其他地方透明
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Window coordinates exclude the status bar, so it is subtracted: a raw Y of 800, 120 px
        // from the cell top and a 72 px status bar give y = 608.
        mWindowParams.x = x - mPointToItemLeft;
        mWindowParams.y = y - mPointToItemTop - mStatusBarHeight;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so the finger's events keep going to the grid and not to the floating
        // image.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; // 不需获取焦点

        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.gravity = Gravity.CENTER;
        mDragImageView.setLayoutParams(wmParams);
        mWindowManager.addView(mDragImageView, mWindowParams);

    }

    /**
     * 从界面上面移除拖动镜像
     */
    private void removeDragImage() {
        logMessage("removeDragImage  mDragImageView : " + mDragImageView);
        if (mDragImageView != null) {
            // Nulling the field makes a second call do nothing.
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * 更新拖动镜像的位置
     */
    private void updateDragImage() {

        // Needs mWindowParams and mDragImageView from showDragImage; onTouchEvent only calls this
        // while both exist.
        mWindowParams.x = mRawX - mPointToItemLeft;
        mWindowParams.y = mRawY - mPointToItemTop - mStatusBarHeight;
        mWindowManager.updateViewLayout(mDragImageView, mWindowParams); // 更新镜像的位置。

        // No new drag-over starts while swap animations run; mScrollRunnable retries it on its
        // next tick.
        if (!mAnimating) {
            onDragOver(mCurrentX, mCurrentY);
        }

        // Starts the edge check on each move; the runnable decides whether to keep scrolling.
        mScrollHandler.post(mScrollRunnable);
    }

    private int orientation = 0; // -1 向上  1 向下

    // 用于长按响应和拖动到边缘时的自动滚动
    private Handler mScrollHandler = new Handler();

    /**
     * Edges are inclusive and coordinates are relative to the grid, the same space as the cell's
     * getTop and getLeft.
     */
    private boolean isPointInView(View itemView, int x, int y) {
        int viewTop = itemView.getTop();
        int viewLeft = itemView.getLeft();
        if (x >= viewLeft
                && x <= viewLeft + itemView.getWidth()) {
            if (y >= viewTop
                    && y <= viewTop
                    + itemView.getHeight()) {
                return true;
            }
        }

        return false;
    }


    private boolean mAnimating = false;

    private void logMessage(String msg) {
        Log.d("MyGridView", " MSG:  " + msg);
    }

    /**
     * 拖拽网格的数据适配器
     */
    public class DragAdapter extends AppListAdapter {

        @Override
        public int getCount() {
            // mList is set by setList before this adapter is created.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell gets its preset flag refreshed; a cell without a ViewHolder tag is
            // inflated fresh.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                ((ViewHolder) convertView.getTag()).preToList = ((AppInfo) getItem(position)).isPreToList();
            }
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = ResourceUtil.inflate(mContext, AppResources.layout.app_category_shortcut_activity_recomm);
                convertView.setBackgroundResource(AppResources.drawable.dr_leftmenu_item);
                ViewHolder newHolder = new ViewHolder();
                newHolder.itemLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                // Cells are square, one third of the screen width each.
                newHolder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth / 3,
                        mScreenWidth / 3));
                newHolder.frontView = (ImageView) convertView.findViewById(AppResources.id.item_front);
                newHolder.frontView.setImageResource(AppResources.drawable.icon_front);
                newHolder.hintPoint = (ImageView) convertView.findViewById(AppResources.id.hint_point);
                newHolder.hintPoint.setVisibility(View.GONE);
                newHolder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                newHolder.appIcon = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                newHolder.editIcon = (ImageView) convertView.findViewById(AppResources.id.edit_item);
                convertView.setTag(newHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            convertView.clearAnimation();
            final AppInfo appInfo = (AppInfo) getItem(position);
            holder.preToList = appInfo.isPreToList();
            TextView nameView = holder.nameView;
            ImageView appIcon = holder.appIcon;
            // Each binding overwrites the grid's uid with the item's uid.
            mUid = appInfo.getUid();
            ImageView editIcon = holder.editIcon;
            // 编辑状态下显示位置提示图标
            if (AppSettings.lockedUid == mUid) {
                editIcon.setImageResource(AppResources.drawable.edit_icon_position_hint);
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
            nameView.setText(appInfo.getAppName());
            AppIconUtil.loadIcon(mContext, appInfo, appIcon);
            final boolean preToList = holder.preToList;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The app starts only when canStart approves; every refusal path shows its own
                    // feedback or is silent.
                    if (canStart()) {
                        AppStartUtil.startApp(mContext, appInfo);
                    }
                }

                private boolean canStart() {
                    // Apps needing 64-bit ARM are refused on devices without it.
                    if (appInfo.isArm64() && !Arm64Utils.isArm64Supported(mContext)) {
                        return false;
                    }
                    // 预置项点击后通知列表移除预置状态
                    if (preToList) {
                        HandGuideHelper.getInstance().hideGuide();
                        appInfo.setPreToList(false);
                        // Broadcasts package name + ".action.dlist" with type, user and package,
                        // and sets mPendingRefresh so the next draw plays the fly animation; the
                        // app is not started on this click.
                        Intent intent = new Intent(mContext.getPackageName() + ".action.dlist");
                        intent.putExtra("type", ActionTypes.PRE_LIST_CLICKED);
                        intent.putExtra("user", appInfo.getUid());
                        intent.putExtra("pkg", appInfo.getAppPackageName());
                        mContext.sendBroadcast(intent);
                        mPendingRefresh = true;
                        return false;
                    }
                    // Launches are blocked during animations and while any uid is being edited,
                    // showing a toast instead.
                    if (!AppSettings.isAnimating && !AppSettings.isAdAnimating && AppSettings.lockedUid == -1) {
                        MultiAppStatusUtil statusUtil = MultiAppStatusUtil.getInstance();
                        // checkAppStatus may refuse the start; its callback reports whether the
                        // app was removed.
                        if (!statusUtil.checkAppStatus(mContext, appInfo, removed -> onStatusChecked(appInfo, removed))) {
                            return false;
                        }
                        // Non-VIP users start while the one_time_free_start preference is true
                        // (default true); otherwise a pay dialog opens, which needs the context to
                        // be a BaseActivity.
                        if (!VipManager.getInstance().isVip(mContext)) {
                            if (SharedPrefsHelper.getBoolean(mContext, "pay_config", "one_time_free_start", true)) {
                                return true;
                            }
                            PayDialogs.showPayDialog((BaseActivity) mContext);
                            return false;
                        }
                        return true;
                    }
                    ToastUtils.showToast(mContext, AppResources.string.toast_adv_animation);
                    return false;
                }

                private void onStatusChecked(AppInfo info, boolean removed) {
                    // A removed app is dropped from the list and notifyData refreshes the grid and
                    // tells the listener.
                    if (removed) {
                        mList.remove(info);
                        DragAdapter.this.notifyData();
                    }
                }
            });
            // The long-click handler captures this binding's position and item.
            convertView.setOnLongClickListener(v -> onItemLongPress(position, appInfo, v));
            convertView.setBackgroundResource(AppResources.drawable.dr_leftmenu_item);
            // Preset items override the background set just above with a tint and hide the front
            // image.
            if (((ViewHolder) convertView.getTag()).preToList) {
                ((ViewHolder) convertView.getTag()).frontView.setVisibility(View.GONE);
                convertView.setBackgroundColor(ResourceUtil.getColor2(mContext, AppResources.color.app_main_press_multiple));
            }
            return convertView;
        }

        /**
         * Always returns true, so a long click is consumed even when only a toast is shown.
         */
        private boolean onItemLongPress(int position, AppInfo appInfo, View view) {
            if (!AppSettings.isAnimating && !AppSettings.isAdAnimating && AppSettings.lockedUid == -1) {
                mDragHelper.show(mContext, view, position, appInfo, this);
                return true;
            }
            ToastUtils.showToast(mContext, AppResources.string.toast_adv_animation);
            return true;
        }

        @Override
        public void uninstallApp(AppInfo appInfo) {
            UninstallHelper.uninstall(mContext, this, getList(), appInfo);
        }

        @Override
        public void addList(List<AppInfo> list) {
            // A non-empty list replaces the data and rebuilds the adapter; a null or empty one is
            // ignored.
            if (list != null && list.size() != 0) {
                setList(list);
                initAdapter();
                return;
            }
        }

        /**
         * 将 from 位置的数据移动到 to 位置
         */
        public void swapItems(int to, int from) {
            if (mList != null) {
                AppInfo appInfo = mList.get(from);
                if (from < to) {
                    mList.add(to + 1, appInfo);
                    mList.remove(from);
                } else {
                    mList.add(to, appInfo);
                    mList.remove(from + 1);
                }
            }
        }

        @Override
        public void notifyData() {
            notifyDataSetChanged();
            if (mListener != null) {
                // The listener receives the uid of the most recently bound item.
                mListener.onDataChanged(mUid);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }
    }

}
