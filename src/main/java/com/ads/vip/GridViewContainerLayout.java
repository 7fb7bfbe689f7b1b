/*
 * Shows one DragGridView per user id as a vertical stack. Each grid sits in a RelativeLayout
 * wrapper with a divider, a hat icon and a number label. Both the wrapper and the grid carry the
 * user id as their tag. gridViewList and the child views are each kept sorted by that tag, and
 * most methods find a grid by parsing its tag. App lists come from InitialData for ids 1 to
 * getMaxGridViewNum(). Grids whose list becomes empty are removed from both the layout and
 * gridViewList. removedCount tracks removals during a pass so index loops can make up for the
 * shrinking list.
 */
package com.ads.vip;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.device.DeviceInfo;
import com.app.main.AppInfo;
import com.app.base.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LocaleUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class GridViewContainerLayout extends LinearLayout implements GridViewListener {

    private final Context context;
    /**
     * Holds the grids in ascending tag order, kept by insertGridViewSorted.
     */
    private final List<DragGridView> gridViewList;
    /**
     * The full display height in pixels, used to tell when the layout bottom passes the screen.
     */
    private int screenHeight = 0;
    private boolean needScrollToAddPosition = false;
    /**
     * Reset at the start of initView and updateAll, and increased by every removal. Index i -
     * removedCount then points at the same grid after earlier entries were removed.
     */
    private int removedCount;

    // 修改 View.generateViewId() 中的代码,保证在API < 17下也能使用,迁移代码
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    public GridViewContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A container inflated as GONE builds no grids, and the list stays empty until initView is
     * called.
     */
    public GridViewContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        gridViewList = new ArrayList<>();
        screenHeight = DeviceInfo.getDisplayMetrics2(context).heightPixels;
        if (getVisibility() == GONE) {
            return;
        }
        initView();
    }

    public boolean isNeedScrollToAddPosition() {
        return needScrollToAddPosition;
    }

    public void setNeedScrollToAddPosition(boolean needScrollToAddPosition) {
        this.needScrollToAddPosition = needScrollToAddPosition;
    }

    /**
     * The highest user id shown here, which is also the upper bound that loadAppList accepts.
     */
    public int getMaxGridViewNum() {
        return PlatformSdk.getMaxUserId(context);
    }

    public int getGridViewListSize() {
        return gridViewList.size();
    }

    /**
     * Creates up to num new grids and stops once num are made. Any exception stops the loop early,
     * with the grids made so far kept.
     */
    public void addGridViews(int num) {
        // A num below 1 is raised to 1, so each call creates at least one grid.
        if (num < 1) {
            num = 1;
        }
        try {
            logMessage("addGridView......" + num + "   max size:" + getMaxGridViewNum());
            int addSuccessNum = 0;
            // Walks user ids 1 to max + num. With an existing list it creates grids only for ids
            // that have no grid and no apps. Ids above max always count as empty, because
            // loadAppList rejects them. With an empty list it creates ids 1, 2, ... without
            // checking apps. Example: tags {1,3}, max 5, num 1: id 1 exists, id 2 has no grid; if
            // it has no apps it is created and the loop stops.
            for (int i = 0; i < getMaxGridViewNum() + num; i++) {
                if (gridViewList.size() != 0) {
                    boolean isExist = false;
                    for (int j = 0; j < gridViewList.size(); j++) {
                        // A tag that is not numeric throws here and ends the whole call through
                        // the outer catch.
                        int tag = Integer.parseInt(gridViewList.get(j).getTag().toString());

                        if (tag == (i + 1)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        logMessage("addGridView3......" + gridViewList.size() + "  ==  "+ i);
                        List<AppInfo> tempList = loadAppList(i + 1);

                        if (tempList.size() == 0) {
                            // 该 userid 下没有应用，新建一个空的 view
                            int uid = i + 1;
                            createGridView(uid);
                            addSuccessNum++;
                            if (addSuccessNum == num) {
                                break;
                            }

                        }
                    }
                } else {
                    int uid = i + 1;
                    createGridView(uid);
                    addSuccessNum++;
                    if (addSuccessNum == num) {
                        break;
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an exception, for an index outside the list.
     */
    public DragGridView getGridViewAt(int index) {
        DragGridView dragGridView = null;
        try {
            dragGridView = gridViewList.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dragGridView;
    }

    /**
     * Returns the live list, so outside changes affect the ordering and indexing here.
     */
    public List<DragGridView> getGridViewList() {
        return gridViewList;
    }


    /**
     * The first pass creates grids for every user id that has apps. The second pass loads each
     * grid's list and removes grids that turn out empty.
     */
    public void initView() {
        try {
            logMessage("initview....." + getMaxGridViewNum());


            //根据list更新gridviewList
            for (int i = 0; i < getMaxGridViewNum(); i++) {
                int userId = i + 1;
                List<AppInfo> tempList = loadAppList(userId);
                if (tempList != null && tempList.size() > 0) {
                    //增
                    createGridView(userId);
                }
            }

            logMessage("initview1....." + gridViewList.size());

            // The size is taken before the loop, while removals shrink the list. Example: for
            // grids [A,B,C] with B empty: i=0 gets A; i=1 gets B, removes it, removedCount=1; i=2
            // gets index 1, which is C.
            int listSize = gridViewList.size();
            removedCount = 0;
            for (int i = 0; i < listSize; i++) {
                DragGridView dragGridView = gridViewList.get(i - removedCount);
                // Empty grids are dropped by the next call; non-empty ones get their adapter
                // refreshed there.
                dragGridView.setList(loadAppList(Integer.parseInt(dragGridView.getTag().toString())));

                // 列表为空时移除对应的 view
                removeEmptyGridView(dragGridView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(" initView  e:" + e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Sets the scroll flag when the bottom moved and now lies past the screen height.
                // Nothing here clears it, so only the setter resets it.
                if (isBottomBeyondScreen((ViewGroup) v, top, bottom, oldBottom)) {
                    needScrollToAddPosition = true;
                }
            }
        });
    }

    /**
     * @param container    包含底部位置的view
     * @param top          容器top
     * @param currentHeigh 容器底部 top坐标
     * @param oldHeight    旧的 底部 top坐标
     * @return true 底部超出屏幕
     */
    private boolean isBottomBeyondScreen(ViewGroup container, int top, int currentHeigh, int oldHeight) {
        // An unchanged bottom never counts, even if it already lies past the screen. container and
        // top are not used.
        if (currentHeigh == oldHeight) {
            return false;
        }
        return currentHeigh > screenHeight;
    }

    /**
     * With needReload, every grid gets a fresh list and grids whose list is now empty are removed.
     * Without it, grids whose adapter count is 0 are removed and the rest are refreshed. Returns
     * how many were removed, or 0 if an exception stopped the pass.
     */
    public int updateAll(boolean needReload) {
        try {
            removedCount = 0;
            int listSize = gridViewList.size();
            for (int i = 0; i < listSize; i++) {
                if (needReload) {
                    refreshGridViewData(loadAppList(Integer.parseInt(gridViewList.get(i - removedCount).getTag().toString())),
                            i - removedCount);
                } else {
                    removeGridViewAt(i - removedCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(" initView  e:" + e);
            return 0;
        }
        return removedCount;
    }

    /**
     * Removes the grid's wrapper from the layout and the grid from the list when its count is 0,
     * and returns true only if both happened. Otherwise it refreshes the adapter and returns
     * false. Returning right after the remove keeps the for-each loop from going on over the
     * changed list.
     */
    public boolean removeEmptyGridView(final DragGridView dragGridView) {
        if (dragGridView != null && dragGridView.getCount() == 0) {
            View parentView = (View) dragGridView.getParent();
            if (parentView == null) {
                return false;
            }
            removeView(parentView);
            requestLayout();
            invalidate();
            for (final GridView gridView : gridViewList) {
                if (dragGridView.equals(gridView)) {
                    gridViewList.remove(gridView);
                    removedCount++;
                    return true;
                }
            }
        } else {
            dragGridView.refreshAdapter();
        }
        return false;
    }

    /**
     * 删除第几个view
     *
     * @param index
     * @return
     */
    public boolean removeGridViewAt(int index) {
        DragGridView dragGridView = gridViewList.get(index);
        if (dragGridView != null && dragGridView.getCount() == 0) {
            View parentView = (View) dragGridView.getParent();
            if (parentView == null) {
                return false;
            }
            removeView(parentView);
            gridViewList.remove(index);
            removedCount++;

            requestLayout();
            invalidate();
            return true;
        } else {
            gridViewList.get(index).refreshAdapter();
        }
        return false;
    }

    /**
     * Returns true only when the grid was removed because the new list is null or empty. A
     * non-empty list is set on the grid and false is returned. An index past the end returns false
     * and changes nothing.
     */
    public boolean refreshGridViewData(List<AppInfo> tempList, int index) {
        if (index > gridViewList.size() - 1) {
            return false;
        }
        DragGridView dragGridView = gridViewList.get(index);
        LogUtil.log("GridviewContainerLayout", "refreshData  myGridView " + index + " : " + dragGridView);
        if (dragGridView == null) {
            return false;
        }

        if (tempList == null || tempList.size() == 0) {
            View parentView = (View) dragGridView.getParent();
            LogUtil.log("GridviewContainerLayout", "refreshData  parent " + index + " : " + parentView);
            if (parentView == null) {
                return false;
            }
            removeView(parentView);
            gridViewList.remove(index);
            removedCount++;
            requestLayout();
            invalidate();
            return true;

        } else {

            LogUtil.log("GridviewContainerLayout", "refreshData  list" + index + " : " + tempList + "    " + tempList.size());
            dragGridView.setList(tempList);
            dragGridView.refreshAdapter();
        }
        return false;
    }

    @NonNull
    private List<AppInfo> loadAppList(int userId) {
        List<AppInfo> appList = new ArrayList<>();
        LogUtil.log("GridviewContainerLayout", "createList:" + userId);
        if (userId > 0 && userId <= getMaxGridViewNum()) {

            appList = InitialData.getInstance(context).getMergedAppList(-1, userId);
        }
        return appList;

    }

    /**
     * Counts user ids whose app list contains the package, comparing names without case. Each id
     * adds at most 1, so the result runs from 0 to max.
     */
    public int countPackageOccurrences(AppInfo appInfo) {

        int count = 0;
        String packageName = appInfo.getAppPackageName();
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            int gvIndex = i + 1;
            List<AppInfo> appsList = loadAppList(gvIndex);
            if (appsList.size() > 0) {
                for (AppInfo info : appsList) {
                    if (packageName.equalsIgnoreCase(info.getAppPackageName())) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the first user id from 1 to max whose list lacks the package, with an exact,
     * case-sensitive match. Returns max + 1 when every id already has it. Example: with max 3 and
     * the package under ids 1 and 2, the result is 3.
     */
    public int findGridViewIndexForPackage(String packageName) {

        int index = getMaxGridViewNum() + 1;
        outerloop:
        for (int i = 1; i < getMaxGridViewNum() + 1; i++) {
            List<AppInfo> appInfosList = loadAppList(i);
            for (AppInfo info : appInfosList) {
                if (packageName.equals(info.getAppPackageName())) {
                    continue outerloop;
                }
            }
            return i;
        }
        return index;
    }

    /**
     * Returns the lowest user id with no apps, or max + 1 when every id has at least one.
     */
    public int getNextUid() {
        int index = getMaxGridViewNum() + 1;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            int uid = i + 1;
            List<AppInfo> appInfosList = loadAppList(uid);
            if (appInfosList.size() == 0) {
                index = uid;
                break;
            }
        }
        logMessage("getNextUid:" + index);
        return index;
    }

    /**
     * Builds the wrapper for one user id: an 8dp divider on top, and below it a 3-column grid with
     * a 3dp top margin, the hat icon and a white number label. The grid goes into gridViewList and
     * the wrapper into this layout, each at its sorted position.
     */
    private void createGridView(int uid) {
        Log.d("GridviewContainerLayout", "createView: tag = " + uid);
        //列表
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout ll = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 8));

        ImageView iv = new ImageView(context);
        iv.setBackgroundColor(ResourceUtil.getColor2(context, AppResources.ColorIds.priv_main_color_bg));
        iv.setLayoutParams(layoutParams);
        // The divider needs a real id, because the grid, hat and label are all placed BELOW it.
        iv.setId(newViewId());
        ll.addView(iv);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        DragGridView myGridView = new DragGridView(context);
        myGridView.setNumColumns(3);
        myGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        myGridView.setBackgroundColor(ResourceUtil.getColor2(context, AppResources.ColorIds.home_full_bg));
        layoutParams.addRule(RelativeLayout.BELOW, iv.getId());
        layoutParams.setMargins(0, DensityUtil.dip2px(context, 3), 0, 0);
        myGridView.setLayoutParams(layoutParams);
        // This tag is the user id that every lookup in this class parses back with parseInt.
        myGridView.setTag(uid);

        ll.addView(myGridView);

        insertGridViewSorted(myGridView);
        // The grid reports removals back to onGridViewRemoved.
        myGridView.setListener(this);

        //帽子
        layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 28),
                DensityUtil.dip2px(context, 28));
        ImageView labelIv = new ImageView(context);

        layoutParams.addRule(RelativeLayout.BELOW,iv.getId());
        labelIv.setImageResource(AppResources.DrawableIds.hat);
        labelIv.setLayoutParams(layoutParams);

        ll.addView(labelIv);

        //righttag
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tagTv = new TextView(context);

        tagTv.setTextColor(Color.WHITE);
        tagTv.setTextSize(12.f);
        // The label shows uid + 1, so user id 1 is shown as "2".
        tagTv.setText((uid + 1) + "");
        layoutParams.addRule(RelativeLayout.BELOW,iv.getId());
        layoutParams.setMargins(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1), 0, 0);
        if (LocaleUtil.isRtl()) {
            layoutParams.setMarginStart(DensityUtil.dip2px(context, 3));
        }
        tagTv.setLayoutParams(layoutParams);

        ll.addView(tagTv);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wrapper gets the same tag because addLayoutOrdered sorts the children by it.
        ll.setTag(uid);
        ll.setBackgroundDrawable(null);

        addLayoutOrdered(ll, layoutParams1);
    }

    /**
     * 添加LinearLayout到parent使view有序。
     *
     * @param view
     * @param layoutParams1
     */
    private void addLayoutOrdered(RelativeLayout view, LinearLayout.LayoutParams layoutParams1) {
        // Inserts after every child whose tag is less than or equal to the new one, so an equal
        // tag goes after the existing one. Example: children tagged 1 and 3 with a new tag 2 give
        // index 1. Every child must carry a numeric tag, or the view is not added.
        try {
            int index = 0;
            int tag = Integer.valueOf(view.getTag().toString());
            for (int i = 0; i < getChildCount(); i++) {
                int childTag = Integer.valueOf(getChildAt(i).getTag().toString());
                if (childTag <= tag) {
                    index++;
                } else {
                    break;
                }
            }

            addView(view, index, layoutParams1);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(" initView  e:" + e);
        }

    }

    /**
     * 新增DragGridView到当前的list
     *
     * @param gridView
     */
    private void insertGridViewSorted(DragGridView gridView) {
        // Same ordering rule as addLayoutOrdered, applied to gridViewList. On a parse failure the
        // grid is left out of the list.
        try {
            int index = 0;
            int tag = Integer.valueOf(gridView.getTag().toString());
            for (int i = 0; i < gridViewList.size(); i++) {
                int childTag = Integer.valueOf(gridViewList.get(i).getTag().toString());
                if (childTag <= tag) {
                    index++;
                } else {
                    break;
                }
            }

            gridViewList.add(index, gridView);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(" initView  e:" + e);
        }

    }

    /**
     * Uses View.generateViewId when SDK_INT is above 17, otherwise the class's own counter. A zero
     * result is replaced by a random-based value.
     */
    public int newViewId() {
        if (Build.VERSION.SDK_INT > 17) {
            int id = View.generateViewId();
            //保证id不为0
            if (id == 0) {
                Random random = new Random();
                id = 0;
                while (id == 0) {
                    id = 2 ^ random.nextInt(1000) + 20;
                    if (id != 0) {
                        break;
                    }
                }
            }
            return id;
        } else {
            int id = nextGeneratedId();
            if (id == 0) {
                Random random = new Random();
                id = 0;
                while (id == 0) {
                    id = 2 ^ random.nextInt(1000) + 20;
                    if (id != 0) {
                        break;
                    }
                }

            }
            return id;
        }
    }

    public static int nextGeneratedId() {
        // A compare-and-set loop: if another thread changed the counter first, the loop reads
        // again and retries, so each caller gets a distinct value.
        for (; ; ) {
            int result = nextViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Example: when the counter holds 0x00FFFFFF, that value is returned and 1 is stored
            // for the next call.
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    private void logMessage(Object s) {
        Log.d("GridviewContainerLayout", " " + s);
    }

    /**
     * Finds the grid whose tag equals the given id and removes it only if its count is 0.
     * removedCount is not reset here, so it keeps adding to the last pass's total.
     */
    @Override
    public void onGridViewRemoved(int tag) {
        int listSize = getGridViewListSize();
        for (int i = 0; i < listSize; i++) {
            int userId = Integer.parseInt(gridViewList.get(i).getTag().toString());
            if (userId == tag) {
                removeGridViewAt(i);
                break;
            }
        }
    }
}
