/*
 * Lists the apps of every user id and lets the user lock or unlock each one, showing locked apps
 * first under a header with their count and the rest under a second header. loadApps runs on an
 * I/O thread: it gathers apps per user, reads locked keys from the lock_app preferences, moves
 * locked apps to the front and posts the result to the main thread. There appInfos is updated in
 * place and the adapter refreshed. The loading flag allows one load at a time, and refresh runs on
 * create, on resume and after each toggle.
 */
package com.app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.core.PlatformSdk;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.app.main.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class LockAppActivity extends BaseActivity {

    private Context context;
    private SharedPreferences prefs;
    /**
     * Locked keys from the last completed load; clicks and rows test against it, so it lags a
     * toggle until the reload lands.
     */
    private List<String> lockedKeys;
    /**
     * Number of listed apps that are locked, which is also the index of the first unlocked row.
     */
    private int lockedCount;
    private ListView appListView;
    private AppAdapter adapter;
    private List<AppInfo> appInfos;
    private LinearLayout loadingLayout;

    ViewHolder holder;
    /**
     * Set while a background load is pending and cleared only on the main thread when its results
     * are applied.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(AppResources.LayoutIds.tools_lock_app);
        this.context = this;
        prefs = getSharedPreferences("lock_app", MODE_PRIVATE);
        lockedKeys = new ArrayList<>();

        appListView = (ListView) findViewById(AppResources.ViewIds.app_listview_app);
        loadingLayout = (LinearLayout) findViewById(AppResources.ViewIds.ll_loading_all);
        appInfos = new ArrayList<>();
        refresh();
        bindItemClick();

        ((TextView) findViewById(AppResources.ViewIds.tv_title)).setText(AppResources.StringIds.lockapp_title);
        findViewById(AppResources.ViewIds.iv_back).setOnClickListener((v) -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }


    private void bindItemClick() {
        appListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        holder = (ViewHolder) view.getTag();
        if (appInfos.size() > 0) {
            AppInfo appInfo = appInfos.get(position);

            String appKey = AppLockManager.getInstance().buildKey(appInfo);
            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            // lockedKeys holds package_uid strings from preferences, so this test finds the app
            // only when buildKey yields that same form.
            boolean locked = lockedKeys.contains(appKey);
            if (locked) {
                // The button changes at once; reordering the rows waits for the refresh below.
                holder.lockButton.setBackgroundResource(AppResources.DrawableIds.lockapp_off);
                AppLockManager.getInstance().unlock(context, appInfo);
            } else {
                holder.lockButton.setBackgroundResource(AppResources.DrawableIds.lockapp_on);
                AppLockManager.getInstance().lock(context, appInfo);
            }

            refresh();
            // Logs the toggle with a second key of 2 for an unlock and 1 for a lock.
            EventTracker.create().reset().priKey1(123000).priKey2(locked ? 2 : 1).intKey0().build(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so work posted here may
     * touch views and the adapter's list.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loading = false;

                if (adapter == null) {
                    adapter = new AppAdapter();
                    appListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already started a load, so on first launch this call finds loading set and
        // only shows the spinner.
        refresh();
    }

    private void refresh() {
        loadingLayout.setVisibility(View.VISIBLE);
        // A call during a running load only shows the spinner; no second load is queued.
        if (loading) {
            return;
        }

        loading = true;
        ThreadPoolManager.executeIo(() -> loadApps());
    }


    private void loadApps() {
        // Runs on an I/O thread; apps are gathered for every user id from 0 to maxUserId
        // inclusive.
        int maxUserId = PlatformSdk.getMaxUserId(context);

        List<AppInfo> newAppList = new ArrayList<>();
        for (int i = 0; i < maxUserId + 1; i++) {
            ArrayList<AppInfo> allList = InitialData.getInstanceForActivity(this).getMergedAppList(-1, i);
            if (allList.size() != 0) {
                newAppList.addAll(allList);
            }
        }

        String lockAppKeys = prefs.getString("lock_app_package", "");
        String[] keys = lockAppKeys.split(",");
        List<String> newLockedKeys = new ArrayList<>();
        int newLockedCount = 0;
        if (keys.length > 0) {
            newLockedKeys.clear();
            // Parsing stops at the first empty entry: an empty preference yields no keys, and a,,b
            // yields only a.
            for (int i = 0; i < keys.length && keys[i].length() > 0; i++) {
                newLockedKeys.add(keys[i]);
            }
        } else {
            newLockedKeys.clear();
        }

        //已锁定的应用移到列表前面
        for (int j = 0; j < newAppList.size(); j++) {
            // Removing a locked app and reinserting it at index 0 shifts earlier rows right by
            // one, so index j then holds an app already checked. Locked apps end up in reverse
            // order: A, L1, B, L2 becomes L2, L1, A, B with a count of 2.
            AppInfo info = newAppList.get(j);
            int index = info.getUid();
            String key = info.getAppPackageName() + "_" + index;
            if (newLockedKeys.contains(key)) {
                // Counts only locked apps that are listed, so keys for absent apps do not shift
                // the headers.
                newLockedCount++;
                newAppList.remove(info);
                newAppList.add(0, info);
            }
        }
        final int lockedRows = newLockedCount;
        // Applied on the main thread so appInfos, which the adapter reads, changes only there.
        refreshHandler.post(() -> {
            lockedKeys = newLockedKeys;
            lockedCount = lockedRows;
            int oldSize = appInfos.size();
            int newSize = newAppList.size();
            int max = Math.max(oldSize, newSize);

            // Merges in place: existing slots are overwritten, extra rows appended and surplus
            // rows dropped from the end. With 5 old rows and 3 new ones, slots 0 to 2 are replaced
            // and the passes at 3 and 4 each remove the last element, leaving 3.
            for (int i = 0; i < max; i++) {
                AppInfo appInfo = null;
                if (i < newSize) {                //新数据列表有
                    appInfo = newAppList.get(i);
                } else if (appInfos.size() > newSize) { //老数据列表有
                    appInfos.remove(appInfos.size() - 1);
                    continue;
                }

                if (appInfo != null) {
                    if (i < oldSize) {  //老数据列表有
                        appInfos.set(i, appInfo);
                    } else {
                        appInfos.add(appInfo);
                    }
                }
            }
            // Called directly because this runnable already runs on the handler's thread; it
            // clears loading and refreshes the list.
            refreshHandler.handleMessage(Message.obtain(refreshHandler, 0));
        });
    }

    private class AppAdapter extends BaseAdapter {
        View itemView;
        ViewHolder holder;

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder from the tag; new rows are inflated and
            // their child views looked up once.
            if (convertView != null) {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            } else {
                itemView = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.listview_lockapp);
                holder = new ViewHolder();
                holder.rootView = itemView.findViewById(AppResources.ViewIds.lock_game_item_root);
                holder.rootView.setBackgroundResource(AppResources.DrawableIds.app_list_item_selector_origin);
                holder.itemLayout = itemView.findViewById(AppResources.ViewIds.lock_rl_list_item);
                holder.nameText = (TextView) itemView.findViewById(AppResources.ViewIds.tv_app_name);
                holder.iconView = (ImageView) itemView.findViewById(AppResources.ViewIds.iv_app_icon);
                holder.lockButton = (Button) itemView.findViewById(AppResources.ViewIds.but_lockapp);
                holder.headerLayout = itemView.findViewById(AppResources.ViewIds.lock_game_item_header_layout);
                holder.headerText = (TextView) itemView.findViewById(AppResources.ViewIds.lock_game_item_header);
                itemView.setTag(holder);
            }

            AppInfo appInfo = appInfos.get(position);

            AppIconUtil.showAppIcon(context, appInfo, holder.iconView);
            // A uid of 0 shows the bare name; any other uid appends uid + 1, so uid 2 shows the
            // name followed by 3.
            String appName = appInfo.getUid() == 0 ? "" : "" + (appInfo.getUid() + 1);
            holder.nameText.setText(appInfo.getAppName() + appName);

            String key = AppLockManager.getInstance().buildKey(appInfo);
            // The headers assume locked rows fill positions 0 to lockedCount - 1.
            if (lockedKeys.size() > 0 && lockedKeys.contains(key)) {
                holder.lockButton.setBackgroundResource(AppResources.DrawableIds.lockapp_on);
                //上锁:
                if (position == 0) {
                    // With 3 of 10 rows locked, row 0 shows the locked header with 3 and row 3 the
                    // unlocked header with 7; with none locked, row 0 gets the unlocked header.
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.headerText.setText(getResources().getString(AppResources.StringIds.lockapp_lock) + "(" + lockedCount + ")");
                } else {
                    // Hidden explicitly because a recycled row may still show a header from its
                    // previous position.
                    holder.headerLayout.setVisibility(View.GONE);
                }
            } else {
                holder.lockButton.setBackgroundResource(AppResources.DrawableIds.lockapp_off);
                // The first unlocked row sits at index lockedCount. Its header counts all
                // rows minus the locked ones.
                if (position == lockedCount) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.headerText.setText(getResources().getString(AppResources.StringIds.lockapp_unlock) + "(" + (appInfos.size() - lockedCount) + ")");
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }

            return itemView;
        }
    }


    /**
     * Holds a row's child views so recycled rows skip the lookups; it is stored as the row's tag
     * and read back by getView and onItemClick.
     */
    static class ViewHolder {
        View rootView;
        View itemLayout;
        TextView nameText;
        ImageView iconView;
        Button lockButton;
        View headerLayout;
        TextView headerText;
    }
}
