/*
 * Shows a bottom popup grid of share targets gathered for every user id reported by
 * BroadcastHelper, then forwards the incoming share intent to the chosen activity. onCreate builds
 * one ResolveInfo list per user from two queries, keeps only packages found in the app list, and
 * hands the lists to ShareAdapter. A delayed handler message then builds and shows the popup. A
 * tap on an item or a dialog choice calls launchItem and finishes. A touch reaching the activity
 * animates the popup away, and its dismissal finishes the activity.
 */
package com.galtenor.kxqp.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.main.AppInfo;
import com.app.main.BroadcastHelper;
import com.app.main.ToastUtils;
import com.app.main.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own view-click, dialog-click and dialog-cancel listener, and each of these
 * paths ends in finish().
 */
public class ShareCenterActivity extends BaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    private static final String TAG = "ShareCenterActivity";
    private PopupWindow popupWindow;
    private ShareAdapter adapter;
    private View contentView;
    private Context context;
    /**
     * Replaced in onCreate by the ids from BroadcastHelper; one pair of queries runs per id, in
     * this list's order.
     */
    List<Integer> userIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.LayoutIds.share_center_main);
        Intent intent = getIntent();
        // Main query: the same action and MIME type as the incoming share. Only the action and
        // type are carried over; the full original intent is kept by the adapter as baseIntent.
        Intent queryIntent = new Intent(intent.getAction());
        queryIntent.setType(intent.getType());

        // Second query: the same action with any MIME type, limited to one fixed package, so that
        // package's activities are found even if they do not declare the incoming type.
        Intent fileQueryIntent = new Intent(intent.getAction());
        fileQueryIntent.setType("*/*");
        fileQueryIntent.setPackage("com.tencent.mm");
        // A failure here is only printed, and the queries below still run.
        try {
            // init the VM only if it has not been loaded yet
            if (!VmHelper.isPtLoaded()) {
                     VmHelper.vmInit(context);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userIds = BroadcastHelper.getInstance().getUserIds();
        // One entry per user whose main query returned non-null. Users with a null result add
        // nothing, so an index into this list need not equal the index into userIds.
        List<List<ResolveInfo>> list = new ArrayList<List<ResolveInfo>>();
        ArrayList<AppInfo> appListInfos = InitialData.getInstanceForActivity(this).getAppList();
        for (int userId : userIds) {

            List<ResolveInfo> apps = BroadcastHelper.getInstance().queryIntentActivities(this, userId, queryIntent);
            List<ResolveInfo> fileApps = BroadcastHelper.getInstance().queryIntentActivities(this, userId, fileQueryIntent);
            if (apps != null) {

                // keep only the apps that are in the app list
                for (Iterator<ResolveInfo> iterator = apps.iterator(); iterator.hasNext(); ) {
                    ResolveInfo next = iterator.next();
                    boolean isFind = false;
                    for (AppInfo appinfo : appListInfos) {
                        if (appinfo == null) {
                            continue;
                        }
                        // Matches resolvePackageName against each non-null AppInfo package name;
                        // the first match ends the scan.
                        if (next.resolvePackageName.equals(appinfo.getAppPackageName())) {
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        iterator.remove();
                    }
                }
                if (fileApps != null) {
                    // The same package filter, applied to the single-package results.
                    for (Iterator<ResolveInfo> iterator = fileApps.iterator(); iterator.hasNext(); ) {
                        ResolveInfo next = iterator.next();
                        boolean isfind = false;
                        for (AppInfo appinfo : appListInfos) {
                            if (appinfo == null) {
                                continue;
                            }
                            if (next.resolvePackageName.equals(appinfo.getAppPackageName())) {
                                isfind = true;
                                break;
                            }
                        }
                        if (!isfind) {
                            iterator.remove();
                        }
                    }
                    // Keying by ComponentName merges components found by both queries. fileApps
                    // entries are put second, so on a clash their ResolveInfo replaces the one
                    // from apps. Entries without activityInfo are dropped.
                    Map<ComponentName, ResolveInfo> tempResults = new HashMap();
                    for (ResolveInfo resolveInfo : apps) {
                        if (resolveInfo.activityInfo!=null) {
                            tempResults.put(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name), resolveInfo);
                        }
                    }
                    for (ResolveInfo resolveInfo : fileApps) {
                        if (resolveInfo.activityInfo!=null) {
                            tempResults.put(new ComponentName(resolveInfo.activityInfo.packageName,
                                                resolveInfo.activityInfo.name), resolveInfo);
                        }
                    }
                    // HashMap order is unspecified, so this user's items need not appear in query
                    // order.
                    List<ResolveInfo> resultOfSameUser = new ArrayList(tempResults.values());
                    list.add(resultOfSameUser);
                } else {
                    // With no second result, the filtered main list is used as is, keeping query
                    // order.
                    list.add(apps);
                }
            }
        }

        // The adapter flattens the per-user lists. If nothing is left, a toast is shown and the
        // activity ends before any popup is scheduled.
        adapter = new ShareAdapter(intent, list);
        if (adapter.getCount() == 0) {
            ToastUtils.showToast(this, AppResources.StringIds.no_share_apps);
            finish();
            return;
        }
        // The popup is deferred by 100 ms through message 1. If showing fails, showPopup sends the
        // same message again.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Only what == 1 is handled, and it always means build and show the popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showPopup();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with ACTION_MASK removes the pointer-index bits before comparing, so only the
        // first down of a gesture starts the exit.
        if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                // The slide-out animation plays first, and the popup is dismissed only when it
                // ends. The dismiss listener then finishes the activity.
                Animation animation = AnimationUtils.loadAnimation(context, AppResources.AnimIds.bottom_ok_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Checked again because the popup may already be gone, or the activity
                        // finishing, by the time the animation ends.
                        if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                contentView.startAnimation(animation);
            }
        }
        // The event still goes to the base class, and the popup state does not change the return
        // value.
        return super.onTouchEvent(event);
    }

    private void showPopup() {
            // Each call inflates a new content view and PopupWindow and overwrites both fields, so
            // a retry after a failed show rebuilds them.
            contentView = ResourceUtil.inflateLayout(this, AppResources.LayoutIds.ly_share_center);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Zero specs mean MeasureSpec.UNSPECIFIED, which gives the view a measured size before the
        // window is placed.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        GridView gridView = (GridView) contentView.findViewById(AppResources.ViewIds.gv_share_center);
        gridView.setAdapter(adapter);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The constructor's focusable flag is overridden here. A non-focusable window is not
        // touch-modal, so touches outside it reach the activity window and its onTouchEvent.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // Every dismissal, whether from the animation or otherwise, finishes the activity.
        popupWindow.setOnDismissListener(() -> onDismiss());
        if (popupWindow != null && !popupWindow.isShowing()) {
            findViewById(AppResources.ViewIds.share_center_root);
            try {
                // Anchored at the bottom of the window holding the top view, with no offset.
                popupWindow.showAtLocation(findViewById(AppResources.ViewIds.share_center_main_top), Gravity.BOTTOM, 0, 0);
                Animation animation = AnimationUtils.loadAnimation(context, AppResources.AnimIds.bottom_ok_in);
                contentView.startAnimation(animation);
            } catch (Exception e) {
                // the window may not be ready yet, retry later
                if (!isFinishing()) {
                    // The retry re-enters showPopup through message 1 after 200 ms. It keeps
                    // retrying while showing fails and the activity is not finishing.
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }
    }

    private void onDismiss() {
        Log.d(TAG, "onDismiss");
        finish();
    }

    @Override
    public void onClick(View v) {
        // A ViewHolder tag supplies the adapter index to launch. Without a tag nothing is
        // launched, but the activity still finishes.
        ViewHolder vh = (ViewHolder) v.getTag();
        if (vh != null) {
            adapter.launchItem(vh.position);
        }
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is used directly as an adapter index.
        adapter.launchItem(which);
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending show message, including any retry, so showPopup cannot run after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * One grid entry: the resolved activity, the index of the per-user list it came from, its
     * label, and an icon that getView loads on first use.
     */
    private final class ShareItem {
        ResolveInfo resolveInfo;
        int position;
        CharSequence label;
        Drawable icon;

        ShareItem(ResolveInfo ri, int pos, CharSequence li) {
            resolveInfo = ri;
            position = pos;
            label = li;
        }
    }

    private final class ShareAdapter extends BaseAdapter {
        private List<ShareItem> items;
        private final Intent baseIntent;

        /**
         * Flattens the lists in order. The outer index i becomes each item's position and is also
         * passed to loadLabel. A null list leaves items null, which getCount and launchItem treat
         * as empty.
         */
        public ShareAdapter(Intent intent, List<List<ResolveInfo>> list) {
            this.baseIntent = intent;
            if (list != null) {

                items = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    List<ResolveInfo> rList = list.get(i);
                    for (ResolveInfo info : rList) {
                        items.add(new ShareItem(info, i, BroadcastHelper.getInstance().loadLabel(i, info)));
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ShareItem.
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // A recycled view is kept only if its holder was built for this same index; otherwise
            // a new view is inflated. For example, a view made for index 3 but offered for index 7
            // is discarded.
            boolean canReuse = true;
            if (convertView != null && convertView.getTag() != null) {
                ViewHolder vh = (ViewHolder) convertView.getTag();
                canReuse = vh.position == index;
            }
            final ViewHolder holder;
            if ((convertView == null) || !canReuse) {
                convertView = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.share_app_item);

                convertView.setBackgroundResource(AppResources.DrawableIds.dr_light_bg);
                holder = new ViewHolder();
                holder.root = (LinearLayout) convertView.findViewById(AppResources.ViewIds.share_root);
                holder.frontView = (ImageView) convertView.findViewById(AppResources.ViewIds.share_item_front);
                holder.frontView.setImageResource(AppResources.DrawableIds.front);
                holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIds.share_item_app_name);
                holder.icon = (ImageView) convertView.findViewById(AppResources.ViewIds.share_item_app_icon);
                holder.deleteMark = (ImageView) convertView.findViewById(AppResources.ViewIds.share_delete_markView);
                holder.shortcutMark = (ImageView) convertView.findViewById(AppResources.ViewIds.share_shortcut_markView);
                holder.notInstalledMark = (ImageView) convertView.findViewById(AppResources.ViewIds.share_app_not_install);
                holder.newMark = (ImageView) convertView.findViewById(AppResources.ViewIds.share_app_new_icon);
                // Recorded so that reuse checks and the activity's onClick know which item this
                // view shows.
                holder.position = index;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout item = holder.root;
            holder.frontView.setVisibility(View.VISIBLE);
            ImageView appIcon = holder.icon;
            ImageView deleteMark = holder.deleteMark;
            ImageView shortcutMark = holder.shortcutMark;

            item.setClickable(true);
            item.setLongClickable(true);

            ShareItem shareItem = items.get(index);
            // The icon is loaded once per ShareItem and cached on it, so later binds skip the
            // load.
            if (shareItem.icon == null) {
                shareItem.icon = BroadcastHelper.getInstance().loadIcon(shareItem.position, shareItem.resolveInfo);
            }
            // The rounded bitmap becomes the icon view's background. iconView below is the same
            // view as appIcon, so the selector image set next is later replaced by the raw icon,
            // drawn over this background.
            Bitmap tmpBmp = VmHelper.drawableToRoundIcon(shareItem.icon);
            BitmapDrawable backgroundDrawable = new BitmapDrawable(tmpBmp);
            // setBackground exists from API 16; older releases use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                appIcon.setBackground(backgroundDrawable);
            } else {
                appIcon.setBackgroundDrawable(backgroundDrawable);
            }

            appIcon.setImageResource(AppResources.DrawableIds.app_category_item_selector);
            deleteMark.setImageResource(AppResources.DrawableIds.app_operate_selector);
            shortcutMark.setImageResource(AppResources.DrawableIds.app_operate_selector);


            shortcutMark.setOnClickListener((v) -> onMarkClick(v));

            TextView nameView = (TextView) convertView.findViewById(AppResources.ViewIds.share_item_app_name);
            ImageView iconView = (ImageView) convertView.findViewById(AppResources.ViewIds.share_item_app_icon);

            View root = convertView.findViewById(AppResources.ViewIds.share_root);
            root.setClickable(true);
            root.setLongClickable(false);
            // Clicks on the item root go to the activity's onClick, which reads the ViewHolder tag
            // to find the index.
            root.setOnClickListener(ShareCenterActivity.this);
            nameView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            nameView.setTextColor(context.getResources().getColor(AppResources.ColorIds.app_text_color));
            nameView.setText(shareItem.label);

            if (shareItem.icon == null) {
                shareItem.icon = BroadcastHelper.getInstance().loadIcon(shareItem.position, shareItem.resolveInfo);
            }
            iconView.setImageDrawable(shareItem.icon);


            return convertView;
        }

        private void onMarkClick(View v) {

        }

        /**
         * Copying baseIntent keeps the original share's action, type, data and extras, and only
         * the component is set to the chosen activity.
         */
        public void launchItem(int index) {
            if (items == null) {
                return;
            }
            ShareItem item = items.get(index);
            Intent intent = new Intent(baseIntent);
            ActivityInfo aInfo = item.resolveInfo.activityInfo;

            intent.setComponent(new ComponentName(
                    aInfo.applicationInfo.packageName, aInfo.name));
            // FORWARD_RESULT passes a result from the target back to this activity's caller.
            // PREVIOUS_IS_TOP treats this activity as finishing when the new one starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            // The start is handed to ThreadPoolManager to run after VM init. Callers finish the
            // activity right after this returns, possibly before the start runs.
            ThreadPoolManager.executeAfterVmInit(() -> startItem(item, intent));
        }

        private static void startItem(ShareItem item, Intent intent) {
            // position is the per-user list index set in the adapter constructor.
            BroadcastHelper.getInstance().startActivity(item.position, intent);
        }

    }

    /**
     * Caches the item's child views; position is the adapter index the view was built for.
     */
    private class ViewHolder {
        LinearLayout root;
        ImageView frontView;
        ImageView icon;
        TextView nameView;
        int position;
        ImageView deleteMark;
        ImageView shortcutMark;
        ImageView notInstalledMark;
        ImageView newMark;
    }
}
