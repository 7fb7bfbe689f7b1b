/*
 * Lays out one row per numbered uid, stacked vertically. Each row is a RelativeLayout holding a
 * separator, a DragSortGridView of that uid's apps, a hat icon and a number label. Rows are loaded
 * from AppListManager for uids 1 to AppLauncher.getUserMax. Both the child rows and the gridViews
 * list are kept in ascending order of their integer tag (the uid), so the grids and rows line up.
 * Empty grids are dropped through removeGridViewAt, refreshData or removeIfEmpty, each of which
 * bumps removedCount. updateAll uses that counter to correct indexes while it removes grids. As a
 * DragListener, the grids call back into removeByTag.
 */
package com.app.ui.dragsort.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import app.applist.AppLauncher;

import app.manager.AppInfo;

import app.dragsort.DragSortGridView;
import app.dragsort.DragListener;

import app.downloaded.AppListManager;

import app.version.DeviceInfo2;

import com.galtenor.kxqp.util.DensityUtil;

/**
 * 多开应用的分组显示布局
 */
public class GridViewLayout extends LinearLayout implements DragListener {

    private final Context context;
    /**
     * Full display height in pixels, compared against this layout's bottom edge in needsScroll.
     */
    private int screenHeight = 0;
    /**
     * Set to true when a layout pass pushes the bottom past the screen height, and settable
     * through setNeedScrollToAddPosition.
     */
    private boolean scrollOnAdd = false;

    /**
     * Kept sorted by ascending tag through insertSorted, and always parsed back with toString so
     * that Integer tags work.
     */
    private final List<DragSortGridView> gridViews;
    /**
     * Incremented by every successful removal; updateAll resets it and subtracts it from its loop
     * index.
     */
    private int removedCount;

    public GridViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        gridViews = new ArrayList<>();
        screenHeight = DeviceInfo2.getDisplayMetrics2(context).heightPixels;

        // A layout inflated as GONE builds no grids and keeps motion-event splitting on;
        // initGridViews is public and can be called later.
        if (getVisibility() == GONE) {
            return;
        }
        initGridViews();
        // With splitting off, touches that land on different rows are not dispatched to those rows
        // separately, so two grids cannot be dragged at once.
        setMotionEventSplittingEnabled(false);
    }

    /**
     * 按照 RelativeLayout 的 tag 的值从小到大添加 DragSortGridView
     *
     * @param dragSortGridView Grid 的 Item 容器
     */
    private void insertSorted(DragSortGridView dragSortGridView) {
        try {
            // A null or non-numeric tag throws here; the catch swallows it and the grid is left
            // out of gridViews.
            int tag = Integer.valueOf(dragSortGridView.getTag().toString());
            int start = 0;
            // Uses <= so an equal tag goes after existing ones: with tags [1,3,5], inserting 3
            // stops at index 2, giving [1,3,3,5].
            while (start < gridViews.size() &&
                    Integer.valueOf(gridViews.get(start).getTag().toString()) <= tag) {
                start++;
            }
            gridViews.add(start, dragSortGridView);
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
    }

    /**
     * 按照 Tag 的顺序从小到大添加 RelativeLayout
     *
     * @param relativeLayout Grid 的Item 【序号】 等控件
     */
    private void addSorted(RelativeLayout relativeLayout, LinearLayout.LayoutParams layoutParams) {
        try {
            int tag = Integer.valueOf(relativeLayout.getTag().toString());
            int start = 0;
            // Same ordering rule as insertSorted, applied to child views; any child without a
            // numeric tag makes the parse throw, and the row is then not added.
            while (start < getChildCount() &&
                    Integer.valueOf(getChildAt(start).getTag().toString()) <= tag) {
                start++;
            }
            addView(relativeLayout, start, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
    }

    /**
     * 检查底部是否超出屏幕高度
     */
    private boolean needsScroll(ViewGroup v, int top, int bottom, int oldBottom) {
        // Ignores layout passes where the bottom did not move; otherwise the bottom, in parent
        // coordinates, is compared with the full screen height.
        if (bottom == oldBottom) {
            return false;
        }
        return bottom > screenHeight;
    }

    /**
     * 根据 Tag 的值返回对应的 "Item 数量"  List
     */
    @NonNull
    private List<AppInfo> loadItems(int uid) {
        List<AppInfo> items = new ArrayList<>();
        log("createList:" + uid);
        // Uids outside 1..max return an empty list without querying; addGridViews relies on this
        // for uids above the maximum.
        if (uid <= 0 || uid > getMaxGridViewNum()) {
            return items;
        }
        return AppListManager.getInstance(context).loadAppList(-1, uid);
    }

    private final static AtomicInteger idSequence = new AtomicInteger(0x1);

    /**
     * 创建 Grid 容器 (DragSortGridView)
     *
     * @param uid Tag 的 Id 值
     * @return RecyclerView
     */
    private DragSortGridView createGridView(int uid) {
        // The separator needs a real id, because the grid, the icon and the number are all placed
        // with BELOW rules against it.
        log("createView: tag = " + uid);

        // 将Item加入RelativeLayout 分割线，Grid，序号
        RelativeLayout relativeLayout = new RelativeLayout(context);
        /**
         * 分割线
         */
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 8.0F));
        ImageView separatorImage = new ImageView(context);
        separatorImage.setBackgroundColor(ResourceUtil.getColor(context, R.color.priv_main_color_bg));
        separatorImage.setLayoutParams(separatorParams);
        separatorImage.setId(generateId());
        relativeLayout.addView(separatorImage);
        /**
         * Grid 内容
         */
        RelativeLayout.LayoutParams dragSortParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        DragSortGridView dragSortGridView = new DragSortGridView(context);
        // Keeps row children from taking focus, so the grid itself stays the focus target.
        dragSortGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        dragSortGridView.setBackgroundColor(ResourceUtil.getColor(context, R.color.home_full_bg));
        dragSortParams.addRule(RelativeLayout.BELOW, separatorImage.getId());
        dragSortParams.setMargins(0, DensityUtil.dip2px(context, 3.0F), 0, 0);

        dragSortGridView.setLayoutParams(dragSortParams);
        // The uid is stored as an Integer tag; readers parse getTag().toString() back to int.
        dragSortGridView.setTag(uid);

        relativeLayout.addView(dragSortGridView);

        // The grid enters gridViews before its row is added to the layout; if the row's insertion
        // fails, the two orderings can disagree.
        insertSorted(dragSortGridView);
        dragSortGridView.setListener(this);

        /**
         * 序号的图片
         */
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 28.0F),
                DensityUtil.dip2px(context, 28.0F));
        ImageView iconUserNum = new ImageView(context);
        iconParams.addRule(RelativeLayout.BELOW, separatorImage.getId());
        iconUserNum.setImageResource(R.drawable.hat);
        iconUserNum.setLayoutParams(iconParams);
        relativeLayout.addView(iconUserNum);

        /**
         * 序号
         */
        RelativeLayout.LayoutParams iNumParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView uidText = new TextView(context);
        uidText.setTextColor(Color.WHITE);
        uidText.setTextSize(12f);
        // The label shows uid plus one, so the grid for uid 1 is labeled "2".
        uidText.setText((uid + 1) + "");


        iNumParams.addRule(RelativeLayout.BELOW, separatorImage.getId());
        iNumParams.setMargins(DensityUtil.dip2px(context, 3.0F), DensityUtil.dip2px(context, 1.0F), 0, 0);
        // In right-to-left layouts the start margin is set as well, so the label keeps its 3dp
        // inset from the leading edge.
        if (CommonUtil.isRtlLayout()) {
            iNumParams.setMarginStart(DensityUtil.dip2px(context, 3.0F));
        }
        uidText.setLayoutParams(iNumParams);
        relativeLayout.addView(uidText);


        //各个item的最外层控件
        LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same uid tag as the grid, so addSorted puts this row at the same position the grid got
        // in gridViews.
        relativeLayout.setTag(uid);
        relativeLayout.setBackgroundDrawable(null);

        addSorted(relativeLayout, rLParams);
        // The returned grid has no list yet; initGridViews fills it, while addGridViews leaves it
        // empty.
        return dragSortGridView;
    }

    /**
     * 检测本布局的高度变化
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (needsScroll((ViewGroup) view, top, bottom, oldBottom)) {
            scrollOnAdd = true;
        }
    }

    private void log(Object str) {
        new StringBuilder().append(" ").append(str);
    }

    @Override
    public void removeByTag(int uid) {
        // Stops at the first grid with a matching tag. removeGridViewAt removes it only if it has
        // no items, and otherwise just refreshes it.
        int count = getGridViewListSize();      //所有单个 Grid 的容器的数量
        RecyclerView myGridView;
        int tag;
        for (int i = 0; i < count; i++) {
            myGridView = gridViews.get(i);
            tag = Integer.parseInt(myGridView.getTag().toString()); // Grid 容器的 Tag 的值，逐项比较 : 移除或者损坏的应用
            if (tag == uid) {
                removeGridViewAt(i);

                break;
            }
        }
    }

    /**
     * 添加一个 GridView 的容器
     */
    public void addGridViews(int addCount) {
        // Zero or negative requests are raised to one grid.
        if (addCount < 1) {
            addCount = 1;
        }
        try {
            log("addGridView......" + addCount + "   max size:" + getMaxGridViewNum());
            int feedBackCount = 0;
            // Candidate uids run from 1 to max+addCount. Example with max 3, existing tags 1 and
            // 2, addCount 1: uid 3 is created if its list is empty; if it is not, uid 4 is
            // reached, which loadItems always reports empty, so grid 4 is created.
            for (int i = 0; i < getMaxGridViewNum() + addCount; i++) {
                if (gridViews.size() != 0) {
                    boolean isContain = false;
                    for (int j = 0; j < gridViews.size(); j++) {
                        if (Integer.parseInt(gridViews.get(j).getTag().toString()) == i + 1) {
                            isContain = true;  // 找到与gridViews相同的 Tag 值
                            break;
                        }
                    }
                    if (!isContain) {
                        log("addGridView3......" + gridViews.size() + "  ==  " + i);
                        List<AppInfo> lists = loadItems(i + 1);
                        int count = lists.size();
                        if (count == 0) {
                            createGridView(i + 1);
                            feedBackCount++;
                            // 添加到所需数量后结束
                            if (feedBackCount == addCount) {
                                break;
                            }
                        }
                    }
                } else {
                    // With no grids yet, uids are created from 1 upward without checking their
                    // lists, until addCount grids exist.
                    createGridView(i + 1);
                    feedBackCount++;
                    if (feedBackCount == addCount) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找符合 AppInfo 的应用数量
     */
    public int countMatching(AppInfo app) {
        int count = 0;
        String packageName = app.getPackageName();
        // Counts uids, not apps: the break stops after the first case-insensitive package match in
        // each uid's list.
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            List<AppInfo> list = loadItems(i + 1);
            if (list.size() > 0) {
                for (AppInfo info : list) {
                    if (packageName.equalsIgnoreCase(info.getPackageName())) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 获得容器Grid
     */
    public List<DragSortGridView> getGridViewList() {
        // Returns the live field, so a caller's changes alter this layout's bookkeeping directly.
        return gridViews;
    }

    /**
     * Grid 的 数量
     */
    public int getGridViewListSize() {
        return gridViews.size();
    }

    /**
     * 多开的数量
     */
    public int getMaxGridViewNum() {

        return AppLauncher.getUserMax(context);
    }

    /**
     * 获得下一个应用列表为空的 UID，没有则返回最多数量 + 1
     */
    public int getNextUid() {
        int uidNext = getMaxGridViewNum() + 1;
        // Returns the lowest uid in 1..max whose list is empty; for example, with max 3, uid 1
        // holding apps and uid 2 empty, it returns 2. If none is empty, it returns max+1.
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            int uid = i + 1;
            List<AppInfo> appList = loadItems(uid);
            if (appList.size() == 0) {  // 应用列表为空，从小的 Uid 开始查找
                uidNext = uid;
                break;
            }
        }
        log("getNextUid:" + uidNext);
        return uidNext;
    }

    /**
     * 产生并获得 ID
     */
    public int generateId() {
        int id = View.generateViewId();
        if (id != 0) {
            return id;
        }
        // ^ is bitwise XOR, flipping bit 1 of a value in 20..1019; for example, 21 becomes 23.
        return (new Random().nextInt(1000) + 20) ^ 2;
    }

    /**
     * 获得第 index 个 RecyclerView
     *
     * @param index 第n个
     * @return 第index个 的 RecyclerView
     */
    public DragSortGridView getGridViewAt(int index) {
        DragSortGridView gridView = null;
        try {
            // An out-of-range index is caught and yields null, so callers must check the result.
            gridView = gridViews.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gridView;
    }

    /**
     * 获得第一个不含该应用的 UID，没有则返回最多数量 + 1
     */
    public int nextIndexFor(String packageName) {
        int nextUid = getMaxGridViewNum() + 1;
        // Returns the first uid whose list lacks the package, matched case-sensitively, unlike
        // countMatching; if every uid has it, max+1.
        for (int i = 1; i < getMaxGridViewNum() + 1; i++) {
            List<AppInfo> list = loadItems(i);
            boolean contains = false;
            for (AppInfo info : list) {
                if (packageName.equals(info.getPackageName())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                nextUid = i;
                break;
            }
        }
        return nextUid;
    }

    /**
     * 初始化 Grid ，为每个有应用的 UID 创建容器
     */
    public void initGridViews() {
        try {
            int maxUserNum = getMaxGridViewNum();
            log("initView....." + maxUserNum);
            for (int i = 1; i <= maxUserNum; i++) {
                List<AppInfo> list = loadItems(i);
                if (!list.isEmpty()) {
                    // Grids are created only for uids that already have apps. removeIfEmpty then
                    // drops any grid that still reports zero items after setList, and otherwise
                    // notifies it.
                    DragSortGridView dragSortGridView = createGridView(i);
                    dragSortGridView.setList(list);
                    removeIfEmpty(dragSortGridView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener feeds onLayoutChanged on every layout pass, which is how scrollOnAdd
        // becomes true.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * 更新所有 Grid 的数据，如果为空则移除
     *
     * @param autoRemove 为 true 时重新加载数据，否则只移除空的 Grid
     * @return 移除的数量
     */
    public int updateAll(boolean autoRemove) {
        try {
            removedCount = 0;
            // The size is captured before the loop, and each removal shifts later grids down by
            // one, hence i - removedCount. For grids [A,B,C]: if B is removed at i=1, then i=2
            // reads index 1, which is C.
            int size = gridViews.size();
            for (int i = 0; i < size; i++) {
                if (autoRemove) {
                    // The tag selects which uid's list to reload, and refreshData removes the grid
                    // if that list is empty.
                    refreshData(loadItems(Integer.parseInt(gridViews.get(i - removedCount).getTag().toString())), i - removedCount);
                } else {
                    removeGridViewAt(i - removedCount);
                }
            }
            return removedCount;
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
        // Reached only after an exception, so a partial removal count is not reported.
        return 0;
    }

    /**
     * 删除第index个GridView
     *
     * @param index 第n个
     * @return 是否移除成功
     */
    public boolean removeGridViewAt(int index) {
        // List.get throws for an index outside the list; this method has no range check.
        DragSortGridView myGridView = gridViews.get(index);

        // 假如要删除的View为空
        if (myGridView != null && myGridView.getCount() == 0) {
            // 从显示的线性布局中移除,gridView 的父亲 relativeLayout ,跟着一起移除
            View row = (View) myGridView.getParent();
            // A grid with no parent row stays in gridViews and the call reports false.
            if (row == null) {
                return false;
            }
            removeView(row);
            gridViews.remove(index);
            removedCount++;
            requestLayout();
            invalidate();
            return true;
        } else {
            // A non-empty grid is refreshed instead of removed.
            gridViews.get(index).notifyData();  // 要删除的View不为空
        }
        return false;
    }

    /**
     * 更新第index个GridView的数据，数据为空则移除
     *
     * @param list  应用数据的清单
     * @param index 第 n个 GridView
     * @return 是否移除成功
     */
    public boolean refreshData(List<AppInfo> list, int index) {
        // Indexes past the end return false instead of throwing.
        if (index > gridViews.size() - 1) {
            return false;
        }
        DragSortGridView myGridView = gridViews.get(index);
        log("refreshData  myGridView " + index + " : " + myGridView);
        if (myGridView == null) {
            return false;
        }
        // Null and empty lists both remove the row and the grid, adding one to removedCount.
        if (list == null || list.size() == 0) {
            // 从显示的线性布局中移除,gridView 的父亲 relativeLayout ,跟着一起移除
            View row = (View) myGridView.getParent();
            log("refreshData  parent " + index + " : " + row);
            if (row == null) {
                return false;
            }
            removeView(row);
            gridViews.remove(index);
            removedCount++;
            requestLayout();
            invalidate();
            return true;
        } else {
            //更新列表中的数据
            log("refreshData  list" + index + " : " + list + "    " + list.size());
            // The new list is set first, then notifyData redraws the grid with it.
            myGridView.setList(list);
            myGridView.notifyData();
        }
        return false;
    }

    /**
     * 更新单个 GridView 的数据，如果GridView为空则移除
     */
    public boolean removeIfEmpty(DragSortGridView myGridView) {
        // 假如要删除的游戏控件为空
        if (myGridView != null && myGridView.getCount() == 0) {
            // 从显示的线性布局中移除,gridView 的父亲 relativeLayout ,跟着一起移除
            View row = (View) myGridView.getParent();
            if (row == null) {
                return false;
            }
            removeView(row);
            requestLayout();
            invalidate();

            // The row is already removed before this search, so true means the grid was also found
            // in gridViews; returning straight after remove keeps the for-each from reading a
            // modified list.
            for (RecyclerView gv : gridViews) {
                if (myGridView.equals(gv)) {
                    gridViews.remove(gv);
                    removedCount++;
                    return true;
                }
            }
        } else {
            myGridView.notifyData();
        }
        return false;
    }

    public void setNeedScrollToAddPosition(boolean needScroll) {
        // Overwrites the flag that layout changes set, for example to clear it after a scroll.
        scrollOnAdd = needScroll;
    }

}
