/*
 * Decides, before a package is launched, whether to show a dialog asking the user to switch on
 * notification-related permissions, and builds that dialog. checkToShowDialog works through stored
 * skip flags, then a cached bit record in the "switch_permission" preferences, then live checker
 * results. Only when all of these fail does it start AdaptationActivity with a DialogParams, and
 * showDialogFromParams then builds the dialog from those params. The dialog lists each recordable
 * policy and lets the user open settings or toggle a manual choice. On dismissal the row states
 * are written back to the same record bits, and a static resume callback lets runResumeCallback
 * refresh the open dialog's rows.
 */
package com.galtenor.kxqp.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.callback.CancelCallback;
import com.ads.callback.ContinueCallback;
import com.app.main.prefs.SharedPrefs;
import com.galtenor.resources.Resources2;
import com.galtenor.kxqp.phone.additional.PermissionImplE;
import com.galtenor.kxqp.phone.extra.PermissionImplC;
import com.galtenor.kxqp.phone.general.PermissionImplA;
import com.galtenor.kxqp.phone.permission.PermissionChecker;
import com.galtenor.kxqp.phone.permission.PermissionPolicy;
import com.galtenor.kxqp.phone.supplement.PermissionImplB;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.StatisticFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdaptationUtil {

    private static final String TAG = "AdaptationUtil";
    private static final String NAME_SWITCH_PERMISSION = "switch_permission";
    private static final String KEY_RECORD_STATUS = "record_status";
    private static final String KEY_RECORD_STATUS_LAST_RECORD_TIME = "record_status_last_record_time";
    /**
     * Suffixed with the package name, so the never-remind choice is kept per package.
     */
    private static final String KEY_NO_LONGER_REMIND = "no_longer_remind_";
    /**
     * Suffixed with a policy priority, e.g. user_granted_4 for the lock-screen bit; the dialog's
     * toggle writes STATUS_USER_OPEN there and removes the key when toggled back.
     */
    private static final String KEY_USER_GRANTED_PREFIX = "user_granted_";

    // Permission states reported by a checker or chosen by the user in the dialog
    private static final int STATUS_UNKNOWN = -1;
    private static final int STATUS_ABNORMAL = 0;
    private static final int STATUS_NORMAL = 1;
    /**
     * The two user states are set by the dialog's toggle and by refreshStatuses, and are read back
     * from preferences when a checker reports unknown.
     */
    private static final int STATUS_USER_CLOSE = 3;
    private static final int STATUS_USER_OPEN = 4;

    // Permission type bits, also used as flags of the recorded status
    private static final int TYPE_NOTIFICATION = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_LOCKSCREEN = 4;
    /**
     * Each type is a distinct bit, so several can be combined in the recorded int; all four set
     * gives 15.
     */
    private static final int TYPE_BACKGROUND_POPUPS = 8;

    /**
     * Searched in insertion order by findRule; the catch-all entry is what lets an unlisted
     * package still get a rule.
     */
    private final static List<PermissionRule> packageRules = new ArrayList<>();

    static {
        PermissionImplA implA = new PermissionImplA();
        PermissionImplC implC = new PermissionImplC();
        PermissionImplE implE = new PermissionImplE();
        PermissionImplB implB = new PermissionImplB();
        // The policy order here is both the order of checks in isRulePermitted, which stops at the
        // first failure, and the order of rows in the dialog.
        packageRules.add(new PermissionRule("com.whatsapp", Arrays.asList(implA, implC, implE, implB)));
        packageRules.add(new PermissionRule("com.all.package", Collections.singletonList(implA)));
    }

    @Nullable
    private static PermissionRule findRule(@NonNull String pkg) {
        // An exact package match wins; otherwise the catch-all entry is used, so null comes back
        // only if that entry is absent.
        PermissionRule matchPkgRule = ListUtil.findFirst(packageRules, target -> pkg.equals(target.getPackageName()));
        if (matchPkgRule == null) {
            matchPkgRule = ListUtil.findFirst(packageRules, target -> "com.all.package".equals(target.getPackageName()));
        }
        return matchPkgRule;
    }

    /**
     * A null rule counts as permitted. Policies without a checker are skipped. Any abnormal status
     * fails at once. An unknown status fails only when no recorded grant exists and the stored
     * user choice for that priority is not STATUS_USER_OPEN.
     */
    private static boolean isRulePermitted(Context context, @Nullable PermissionRule matchPkgRule, boolean hasGrantedRecord) {
        boolean ralGranted = true;
        if (matchPkgRule != null) {
            for (PermissionPolicy item : matchPkgRule.getPermissions()) {
                PermissionChecker checker = item.getChecker();
                if (checker != null) {
                    int status = checker.getStatus(context);
                    if (status == STATUS_ABNORMAL) {
                        ralGranted = false;
                        break;
                    } else if (status == STATUS_UNKNOWN && !hasGrantedRecord) {
                        // The stored manual choice is looked up by priority, which is the same
                        // value the dialog's toggle writes under as permissionType. With a full
                        // record present, only an explicit abnormal status can fail here.
                        if (SharedPrefs.getInt(context, NAME_SWITCH_PERMISSION, KEY_USER_GRANTED_PREFIX + item.getPriority(), STATUS_UNKNOWN) != STATUS_USER_OPEN) {
                            ralGranted = false;
                            break;
                        }
                    }
                }
            }
        }
        return ralGranted;
    }

    private static boolean isRecordGranted(Context context, @NonNull PermissionRule matchPkgRule) {
        // The record is a bit set of priorities: record 5 with recordable priorities 1 and 4
        // passes, but a recordable priority 2 fails because 5 & 2 is 0. A rule with no recordable
        // policies yields true.
        int record = SharedPrefs.getInt(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS, 0);
        for (PermissionPolicy item : matchPkgRule.getPermissions()) {
            if (item.isRecordable()) {
                int priority = item.getPriority();
                if ((record & priority) != priority) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only adds bits and never clears them. It also refreshes the timestamp that
     * isRecentlyRecorded compares against.
     */
    private static void saveRecordGrant(Context context, @NonNull PermissionRule matchPkgRule) {
        int record = SharedPrefs.getInt(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS, 0);
        for (PermissionPolicy item : matchPkgRule.getPermissions()) {
            if (item.isRecordable()) {
                record |= item.getPriority();
            }
        }
        SharedPrefs.putInt2(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS, record);
        SharedPrefs.putLong2(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS_LAST_RECORD_TIME, System.currentTimeMillis());
    }

    /**
     * Unlike saveRecordGrant, this also clears bits: a row that is neither normal nor user-open
     * removes its type, so record 7 with an abnormal banner row becomes 7 & ~2 = 5. Bits of types
     * not in the list are left as they were.
     */
    private static void saveSwitchStates(Context context, @NonNull List<PermissionItem> matchPkgPermissions) {
        int record = SharedPrefs.getInt(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS, 0);
        for (PermissionItem item : matchPkgPermissions) {
            if (item.status == STATUS_NORMAL || item.status == STATUS_USER_OPEN) {
                record |= item.permissionType;
            } else {
                record &= ~item.permissionType;
            }
        }
        SharedPrefs.putInt2(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS, record);
        SharedPrefs.putLong2(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS_LAST_RECORD_TIME, System.currentTimeMillis());
    }

    private static boolean isRecentlyRecorded(Context context) {
        long current = System.currentTimeMillis();
        long last = SharedPrefs.getLong(context, NAME_SWITCH_PERMISSION, KEY_RECORD_STATUS_LAST_RECORD_TIME, 0L);
        // Three days is 259,200,000 ms. Math.abs means a last-record time later than now also
        // counts as recent while within that span.
        return (Math.abs(current - last)) < TimeUnit.DAYS.toMillis(3);
    }

    /**
     * Each early return continues without a dialog, and the checks run from stored flags to live
     * checker queries. When a dialog is needed, no callback runs here; both callbacks travel in
     * DialogParams, and the dialog calls one of them when it closes.
     */
    public static void checkToShowDialog(Context context, String pkg, @NonNull ContinueCallback callback, @NonNull CancelCallback canceledListener) {
        if (StatisticFlags.isFirstAdd(context)) {
            callback.onContinue();
            return;
        }

        boolean neverMind = SharedPrefs.getBoolean(context, NAME_SWITCH_PERMISSION, KEY_NO_LONGER_REMIND + pkg, false);
        LogUtil.logDebug(TAG, "checkToShowDialog: neverMind = " + neverMind);
        if (neverMind) {
            callback.onContinue();
            return;
        }

        PermissionRule matchPkgRule = findRule(pkg);
        LogUtil.logDebug(TAG, "checkToShowDialog: matchPkgRule = " + matchPkgRule);
        if (matchPkgRule == null) {
            callback.onContinue();
            return;
        }

        boolean recordGranted = isRecordGranted(context, matchPkgRule);
        LogUtil.logDebug(TAG, "checkToShowDialog: recordGranted = " + recordGranted);
        // A full record skips everything only while it is under three days old. An older full
        // record is still passed on, so unknown checker statuses keep counting as granted.
        if (recordGranted && isRecentlyRecorded(context)) {
            callback.onContinue();
            return;
        }

        boolean ralGranted = isRulePermitted(context, matchPkgRule, recordGranted);
        LogUtil.logDebug(TAG, "checkToShowDialog: ralGranted = " + ralGranted);
        if (ralGranted) {
            callback.onContinue();
            // Saving after continuing refreshes the record's timestamp, so a call within the next
            // three days skips the live checks.
            saveRecordGrant(context, matchPkgRule);
            return;
        }

        DialogParams params = new DialogParams(matchPkgRule, pkg, callback, canceledListener);
        Intent intent = AdaptationActivity.createIntent(context, params);
        context.startActivity(intent);
    }

    static void showDialogFromParams(@NonNull Activity context, @NonNull DialogParams params) {
        showPermissionDialog(context, params.rule, params.packageName, params.callback, params.canceledListener);
    }

    static void showPermissionDialog(@NonNull Activity activity, @NonNull PermissionRule matchPkgRule, String pkg,
                                     @NonNull ContinueCallback callback, @NonNull CancelCallback canceledListener) {
        // Every way the dialog closes goes through the dismiss listener, which saves the
        // never-remind flag and the row states and finishes the activity, so the activity lasts
        // only as long as the dialog.
        Dialog dialog = new Dialog(activity, Resources2.StyleIds.pop_custom_dialog_theme);
        View content = ResourceUtil.inflateLayout(activity, Resources2.LayoutIds.dialog_switch_permission);
        dialog.setContentView(content);

        RecyclerView rvSwitchPermission = content.findViewById(Resources2.ViewIds.rv_switch_permission);
        rvSwitchPermission.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(activity, RecyclerView.VERTICAL);
        decoration.setDrawable(ResourceUtil.getDrawable2(activity, Resources2.DrawableIds.bg_switch_permission_recycle_view_divider));
        rvSwitchPermission.addItemDecoration(decoration);

        PermissionAdapter adapter = new PermissionAdapter(activity, buildItems(activity, matchPkgRule));
        // Registered before the dialog shows, so a resume while it is open re-queries statuses;
        // the dismiss listener clears it again.
        setResumeCallback(adapter::refreshStatuses);
        rvSwitchPermission.setAdapter(adapter);

        TextView tvContent = content.findViewById(Resources2.ViewIds.tv_content);
        String appName = AppUtil.getAppLabel(activity, pkg);
        String contentText = activity.getString(Resources2.StringIds.dialog_switch_permission_content, appName);
        tvContent.setText(contentText);

        View llCheckbox = content.findViewById(Resources2.ViewIds.ll_checkbox);
        ImageView ivCheckbox = content.findViewById(Resources2.ViewIds.iv_checkbox);
        // The image view's enabled state serves as the checkbox state; it starts unchecked and
        // each tap on the row flips it.
        ivCheckbox.setEnabled(false);
        llCheckbox.setOnClickListener(v -> ivCheckbox.setEnabled(!ivCheckbox.isEnabled()));

        // A one-element array so the lambdas can change it. The buttons clear it before dismissing
        // so the dismiss listener does not call onCanceled a second time; a dismissal by other
        // means, such as back, leaves it true and counts as a cancel.
        boolean[] needFlag = {true};

        View btnCancel = content.findViewById(Resources2.ViewIds.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            needFlag[0] = false;
            DialogUtils.dismiss(dialog);
            canceledListener.onCanceled();
        });

        View btnStart = content.findViewById(Resources2.ViewIds.btn_start);
        btnStart.setOnClickListener(v -> {
            needFlag[0] = false;
            DialogUtils.dismiss(dialog);
            callback.onContinue();
        });

        dialog.setOnDismissListener(d -> {
            if (needFlag[0]) {
                canceledListener.onCanceled();
            }
            if (ivCheckbox.isEnabled()) {
                SharedPrefs.putBoolean2(activity, NAME_SWITCH_PERMISSION, KEY_NO_LONGER_REMIND + pkg, true);
            }
            // Runs on every dismissal, whichever way the dialog closed, so manual toggles are
            // recorded even when the user cancels.
            saveSwitchStates(activity, adapter.items);
            clearResumeCallback();
            activity.finish();
        });
        DialogUtils.show(dialog);
    }

    /**
     * Static, so only one dialog's adapter is reachable at a time; showing another dialog replaces
     * the earlier callback.
     */
    private static Resumable resumeCallback;

    private static void setResumeCallback(Resumable c) {
        resumeCallback = c;
    }

    private static void clearResumeCallback() {
        resumeCallback = null;
    }

    /**
     * Does nothing when no dialog is open, since the field is null before the first dialog is
     * shown and after each dismissal.
     */
    static void runResumeCallback() {
        Resumable c = resumeCallback;
        if (c != null) {
            c.onResume();
        }
    }

    private interface Resumable {
        void onResume();
    }

    private static List<PermissionItem> buildItems(Context context, @NonNull PermissionRule matchPkgRule) {
        // Only recordable policies become rows, in rule order. A recordable policy whose priority
        // is not one of the four type bits makes PermissionItem throw.
        return ListUtil.mapList(ListUtil.filterList(matchPkgRule.getPermissions(), PermissionPolicy::isRecordable), target -> new PermissionItem(context, target));
    }

    private static class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

        private final List<PermissionItem> items = new ArrayList<>();
        private final Context context;
        private boolean hasPendingChange;

        /**
         * Rows without a checker are dropped, so every kept item has a non-null rule for the
         * settings intent and for refreshStatuses.
         */
        public PermissionAdapter(Context context, List<PermissionItem> items) {
            this.context = context;
            for (PermissionItem item : items) {
                if (item.rule == null) {
                    continue;
                }
                this.items.add(item);
            }
        }


        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(Resources2.LayoutIds.item_switch_permission, parent, false);
            return new PermissionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
            PermissionItem item = getItem(position);
            // The settings shortcut is hidden once the row counts as on, whether the checker
            // reported it or the user chose it.
            holder.settingsButton.setVisibility(item.status == STATUS_NORMAL
                    || item.status == STATUS_USER_OPEN ? View.INVISIBLE : View.VISIBLE);
            holder.settingsButton.setOnClickListener(v -> {
                try {
                    Intent appDetailSettingIntent = item.rule.getSettingsIntent(context);
                    context.startActivity(appDetailSettingIntent);
                    // Set only after startActivity returns, so a launch that throws leaves the row
                    // untouched for refreshStatuses.
                    item.settingsOpened = true;
                    hasPendingChange = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            holder.nameText.setText(item.label);
            if (item.status == STATUS_UNKNOWN) {
                holder.hintText.setText(Resources2.StringIds.dialog_switch_permission_hint_unknown);
                holder.statusIcon.setImageResource(Resources2.DrawableIds.switch_permission_unknown);
            } else if (item.status == STATUS_NORMAL) {
                holder.hintText.setText(Resources2.StringIds.dialog_switch_permission_hint_open);
                holder.statusIcon.setImageResource(Resources2.DrawableIds.switch_permission_open);
            } else if (item.status == STATUS_ABNORMAL) {
                holder.hintText.setText(Resources2.StringIds.dialog_switch_permission_hint_close);
                holder.statusIcon.setImageResource(Resources2.DrawableIds.switch_permission_close);
            } else if (item.status == STATUS_USER_CLOSE || item.status == STATUS_USER_OPEN) {
                holder.hintText.setText(Resources2.StringIds.dialog_switch_permission_hint_user_close);
                holder.statusIcon.setImageResource(item.status == STATUS_USER_OPEN
                        ? Resources2.DrawableIds.switch_permission_open : Resources2.DrawableIds.switch_permission_user_close);
                holder.statusIcon.setOnClickListener(v -> {
                    item.status = item.status == STATUS_USER_OPEN
                            ? STATUS_USER_CLOSE : STATUS_USER_OPEN;
                    holder.statusIcon.setImageResource(item.status == STATUS_USER_OPEN
                            ? Resources2.DrawableIds.switch_permission_open : Resources2.DrawableIds.switch_permission_user_close);
                    if (item.status == STATUS_USER_OPEN) {
                        SharedPrefs.putInt2(context, NAME_SWITCH_PERMISSION, KEY_USER_GRANTED_PREFIX + item.permissionType, STATUS_USER_OPEN);
                    } else {
                        SharedPrefs.remove2(context, NAME_SWITCH_PERMISSION, KEY_USER_GRANTED_PREFIX + item.permissionType);
                    }
                    holder.settingsButton.setVisibility(item.status == STATUS_USER_OPEN
                            ? View.INVISIBLE : View.VISIBLE);
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public PermissionItem getItem(int position) {
            return items.get(position);
        }

        static class PermissionViewHolder extends RecyclerView.ViewHolder {

            ImageView statusIcon;
            TextView nameText;
            TextView hintText;
            View settingsButton;

            public PermissionViewHolder(View itemView) {
                super(itemView);
                statusIcon = itemView.findViewById(Resources2.ViewIds.iv_status);
                nameText = itemView.findViewById(Resources2.ViewIds.tv_permission_name);
                hintText = itemView.findViewById(Resources2.ViewIds.tv_hint);
                settingsButton = itemView.findViewById(Resources2.ViewIds.iv_setting);
            }

        }

        /**
         * Does nothing unless a settings screen was opened since the last refresh. Unknown rows
         * that opened settings become STATUS_USER_CLOSE, which offers the manual toggle, and
         * normal and abnormal rows are re-queried from their checker. User-state rows keep the
         * user's choice, and the list is redrawn only if some status changed.
         */
        public void refreshStatuses() {
            boolean needRefresh = false;
            if (hasPendingChange) {
                hasPendingChange = false;
                for (PermissionItem item : this.items) {
                    if (item.status == STATUS_UNKNOWN) {
                        if (item.settingsOpened) {
                            item.settingsOpened = false;
                            item.status = STATUS_USER_CLOSE;
                            needRefresh = true;
                        }
                    } else if (item.status == STATUS_NORMAL || item.status == STATUS_ABNORMAL) {
                        int oldStatus = item.status;
                        item.status = item.rule.getStatus(context);
                        if (item.status != oldStatus) {
                            needRefresh = true;
                        }
                    }
                }
                if (needRefresh) {
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * One dialog row. The policy's priority doubles as its type bit, and status starts from the
     * checker; when that is unknown, it falls back to the stored manual choice or stays
     * STATUS_UNKNOWN.
     */
    private static class PermissionItem {
        int permissionType;
        String label;
        int status;
        PermissionChecker rule;
        private boolean settingsOpened; // 标记是否已经启动过应用设置，用于用户返回时检测是否更新是否开启状态

        public PermissionItem(Context context, PermissionPolicy p) {
            permissionType = p.getPriority();
            // Without a checker, status keeps the int default 0, which equals STATUS_ABNORMAL; the
            // adapter drops such items.
            rule = p.getChecker();
            if (rule != null) {
                status = rule.getStatus(context);
                if (status == STATUS_UNKNOWN) {
                    status = SharedPrefs.getInt(context, NAME_SWITCH_PERMISSION, KEY_USER_GRANTED_PREFIX + permissionType, STATUS_UNKNOWN);
                }
            }
            switch (permissionType) {
                case TYPE_NOTIFICATION:
                    label = ResourceUtil.getString(context, Resources2.StringIds.dialog_switch_permission_notification);
                    break;
                case TYPE_BANNER:
                    label = ResourceUtil.getString(context, Resources2.StringIds.dialog_switch_permission_banner);
                    break;
                case TYPE_LOCKSCREEN:
                    label = ResourceUtil.getString(context, Resources2.StringIds.dialog_switch_permission_lock_screen);
                    break;
                case TYPE_BACKGROUND_POPUPS:
                    label = ResourceUtil.getString(context, Resources2.StringIds.dialog_switch_permission_background_popups);
                    break;
                default:
                    // Any priority other than the four type bits throws here, which aborts
                    // buildItems and therefore the dialog.
                    throw new IllegalStateException("Unexpected value: " + permissionType);
            }
        }
    }

}
