/*
 * Lists the apps added for every user id as rows with a switch, and lets the user change a per-app
 * flag held by AppFlagUtil. onCreate binds the views before loadNotifyApps gathers the apps,
 * because the adapter and the empty-state layout need those views. The adapter reads each app's
 * flag once when it is built, and it puts flag-enabled apps first. Later taps update the flag, the
 * switch and the adapter's map together without rebuilding the list. A tap on a checked switch
 * goes through a confirmation dialog, while a tap on an unchecked one acts at once.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.VmLoader;
import com.app.main.AppInfo;
import com.app.main.NoticeDialogUtil;
import com.app.main.res.AppResources;
import com.galtenor.kxqp.model.AppBean;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.AppFlagUtil;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationCenterActivity extends BaseFragmentActivity {

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private Context context;

    private ListView appListView;
    private LinearLayout noAppLayout;

    private LinearLayout loadingLayout;

    private AppNoticeAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;

        setContentView(AppResources.LayoutIds.activity_notice_center);

        initViews();
        loadNotifyApps();

    }

    /**
     * Looks up the title, the back button, the list and the empty-state layout, which
     * loadNotifyApps uses right after. The loading layout is hidden here and is not shown again
     * anywhere in this class.
     */
    private void initViews() {
        TextView title = findViewById(AppResources.ViewIds.tv_title);
        title.setText(AppResources.StringIds.notification_center_title);

        findViewById(AppResources.ViewIds.iv_back).setOnClickListener(this::onBackClicked);

        noAppLayout = findViewById(AppResources.ViewIds.add_no_app_layout);
        appListView = findViewById(AppResources.ViewIds.app_listview_app);

        loadingLayout = findViewById(AppResources.ViewIds.ll_loading_all);
        loadingLayout.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The VM is initialised first when it is not loaded, so it is ready before the app lists are
     * read below.
     */
    private void loadNotifyApps() {
        if (!VmLoader.isPtLoaded()) {
            VmLoader.vmInit(context);
        }
        int maxUserId = PlatformSdk.getMaxUserId(context);

        //获取所有的已添加的应用列表
        List<AppInfo> allApps = new ArrayList<>();
        // User ids run from 0 up to and including maxUserId, so a max of 2 reads users 0, 1 and 2
        // in turn. Their lists are appended in that order, and empty lists add nothing.
        for (int i = 0; i < maxUserId + 1; i++) {
            ArrayList<AppInfo> apps = InitialData
                    .getInstanceForActivity(this).getMergedAppList(-1, i);
            if (!apps.isEmpty()) {
                allApps.addAll(apps);
            }
        }
        adapter = new AppNoticeAdapter(allApps);

        appListView.setAdapter(adapter);

        // Exactly one of the list and the empty layout is visible, chosen by the adapter's count
        // after it has been filled.
        if (adapter.getCount() == 0) {
            appListView.setVisibility(View.GONE);
            noAppLayout.setVisibility(View.VISIBLE);
        } else {
            appListView.setVisibility(View.VISIBLE);
            noAppLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listener runs only when the right button is pressed, after the dialog is closed; the
     * left button just closes it. Touching outside does not dismiss the dialog, but back can still
     * cancel it because it is cancelable. A null dialog means nothing is shown and the listener
     * never runs.
     */
    private void showConfirmDialog(OnSureListener listener) {
        String contentText = ResourceUtil
                .getString(context, AppResources.StringIds.notification_center_content);
        String cancelText = ResourceUtil.getString(context, AppResources.StringIds.dialog_cancel);
        String sureText = ResourceUtil.getString(context, AppResources.StringIds.pop_dialog_sure);
        Dialog noticeDialog = NoticeDialogUtil.createNoticeDialog(context, contentText,
                false, cancelText, sureText, new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        DialogUtils.dismissDialog2(dialog);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogUtils.dismissDialog2(dialog);
                        if (listener != null) {
                            listener.onSure();
                        }
                    }
                });
        if (noticeDialog != null) {
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setCancelable(true);
            DialogUtils.showDialog2(noticeDialog);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the rows in a fixed order and a switch state per app keyed by AppBean (uid and package
     * name). getView reads that state, and the click handlers write it.
     */
    private class AppNoticeAdapter extends BaseAdapter {

        private final List<AppInfo> items;

        private final HashMap<AppBean, Boolean> checkedMap;

        /**
         * Sorts in one pass: apps whose flag is enabled go to openedList with state false, and the
         * others go to closeList with state true. items is then filled opened first, so A
         * (enabled), B (not enabled), C (enabled) gives the order A, C, B with states false, true,
         * false. allAppMap maps each bean back to its AppInfo so the order can be rebuilt.
         */
        public AppNoticeAdapter(List<AppInfo> apps) {
            this.items = new ArrayList<>(apps.size());
            checkedMap = new HashMap<>(apps.size());
            HashMap<AppBean, AppInfo> allAppMap = new HashMap<>();
            List<AppBean> openedList = new ArrayList<>();
            List<AppBean> closeList = new ArrayList<>();

            for (AppInfo app : apps) {
                AppBean bean = new AppBean(app.getUid(), app.getAppPackageName());
                if (AppFlagUtil.isFlagEnabled(bean.getUid(), bean.getPackageName())) {
                    openedList.add(bean);
                    checkedMap.put(bean, false);
                } else {
                    closeList.add(bean);
                    checkedMap.put(bean, true);
                }
                allAppMap.put(bean, app);
            }

            for (AppBean bean : openedList) {
                items.add(allAppMap.get(bean));
            }

            for (AppBean bean : closeList) {
                items.add(allAppMap.get(bean));
            }

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a row only when its tag is a ViewHolder. Otherwise it inflates a new row,
            // looks up every child once and stores the holder in the tag.
            ViewHolder holder;
            if (convertView != null && convertView.getTag() != null
                    && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        AppResources.LayoutIds.listview_no_notice_app, null);
                holder.rootView = convertView.findViewById(AppResources.ViewIds.lock_game_item_root);
                holder.rootView.setBackgroundResource(AppResources.DrawableIds.first_recomm_item_bg);
                holder.itemLayout = convertView.findViewById(AppResources.ViewIds.lock_rl_list_item);
                holder.appNameText = convertView.findViewById(AppResources.ViewIds.tv_app_name);
                holder.iconView = convertView.findViewById(AppResources.ViewIds.iv_app_icon);
                holder.switchButton = convertView.findViewById(AppResources.ViewIds.switch_btn);
                holder.headerLayout = convertView
                        .findViewById(AppResources.ViewIds.lock_game_item_header_layout);
                holder.headerText = convertView.findViewById(AppResources.ViewIds.lock_game_item_header);
                holder.headerDividerUp = convertView
                        .findViewById(AppResources.ViewIds.lock_list_header_divider_up);
                holder.divider = convertView.findViewById(AppResources.ViewIds.list_divider);
                convertView.setTag(holder);
            }
            AppInfo appInfo = (AppInfo) getItem(position);
            AppBean appBean = new AppBean(appInfo.getUid(), appInfo.getAppPackageName());
            AppIconUtil.showAppIcon(context, appInfo, holder.iconView);

            // Uid 0 gets no suffix, and any other uid shows uid + 1, so uid 1 reads as "Name 2".
            // With no suffix the format still leaves a trailing space after the name.
            String multiUser = "";

            if (appInfo.getUid() != 0) {
                multiUser = multiUser + (appInfo.getUid() + 1);

            }
            String appName = String.format("%s %s", appInfo.getAppName(), multiUser);
            holder.appNameText.setText(appName);

            // A bean missing from the map is shown as checked, the same state the constructor
            // gives to apps whose flag is not enabled.
            Boolean state = checkedMap.get(appBean);
            boolean checked = state != null ? state : true;
            holder.switchButton.setChecked(checked);

            // The switch takes no input of its own and only mirrors checkedMap; the tap target is
            // the row's item layout.
            holder.switchButton.setClickable(false);
            holder.switchButton.setEnabled(false);

            // The listener is set again on every bind, because a recycled row's holder may now
            // stand for a different app.
            holder.itemLayout.setOnClickListener(v -> onSwitchClicked(holder, appBean, v));

            return convertView;
        }

        /**
         * Acts on the switch's current state. When checked, it asks for confirmation and only then
         * runs disableNotify. When unchecked, it calls enableFlag and marks both the row and the
         * map checked straight away.
         */
        private void onSwitchClicked(ViewHolder holder, AppBean appBean, View v) {
            Switch btn = holder.switchButton;
            if (btn.isChecked()) {
                showConfirmDialog(() -> disableNotify(appBean, holder));
            } else {
                AppFlagUtil.enableFlag(appBean.getUid(), appBean.getPackageName());
                holder.switchButton.setChecked(true);
                checkedMap.put(appBean, true);
            }
        }

        /**
         * Runs only from the dialog's confirm button. It updates the flag, the visible switch and
         * checkedMap together, so a later rebind of this row shows the same state.
         */
        private void disableNotify(AppBean appBean, ViewHolder holder) {
            AppFlagUtil.disableFlag(appBean.getUid(), appBean.getPackageName());
            holder.switchButton.setChecked(false);
            checkedMap.put(appBean, false);
        }

        class ViewHolder {
            View rootView;
            View itemLayout;
            TextView appNameText;
            ImageView iconView;
            View headerLayout;
            TextView headerText;
            View headerDividerUp;
            View divider;
            Switch switchButton;
        }

    }

    /**
     * Callback that showConfirmDialog runs after the confirm button is pressed.
     */
    interface OnSureListener {
        void onSure();
    }

}
