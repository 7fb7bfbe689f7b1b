/*
 * Shows one row per numbered group of AppInfo records in a vertical LinearLayout. Each row is a
 * RelativeLayout holding a divider strip, a GridItemView, a hat icon and a number label. Group
 * numbers run from 1 to getMaxGridViewNum(), and each group's data comes from
 * AppInfoRepository.queryList(-1, group). Both the gridViews list and this layout's children are
 * kept in ascending order of the integer stored in their tags, and a row's index in gridViews
 * matches its position among the children. The removal methods share the removedCount field, which
 * updateGridViews uses to correct indices while rows disappear during its loop.
 */
package com.tellatia.l6v.ahi33xca.view;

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
import com.galtenor.app.util.AppStateChecker;
import com.galtenor.app.util.ViewInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import app.launch.AppLauncher;

import app.illustration.AppInfo;

import grid.GridItemView;
import grid.GridItemListener;

import data.AppInfoRepository;

import device.AccountIdProvider;

import com.galtenor.kxqp.util.ResourceUtil;
public class GridViewContainer extends LinearLayout implements GridItemListener {

    /**
     * Shared across all instances; it is not used by the code shown here.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final Context context;
    /**
     * Holds the GridItemView of each row, sorted by group tag. The tag order must stay aligned
     * with the child rows of this layout.
     */
    private final List<GridItemView> gridViews;
    private int screenHeight = 0;
    private boolean needScrollToAdd = false;
    // 记录被移除的视图数量
    private int removedCount;
    /**
     * Builds rows for every non-empty group at construction time unless the view is GONE. If it is
     * GONE, no rows exist until initGridViews or addGridViews is called.
     */
    public GridViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gridViews = new ArrayList<>();
        screenHeight = AccountIdProvider.getDisplayMetrics(context).heightPixels;
        if (getVisibility() == GONE) {
            return;
        }
        initGridViews();
        setMotionEventSplittingEnabled(false);
    }

    /**
     * Inserts the view after every entry whose tag is less than or equal to its own, so equal tags
     * keep their arrival order. For example, tags [1, 3, 5] with a new tag of 4 stop at index 2.
     * If any tag is not an integer, the exception is caught and the view is not added to the list.
     */
    private void insertSorted(GridItemView newItem) {
        try {
            int newItemTag = Integer.valueOf(newItem.getTag().toString());
            int insertIndex = 0;

            // 找到插入位置
            for (int i = 0; i < gridViews.size(); i++) {
                GridItemView child = gridViews.get(i);
                int childTag = Integer.valueOf(child.getTag().toString());
                if (childTag > newItemTag) {
                    break; // 找到第一个比新项tag大的位置
                }
                insertIndex++;
            }

            // 插入到正确位置
            gridViews.add(insertIndex, newItem);

        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
    }

    /**
     * Uses the same ordering rule as insertSorted, applied to this layout's children. Every child
     * must carry an integer tag; otherwise the parse fails and the row is not added at all.
     */
    private void addSortedLayout(RelativeLayout newItem, LinearLayout.LayoutParams layoutParams) {
        try {
            int newItemTag = Integer.valueOf(newItem.getTag().toString());
            int insertIndex = 0;

            // 找到插入位置
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childTag = Integer.valueOf(child.getTag().toString());
                if (childTag > newItemTag) {
                    break; // 找到第一个比新项tag大的位置
                }
                insertIndex++;
            }

            // 插入到正确位置
            addView(newItem, insertIndex, layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
    }
    /**
     * Only the bottoms matter: the result is true when the bottom edge moved and now lies below
     * the screen height read in the constructor.
     */
    private boolean checkScrollNeeded(ViewGroup recyclerView, int newTop, int newBottom, int oldBottom) {
        if (newBottom == oldBottom) {
            return false;
        } else {
            return newBottom > screenHeight;
        }
    }

    @NonNull
    private List<AppInfo> getGridDataList(int group) {
        List<AppInfo> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("createList:").append(group);
        // Group 0, negative numbers and numbers above the maximum return an empty list without
        // querying the repository.
        if (group <= 0 || group > getMaxGridViewNum()) {
            return args;
        }
        args = AppInfoRepository.getInstance(context).queryList(-1, group);
        return args;
    }

    private GridItemView createGridView(int group) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("createView: tag = ").append(group);
        // Builds the row and registers it with both containers before returning. Callers therefore
        // get a GridItemView that is already in gridViews and already added to the layout.
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.dpToPx(context, 8));
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(ViewInflater.getColor(context, R.color.priv_main_color_bg));
        imageView.setLayoutParams(relativeLayoutParams);
        imageView.setId(newViewId());
        layout.addView(imageView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        GridItemView gv = new GridItemView(context);
        gv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gv.setBackgroundColor(ViewInflater.getColor(context, R.color.home_full_bg));

        // Stacking the grid, the hat icon and the label BELOW the divider makes the divider act as
        // a separator above each row.
        lp.addRule(RelativeLayout.BELOW, imageView.getId());
        lp.setMargins(0, ResourceUtil.dpToPx(context, 3), 0, 0);
        gv.setLayoutParams(lp);
        // This tag is the group number that every sort and lookup in this class parses back out
        // with toString.
        gv.setTag(group);
        layout.addView(gv);
        insertSorted(gv);
        gv.setListener(this);
        // 帽子图标
        RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(ResourceUtil.dpToPx(context, 28), ResourceUtil.dpToPx(context, 28));
        ImageView ivDrawableHeng = new ImageView(context);
        ivLp.addRule(RelativeLayout.BELOW, imageView.getId());
        ivDrawableHeng.setImageResource(R.drawable.hat);
        ivDrawableHeng.setLayoutParams(ivLp);
        layout.addView(ivDrawableHeng);
        // 序号文本
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView chineseTv = new TextView(context);
        chineseTv.setTextColor(Color.WHITE);
        chineseTv.setTextSize(12f);
        // Integer addition happens before the string concatenation, so group 2 shows the label
        // "3", not "21".
        chineseTv.setText(group + 1 + "");
        textLp.addRule(RelativeLayout.BELOW, imageView.getId());
        textLp.setMargins(ResourceUtil.dpToPx(context, 3), ResourceUtil.dpToPx(context, 1), 0, 0);
        // setMargins above already sets a 3 dp left margin. In right-to-left layouts the start
        // margin is also set, so the label keeps its 3 dp inset on the start side.
        if (AppStateChecker.isRtl()) {
            textLp.setMarginStart(ResourceUtil.dpToPx(context, 3));
        }
        chineseTv.setLayoutParams(textLp);
        layout.addView(chineseTv);

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row must carry the same group tag as its grid so that addSortedLayout places it
        // among the other rows.
        layout.setTag(group);
        layout.setBackgroundDrawable(null);
        addSortedLayout(layout, lps);
        return gv;
    }

    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup vp = (ViewGroup) v;
        if (checkScrollNeeded(vp, top, bottom, oldBottom)) {
            // The flag is only ever set to true here; clearing it is left to
            // setNeedScrollToAddPosition.
            needScrollToAdd = true;
        }
    }

    private void logDebug(Object log) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ").append(log);
    }

    /**
     * Acts on the first grid whose tag equals the group. Through removeGridViewAt, the row is
     * removed only if it is empty; otherwise it is refreshed. An unknown group does nothing.
     */
    @Override
    public void removeGridView(int group) {
        int gridCount = getGridViewListSize();
        for (int i = 0; i < gridCount; i++) {
            if (Integer.parseInt(gridViews.get(i).getTag().toString()) == group) {
                removeGridViewAt(i);
                break;
            }
        }
    }

    /**
     * Creates up to count new rows, with a minimum of 1. If no rows exist yet, groups 1..count are
     * created without looking at the repository. Otherwise it walks groups 1..max+count and
     * creates only those that are not shown and whose repository list is empty. Groups above the
     * maximum always count as empty. For example, with max 3, groups 1 and 3 shown and count 1, it
     * creates group 2 if that group has no data, or group 4 if it does.
     */
    public void addGridViews(int count) {
        if (count < 1) {
            count = 1;
        }
        try {
            logDebug("addGridView......" + count + "   max size:" + getMaxGridViewNum());
            int addCount = 0;

            for (int i = 0; i < (getMaxGridViewNum() + count); i++) {
                if (gridViews.size() == 0) {
                    createGridView(i + 1);
                    addCount++;
                    if (addCount == count) {
                        return;
                    }
                } else {
                    boolean exist = false;
                    for (int j = 0; j < gridViews.size(); j++) {
                        if (Integer.parseInt(gridViews.get(j).getTag().toString()) == (i + 1)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        logDebug("addGridView3......" + gridViews.size() + "  ==  " + i);
                        List<AppInfo> gridExtraList = getGridDataList(i + 1);
                        if (gridExtraList.size() == 0) {
                            createGridView(i + 1);
                            addCount++;
                            if (addCount == count) {
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts how many groups in 1..max hold at least one item whose key matches, ignoring case.
     * The break means a group with several matches still adds only 1.
     */
    public int countSameItems(AppInfo mainAppInfo) {
        String key = mainAppInfo.getKey();

        int ret = 0;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            List<AppInfo> tmp = getGridDataList(i + 1);
            if (tmp.size() > 0) {
                for (AppInfo item : tmp) {
                    if (key.equalsIgnoreCase(item.getKey())) {
                        ret++;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public List<GridItemView> getGridViewList() {
        return gridViews;
    }

    public int getGridViewListSize() {
        return gridViews.size();
    }

    public int getMaxGridViewNum() {
        return AppLauncher.getMaxUserId(context);
    }

    /**
     * Returns the lowest group in 1..max whose repository list is empty, or max + 1 when every
     * group has data.
     */
    public int getNextUid() {
        int ret = this.getMaxGridViewNum() + 1;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            List<AppInfo> tmp = getGridDataList(i + 1);
            if (tmp.size() == 0) {
                ret = i + 1;
                break;
            }
        }
        logDebug("getNextUid:" + ret);
        return ret;
    }

    /**
     * If generateViewId returns 0, the fallback is a random value in 20..1019 XORed with 2.
     */
    public int newViewId() {
        int generatedId = View.generateViewId();
        if (generatedId == 0) {
            int result = new Random().nextInt(1000) + 20;
            return result ^ 2;
        }
        return generatedId;
    }

    /**
     * Returns null instead of throwing when pos is outside the list.
     */
    public GridItemView getGridView(int pos) {
        GridItemView ret = null;
        try {
            ret = gridViews.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the lowest group in 1..max that has no item with exactly this key, or max + 1 when
     * all of them have one. The match here is case-sensitive, unlike countSameItems, and an empty
     * group counts as available.
     */
    public int findAvailableUid(String key) {
        int ret = this.getMaxGridViewNum() + 1;
        for (int i = 1; i < getMaxGridViewNum() + 1; i++) {
            boolean available = true;
            List<AppInfo> tmp = getGridDataList(i);
            for (AppInfo item : tmp) {
                if (key.equals(item.getKey())) {
                    available = false;
                    break;
                }
            }
            if (available) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public void initGridViews() {
        try {
            int n = getMaxGridViewNum();
            logDebug("initView....." + n);
            for (int i = 0; i < n; i++) {
                List<AppInfo> gridList = getGridDataList(i + 1);
                if (!gridList.isEmpty()) {
                    // The row is created before its list is set. removeGridViewIfEmpty then either
                    // refreshes it or takes it out again when the grid reports a count of 0.
                    GridItemView gv = createGridView(i + 1);
                    gv.setList(gridList);
                    this.removeGridViewIfEmpty(gv);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * Returns how many rows were removed. Each removal shifts later entries down by one, so i -
     * removedCount always points at the next unvisited row. For example, with three rows where row
     * 0 is removed, the second pass reads index 0. With needRefresh, each row reloads its group's
     * data and is dropped if the data is empty. Without it, empty rows are dropped and the others
     * refreshed. Any exception returns 0.
     */
    public int updateGridViews(boolean needRefresh) {
        try {
            removedCount = 0;
            int size = this.gridViews.size();
            for (int i = 0; i < size; i++) {
                if (needRefresh) {
                    RecyclerView myGridView = this.gridViews.get(i - removedCount);
                    int group = Integer.parseInt(myGridView.getTag().toString());
                    List<AppInfo> gridList = getGridDataList(group);
                    refreshGridView(gridList, i - removedCount);

                } else {
                    removeGridViewAt(i - removedCount);
                }
            }
            return removedCount;
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
        return 0;
    }

    public boolean removeGridViewAt(int index) {
        GridItemView grid = gridViews.get(index);
        // An empty grid whose row is still attached is removed from both the layout and the list.
        // A grid with items is refreshed instead. An empty grid with no parent is left in place
        // and false is returned.
        if (grid != null && grid.getCount() == 0) {
            View parent = (View) grid.getParent();
            if (parent == null) {
                return false;
            }
            this.removeView(parent);
            gridViews.remove(index);
            removedCount++;
            requestLayout();
            invalidate();
            return true;
        } else {
            gridViews.get(index).refresh();
        }
        return false;
    }

    /**
     * Returns true only when the row was removed. A non-empty list replaces the grid's data and
     * refreshes it, returning false. A null or empty list removes the row, as long as the grid
     * still has a parent.
     */
    public boolean refreshGridView(List<AppInfo> list, int index) {
        if (index > gridViews.size() - 1) {
            return false;
        }
        GridItemView grid = gridViews.get(index);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("refreshData  myGridView ").append(index).append(" : ").append(grid);
        if (grid == null) {
            return false;
        }
        if (list != null && list.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("refreshData  list").append(index).append(" : ").append(list).append("    ").append(list.size());
            grid.setList(list);
            grid.refresh();
        } else {
            View parent = (View) grid.getParent();
            stringBuilder = new StringBuilder();
            stringBuilder.append("refreshData  parent ").append(index).append(" : ").append(parent);
            if (parent == null) {
                return false;
            }
            this.removeView(parent);
            gridViews.remove(index);
            removedCount++;
            requestLayout();
            invalidate();
            return true;
        }
        return false;
    }

    public boolean removeGridViewIfEmpty(GridItemView item) {
        if (item == null || item.getCount() != 0) {
            item.refresh();
        } else {
            View parent = (View) item.getParent();
            if (parent == null) {
                return false;
            }
            this.removeView(parent);
            requestLayout();
            invalidate();
            // The method returns right after removing from the list, so the iteration never
            // continues over the changed list.
            for (RecyclerView cur : gridViews) {
                if (item.equals(cur)) {
                    gridViews.remove(cur);
                    removedCount++;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets callers clear the flag that onLayoutChange sets when the content grows past the screen
     * height.
     */
    public void setNeedScrollToAddPosition(boolean needScroll) {
        needScrollToAdd = needScroll;
    }
}
