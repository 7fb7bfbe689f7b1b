/*
 * Backs the main shortcut grid by splitting one flat position range into sections, in this order:
 * an optional private-space cell, the user's added apps, shared recommendations, an optional add
 * cell, an optional reward cell and activity icons. getCount, getItemViewType,
 * getItemStartPositionByType and getItem must all agree on that order. getView picks a holder per
 * type and binds it through the get*View helpers, whose clicks launch apps, open pay, lock or add
 * screens, or enter and leave a delete mode shared with the host through AppDeleteListener and a
 * broadcast. Adding a recommended app loads it on an IO thread in addApp, guarded by a static
 * flag, then posts back to the main-thread handler, which stops the fly animation and progress
 * dialog. Host lifecycle calls only adjust flags and a delayed message that dismisses the launch
 * window animation.
 */
package com.app.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.core.AppEntry;
import com.galtenor.kxqp.core.AppSettings;
import com.app.main.GameModel;
import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.PluginLoader;
import com.app.main.SdkManager;
import com.galtenor.kxqp.core.StartAppConfigs;
import com.ads.device.DeviceInfo;
import com.app.main.res.AppResources;
import com.ads.vip.AppDeleteUtil;
import com.ads.vip.IconPopupWindow;
import com.app.main.ui.helper.VipManager;
import com.galtenor.kxqp.model.ActivityInfo;
import com.galtenor.kxqp.ui.MaRewardActivity;
import com.galtenor.kxqp.ui.NewPayActivity;
import com.galtenor.kxqp.util.ActivityIconUtil;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.AppReportUtil;
import com.galtenor.kxqp.util.AppStartUtil;
import com.galtenor.kxqp.util.BaseGameUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.FirstStartStatistics;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.HandGuideHelper;
import com.galtenor.kxqp.util.IconFlyAnimator;
import com.galtenor.kxqp.util.LaunchWindowAnimation;
import com.galtenor.kxqp.util.MaRewardUtil;
import com.galtenor.kxqp.util.MultiAppStatusUtil;
import com.galtenor.kxqp.util.ObbUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.PathStatistic;
import com.galtenor.kxqp.util.PayState;
import com.galtenor.kxqp.util.PriAppUpdater;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.TipDialogHelper;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter whose sections are driven by the public need* flags, the shared static
 * recommendation list and the instance lists of used apps and activity items.
 */
public class AppShortcutGridAdapter extends AppListAdapter {
    protected final Context mContext;
    private final IconFlyAnimator mIconAnimation;//桌面图标应用icon跳转动画
    /**
     * Cell side length in pixels: a third of the display width, set once in the constructor and
     * used as both width and height of every cell.
     */
    private final int mViewWidth;
    private final List<AppInfo> mAppList = new ArrayList<>(); // 使用列表
    /**
     * Package name to entry, rebuilt by each addList call; it decides which incoming apps are
     * kept.
     */
    private final Map<String, AppEntry> mGameDetailMap = new HashMap<>();
    /**
     * Static, so every adapter instance reads the same list; setRecommendAppInfoList stores the
     * caller's list object itself.
     */
    public static List<AppInfo2> recommendAppInfoList = new ArrayList<>(); // 推荐列表
    /**
     * -1 means not checked yet; addList sets it once to 0 or 1, and because it is static the check
     * is not repeated while the process lives.
     */
    public static int mInApk = -1;
    private boolean isShowDelete = false;
    public boolean isPrivate = false; // 是否为私密空间
    /**
     * When true, position 0 is the private-space cell and every later section shifts by one.
     */
    public boolean needAddPri = false;
    /**
     * When false, the recommendation section counts as empty without clearing the list (see
     * checkList).
     */
    public boolean needRecommend = true;
    /**
     * When true, one add cell follows the recommendations.
     */
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = false;
    /**
     * -1 until getAddView measures the add cell once; later binds keep the cached height.
     */
    private int mViewHeight = -1;
    /**
     * Adds one reward cell after the add cell; changed only through setNeedShowAdMobReward.
     */
    private boolean needShowAdMobReward = false;

    /**
     * Grid-wide delete mode: entered by a long press on a recommendation, and left by tapping the
     * private or add cell, by the delete broadcast or by setIsDelete; every bind reads it.
     */
    private boolean isDeleteState = false;
    /**
     * View types. getItemViewType only ever returns TYPE_SECRET, TYPE_USE, TYPE_RECOMMEND,
     * TYPE_ADD, TYPE_ADMOB_REWARD or TYPE_ACTIVITY, and several index sums below use
     * TYPE_RECOMMEND as the number 1.
     */
    public static final int TYPE_USE = 0;
    private static final int TYPE_RECOMMEND = 0 + 1;
    private static final int TYPE_ADV = 0 + 2;
    private static final int TYPE_LUCK = 0 + 3;
    private static final int TYPE_ADD = 0 + 4;
    private static final int TYPE_SHARE = 0 + 5;
    private static final int TYPE_SECRET = 0 + 6;
    private static final int TYPE_ADMOB_REWARD = 0 + 7;
    private static final int TYPE_ACTIVITY = 0 + 8;
    /**
     * Values of ActivityInfo.type matched in getActivityView; they are separate from the view type
     * numbers even though they share values.
     */
    private static final int TYPE_ACTIVITY_REWARD = 1;
    private static final int TYPE_ACTIVITY_VIP = 2;
    /**
     * Handler message codes; the handler below reacts only to MSG_DELAY_ADD, ANIM_CALLBACK and
     * MSG_STOP_LAUNCHING_ANIM.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;
    private static final int MSG_DELAY_ADD = 8;
    private static final int REMOVE_ALL_VIEW = 2;
    private static final int MSG_START_LAST_APP = 5;
    private static final int MSG_DELAY_START = 7;
    private static final int ANIM_CALLBACK = 3;
    private static final int MSG_STOP_LAUNCHING_ANIM = 6;
    private static final int MSG_DELAY_START_ANIMATION = 9;
    private static final int LAST_USE_ANIM = 4;
    public static final String TAG = "AppShortcutGridAdapter";

    /**
     * The last used app's cell, stored during a bind while the icon animation flag is set and
     * consumed by startNormalAddAnim.
     */
    private View mLastUserView;
    /**
     * Static guard so only one addApp load runs at a time across all instances; it is set on the
     * main thread and cleared on the IO thread when the load ends.
     */
    private static boolean mAdding = false;
    /**
     * Runs on the main looper, so the IO work in addApp hands its results back here before views
     * and dialogs are touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by addApp when the SDK is not loaded yet; the retry passes isPt false so
                // it does not wait again.
                case MSG_DELAY_ADD: {
                    try {
                        // Removes the temp sync path before the retry; any exception is ignored so
                        // the add still goes ahead.
                        File file = new File(SdkManager.getTempSyncDir(mContext));
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {

                    }
                    String pkgName = (String) msg.obj;
                    if (pkgName != null && pkgName.length() > 0) {
                        addApp(pkgName, mContext, false);
                    }
                    break;
                }
                // Sent when an add finishes or is stopped. The bundle carries arg1 (1 for success,
                // 2 for failure), arg2 and the package; the values read come from the bundle, not
                // from msg.arg1 and msg.arg2.
                case ANIM_CALLBACK: {
                    Log.d(TAG, "GZPTEST ANIM_CALLBACK 收到回调,结束动画 msg.arg1=" + msg.arg1 + " msg.arg2=" + msg.arg2);
                    Bundle data = msg.getData();
                    int arg1 = 0;
                    int arg2 = 0;
                    String pkgName = null;
                    if (data != null) {
                        arg1 = data.getInt("arg1");
                        arg2 = data.getInt("arg2");
                        pkgName = data.getString("pkg");
                    }
                    // Only when both values are 1, meaning success after onDestroy with
                    // skip-prompt on, is the list screen asked to refresh recommendations with a
                    // pending status.
                    if (arg1 == 1 && arg2 == 1) {
                        Intent intent = new Intent(mContext.getPackageName() + ".action.dlist");
                        intent.putExtra("type", GameModel.statusPending);
                        intent.putExtra("refreshRecomm", true);
                        mContext.sendBroadcast(intent);
                    }
                    // 停止动画
                    mIconAnimation.stopAnimation(arg1 == 1);
                    ProgressDialogHelper.getInstance().cancelProgress();
                    // pkgName is null when the message comes from stopRecommendAddAnim, which puts
                    // no pkg in the bundle.
                    AppStartUtil.autoStartIfEnabled(mContext, 0, pkgName);
                    break;
                }
                // Posted 100 s after onPause, or at once by stopLaunchAnim; it dismisses the
                // launch window only if that window is still running.
                case MSG_STOP_LAUNCHING_ANIM: {
                    if (LaunchWindowAnimation.getInstance().getRunning()) {
                        LaunchWindowAnimation.getInstance().dismissDialog();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private final IconPopupWindow mCustomPopupWindow;

    /**
     * Held only while addApp loads an entry on the IO thread; any earlier lock is released before
     * a new one is taken.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set by onDestroy and read when arg2 of ANIM_CALLBACK is built.
     */
    private boolean mDestroyed = false;
    /**
     * Holds the package names excluded from recommendations while in delete mode, under the key
     * delepak.
     */
    private final SharedPreferences spSetDele;
    /**
     * Registers the delete receiver for the package-prefixed DELE_ACTION; a registration error is
     * only printed and construction continues.
     */
    public AppShortcutGridAdapter(Context context) {
        mContext = context;
        mIconAnimation = IconFlyAnimator.getInstance();
        spSetDele = mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mContext.getPackageName() + DELE_ACTION);
        try {
            mContext.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewWidth = DeviceInfo.getDisplayMetrics2(mContext).widthPixels / 3;
        mCustomPopupWindow = new IconPopupWindow();
    }

    /**
     * Returns true only when the flag actually changes, so the caller can skip a refresh when the
     * flag was already set.
     */
    public boolean setNeedShowAdMobReward(boolean needShow) {
        if (needShowAdMobReward != needShow) {
            needShowAdMobReward = needShow;
            return true;
        }
        return false;
    }

    /**
     * Converts grid positions to mAppList indices by subtracting the start of the used-app
     * section, then moves the item at toPos to index fromPos. Example with [A,B,C,D], fromPos 0
     * and toPos 2: C is inserted at 0, giving [C,A,B,C,D], then index 3 is removed, giving
     * [C,A,B,D]. Both positions must lie in the used-app section, or list access throws.
     */
    public void refreshList(int fromPos, int toPos) {
        int start = getItemStartPositionByType(TYPE_USE);

        fromPos -= start;
        toPos -= start;
        AppInfo item = mAppList.get(toPos);

        // When moving toward the end, the copy goes in after fromPos, and the original at toPos
        // sits before it, so it is removed unshifted. Example: from 2 to 0 on [A,B,C,D] gives
        // [A,B,C,A,D], then [B,C,A,D].
        if (toPos < fromPos) {
            mAppList.add(fromPos + 1, item);
            mAppList.remove(toPos);
        } else {
            // Inserting at fromPos shifts the original one place right, so it is removed at toPos
            // + 1; equal positions leave the list unchanged.
            mAppList.add(fromPos, item);
            mAppList.remove(toPos + 1);
        }
    }

    public boolean onResume() {
        Log.d(TAG, "onResume: ");
        return false;
    }

    public boolean onPause() {
        Log.d(TAG, "onPause: ");
        // One-shot flag: when set, this pause is ignored and the flag is cleared, so the next
        // pause schedules the stop.
        if (AppSettings.skipNextPause) {
            AppSettings.skipNextPause = false;
            return false;
        }
        // Replaces any pending stop so only one is queued; the launch window is dismissed 100000
        // ms (100 s) later unless stopLaunchAnim, startNormalAddAnim or a recommended add removes
        // the message first.
        mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM, 100000);
        return false;

    }

    public void onStop() {
        // Only clears the one-shot skip flag; no other stop work is done.
        if (AppSettings.skipNextStop) {
            AppSettings.skipNextStop = false;
        }
    }

    public void onDestroy() {
        // Later add results use this to decide whether the list screen gets the pending refresh
        // broadcast.
        mDestroyed = true;

    }

    /**
     * 记录推荐列表
     */
    public static void setRecommendAppInfoList(List<AppInfo2> appInfoList) {
        // A null list is ignored and the previous list is kept.
        if (appInfoList != null) {
            recommendAppInfoList = appInfoList;
        }
    }

    /**
     * Clears the shared list in place, so a list object passed to setRecommendAppInfoList is
     * emptied too.
     */
    public static void clearRecommendNum() {
        if (recommendAppInfoList != null) {
            recommendAppInfoList.clear();
        }
    }

    /**
     * Linear scan by package name; pkg must not be null because equals is called on it.
     */
    public static boolean isRecommendContain(String pkg) {
        if (recommendAppInfoList != null) {
            for (AppInfo2 info : recommendAppInfoList) {
                if (pkg.equals(info.getPkg())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebinds only on an actual change.
     */
    public void setIsDelete(boolean isDelete) {
        if (isDeleteState != isDelete) {
            isDeleteState = isDelete;
            notifyDataSetChanged();
        }
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    /**
     * Clears only the used apps; recommendations and activity items stay.
     */
    public void clear() {
        mAppList.clear();
        notifyDataSetChanged();
    }

    /**
     * 通知新数据
     */
    @Override
    public void notifyData() {
        notifyDataSetChanged();

        // After the rebind, a grid with no cells at all makes the host hide its switch button
        // through a broadcast carrying behavior 2 and GONE.
        if (getCount() == 0) {
            Intent intent = new Intent(mContext.getPackageName() + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", View.GONE);// 隐藏按钮
            mContext.sendBroadcast(intent);
        }

    }

    /*
     * 新数据的添加, 会筛选相同的应用
     * */
    @Override
    public void addList(List<AppInfo> appList) {
        // A null or empty list still rebuilds the map and empties mAppList, so the grid then shows
        // no used apps.
        boolean isEmpty = appList == null || appList.isEmpty();
        mGameDetailMap.clear();
        mAppList.clear();//清空列表
        GameModel ninemodel = GameModel.getInstance();
        ninemodel.init(mContext);
        // Joins the entries from both getAllApps variants before filtering.
        List<AppEntry> appEntries = ninemodel.getAllApps(false);
        appEntries.addAll(ninemodel.getAllApps(false, true));
        for (AppEntry appEntry : appEntries) {
            Log.d(TAG, "addList()" + appEntry.appName + "  CID = " + appEntry.cid);
            // Keeps entries with cid 0 or 1 unless their state is 4; a later entry with the same
            // package replaces an earlier one.
            if ((appEntry.cid == 0 || appEntry.cid == 1) && appEntry.state != 4)
                mGameDetailMap.put(appEntry.packageName, appEntry);
        }
        //筛选相同应用
        if (!isEmpty)
            for (AppInfo appInfo : appList) {
                // Duplicate test against apps already kept: same package, same game type and same
                // uid, with the first occurrence winning. Example: two entries for one package
                // with uids 0 and 10 are both kept, and a second entry with uid 0 is dropped.
                boolean flag = false;
                for (AppInfo appInfo1 : mAppList) {
                    flag = appInfo1.getAppPackageName().equals(appInfo.getAppPackageName())
                            && appInfo1.getGameType().equals(appInfo.getGameType()) && appInfo1.getUid() == appInfo.getUid();
                    if (flag) break;
                }
                // A non-duplicate is kept when its package has an entry in mGameDetailMap, or when
                // appType is -1, whatever the map holds.
                if (!flag && (mGameDetailMap.containsKey(appInfo.getAppPackageName()) || appInfo.appType == -1))
                    mAppList.add(appInfo);
            }
        // Computed once per process: 1 when the plugin context lists any asset under
        // extract/3rd/config, otherwise 0, including when loading the plugin context throws.
        if (mInApk < 0) {
            mInApk = 0;
            try {
                Context pluginContext = PluginLoader.getPluginContext(mContext);
                String[] list = pluginContext.getAssets().list("extract/3rd/config");
                if (list != null && list.length > 0) {
                    mInApk = 1;
                }
            } catch (Exception ignored) {
            }

        }

        // While the ad animation runs, the data changes but the grid is not redrawn; a later
        // notify shows the new data.
        if (!AppSettings.advAnimating) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, not a copy, so the uninstall dialog works on the grid's own
     * data.
     */
    public List<AppInfo> getAppInfoList() {
        return mAppList;
    }


    @Override
    public void uninstallApp(AppInfo appInfo) {
        AppDeleteUtil.showUninstallDialog(mContext, this, getAppInfoList(), appInfo);
    }

    @Override
    public int getCount() {
        // Sums the sections in the order getItemViewType uses. Example: private cell on, 3 apps, 2
        // recommendations, add cell on, reward cell off and 1 activity give 3+1+1+2+0+1 = 8.
        int count = mAppList.size();
        if (needAddPri) {
            count++;
        }
        if (needAddPlus) {
            count++;
        }
        if (needRecommend) {
            count += checkList(recommendAppInfoList);
        }
        if (needShowAdMobReward) {
            count++;
        }
        // Activity items are always counted, at the tail of the grid.
        count += mActivityInfoList.size();
        return count;
    }

    public void onStart() {
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        //empty
    }

    public void setFragment(MainFragment fragment) {
        //empty
    }

    @Override
    public Object getItem(int position) {
        // Only used-app, recommendation and activity positions have backing data; the private, add
        // and reward cells return null.
        int type = getItemViewType(position);
        Object object = null;
        switch (type) {
            case TYPE_RECOMMEND: {
                object = recommendAppInfoList.get(position - getItemStartPositionByType(TYPE_RECOMMEND));
                break;
            }
            case TYPE_USE: {
                object = mAppList.get(position - getItemStartPositionByType(TYPE_USE));
                break;
            }
            case TYPE_ACTIVITY: {
                object = mActivityInfoList.get(position - getItemStartPositionByType(TYPE_ACTIVITY));
                break;
            }
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    private int checkList(List<?> list) {
        // A null list counts as 0, and the recommendation list also counts as 0 while
        // needRecommend is false, so that section disappears without the list being cleared.
        int size = list == null ? 0 : list.size();
        return (list == recommendAppInfoList && !needRecommend) ? 0 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the sections in order, growing size by each section's length until position falls
        // inside one. With the getCount example: 0 is the private cell, 1 to 3 are used apps, 4 to
        // 5 are recommendations, 6 is the add cell and 7 is an activity item.
        int size = 0;
        if (needAddPri) {
            // TYPE_RECOMMEND serves as the number 1 here, so only position 0 is the private cell.
            if (position < TYPE_RECOMMEND) {
                return TYPE_SECRET;
            }
            size++;
        }
        size += mAppList.size();
        if (position < size) {
            return TYPE_USE;
        }
        if (needRecommend) {
            size += checkList(recommendAppInfoList);
            if (position < size) {
                return TYPE_RECOMMEND;
            }
        }
        // size grows only when the flag is on, so a disabled add or reward cell takes no slot.
        if (needAddPlus && position < ++size) {
            return TYPE_ADD;
        }
        if (needShowAdMobReward && position < ++size) {
            return TYPE_ADMOB_REWARD;
        }
        // Any position past the earlier sections is treated as an activity item.
        return TYPE_ACTIVITY;
    }

    /**
     * Returns the grid position where a section begins by adding the sizes of all earlier
     * sections, and must match the order in getItemViewType. Any type other than the six handled
     * throws IllegalStateException.
     */
    public int getItemStartPositionByType(int type) {
        int pos = 0;
        switch (type) {
            case TYPE_SECRET:
                break;
            case TYPE_RECOMMEND:
                pos += checkList(mAppList);
                pos += needAddPri ? 1 : 0;
                break;
            case TYPE_USE:
                // TYPE_RECOMMEND stands for 1 here and in the cases below, counting the private
                // cell or the one-slot add and reward cells.
                pos += needAddPri ? TYPE_RECOMMEND : 0;
                break;
            case TYPE_ADD:
                pos += needRecommend ? checkList(recommendAppInfoList) : 0;
                pos += checkList(mAppList);
                pos += needAddPri ? TYPE_RECOMMEND : 0;
                break;
            case TYPE_ADMOB_REWARD:
                pos += needAddPlus ? TYPE_RECOMMEND : 0;
                pos += needRecommend ? checkList(recommendAppInfoList) : 0;
                pos += checkList(mAppList);
                pos += needAddPri ? 1 : 0;
                break;
            case TYPE_ACTIVITY:
                // With the getCount example this gives 0 + 1 + 2 + 3 + 1 = 7, the first activity
                // position.
                pos += needShowAdMobReward ? TYPE_RECOMMEND : 0;
                pos += needAddPlus ? TYPE_RECOMMEND : 0;
                pos += needRecommend ? checkList(recommendAppInfoList) : 0;
                pos += checkList(mAppList);
                pos += needAddPri ? 1 : 0;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        return pos;
    }

    /**
     * Binds the private-space cell; progress, hint and badge views are hidden on every bind
     * because the holder can come from a reused view.
     */
    private void getSecretView(SecretViewHolder holder, View parentView) {
        TextView nameTextView = holder.nameView;
        ImageView iconImageView = holder.iconView;
        holder.progressView.setVisibility(View.GONE);
        holder.hintPointView.setVisibility(View.GONE);
        if (holder.advHintView != null) {
            holder.advHintView.setVisibility(View.GONE);
        }
        ImageView secretImageView = holder.secretView;
        secretImageView.setBackgroundResource(AppResources.drawable.corner_pre);
        secretImageView.setVisibility(View.VISIBLE);

        parentView.setClickable(true);
        parentView.setLongClickable(true);
        iconImageView.setVisibility(View.VISIBLE);
        nameTextView.setText(AppResources.string.priv_sz);
        iconImageView.setImageResource(AppResources.drawable.icn_sz);
        // A tap in delete mode only leaves delete mode and tells the host; nothing is opened.
        parentView.setOnClickListener(v -> {
            if (isDeleteState) {
                isDeleteState = false;
                if (mContext instanceof AppDeleteListener) {
                    ((AppDeleteListener) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
            } else {
                if (AppSettings.advAnimating || AppSettings.launchAnimating) {
                    ToastUtils.showToast(mContext, AppResources.string.toast_adv_animation);
                } else {
                    Intent intent;
                    // VIP users go to the password lock, which is then told to open the private
                    // space; others go to the pay screen, which carries the lock screen as its
                    // next target.
                    if (VipManager.getInstance()
                            .isVip(mContext)) {
                        intent = new Intent(mContext, PasswordLockActivity.class);
                        intent.putExtra("targetActivity", PrivateSpaceActivity.class.getName());
                        intent.putExtra("from", 1);
                    } else {
                        // 去VIP界面,传递targetActivity保证后续启动密码锁界面
                        PayState.setPayScene(2);
                        intent = NewPayActivity.createIntent(mContext);
                        intent.putExtra("targetActivity", PasswordLockActivity.class.getName());
                        intent.putExtra("entrance", 4);
                    }
                    mContext.startActivity(intent);
                    // Both trackers record the click whichever screen was opened.
                    Analytics.trackEvent(mContext, "click_secret_zone");
                    StatisticsBuilder.create()
                            .reset()
                            .description("点击私密空间")
                            .priKey1(97000)
                            .priKey2(1)
                            .prepare(ParamsBuilder.getInstance()
                                    .create()
                                    .put("VipType", VipManager
                                            .getInstance().getVipLevel(mContext))
                                    .build())
                            .buildImmediate(mContext);
                }
            }
        });
    }

    /**
     * Binds one used app; position must lie in the used-app section because getItem's result is
     * cast to AppInfo.
     */
    private void getUseView(UseViewHolder holder, final int position, final View parentView) {
        final AppInfo appInfo = (AppInfo) getItem(position);
        // While an add animation is pending, the cell of the last used app is stored so
        // startNormalAddAnim can fly the icon onto it.
        if (mIconAnimation.isIconAnimating() && position - getItemStartPositionByType(TYPE_USE) == mAppList.size() - 1) {
            mLastUserView = parentView;
        }
        ImageView countImageView;
        ImageView hintPointImageView;

        ImageView editImageView;
        ImageView iconImageView = holder.iconView;
        TextView nameTextView = holder.nameView;
        // The front badge is made visible only when the private cell is shown; otherwise it keeps
        // whatever visibility the holder already had.
        if (needAddPri) {
            holder.frontView.setVisibility(View.VISIBLE);
        }
        iconImageView = holder.iconView;
        ImageView frontImageView = holder.frontView;
        hintPointImageView = holder.hintPointView;
        countImageView = holder.countView;
        iconImageView.setVisibility(View.VISIBLE);
        nameTextView.setText(appInfo.getAppName());
        AppIconUtil.showAppIcon(mContext, appInfo, iconImageView);

        // Copied at bind time, so the click handler uses the pre-to-list value from when the cell
        // was bound.
        boolean isPreToList = holder.isPreToList;
        ImageView finalFrontImageView = frontImageView;
        ImageView finalHintPointImageView = hintPointImageView;

        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check in canOpenApp must pass first; the updater then receives startApp as
                // its callback.
                if (!canOpenApp()) {
                    return;
                }
                PriAppUpdater.getInstance().checkStartPriApp(mContext, appInfo, isPrivate, () -> startApp(appInfo));
            }

            private void startApp(AppInfo appInfo) {
                // Inside the private space, apps start through the variant without ads.
                if (isPrivate) {
                    AppStartUtil.startAppWithoutAdAsync(mContext, appInfo);
                } else {
                    AppStartUtil.startAppAsync(mContext, appInfo);
                }
            }

            // Runs on each tap, in this order: arm64 marker, ad animation, delete mode, install
            // state outside the private space, pre-to-list handling, then the animation and edit
            // checks. A false return means the tap ends without a launch.
            private boolean canOpenApp() {
                if (appInfo.isArm64() && !Arm64Utils.hasB64Marker(mContext)) {
                    return false;
                }
                if (AppSettings.advAnimating) {
                    return false;
                }

                // A tap in delete mode never launches; inside the private space it opens the
                // uninstall dialog instead.
                if (isDeleteState) {
                    if (isPrivate) {
                        AppDeleteUtil.showUninstallDialog(mContext, AppShortcutGridAdapter.this, AppShortcutGridAdapter.this.getAppInfoList(), appInfo);
                    }
                    return false;
                }
                // Outside the private space the install check may prompt; its callback removes the
                // app from the grid and refreshes when exist is true.
                if (!isPrivate) {
                    boolean canStart = MultiAppStatusUtil.getInstance().checkAppInstalledOrPrompt(mContext, appInfo,
                            new MultiAppStatusUtil.ResultCallback() {
                                @Override
                                public void onResult(boolean exist) {
                                    if (exist) {
                                        mAppList.remove(appInfo);
                                        notifyData();
                                    }
                                }
                            });
                    if (!canStart) {
                        return false;
                    }
                }

                // A pre-downloaded app is confirmed rather than launched: its flag is cleared, the
                // list screen is told it is installed, and the fly animation and progress dialog
                // start.
                if (isPreToList) {
                    HandGuideHelper.getInstance().hideHandGuide();
                    appInfo.setPreToList(false);
                    Intent intent = new Intent(mContext.getPackageName() + ".action.dlist");
                    intent.putExtra("type", GameModel.statusInstalled);
                    intent.putExtra("user", appInfo.getUid());
                    intent.putExtra("pkg", appInfo.getAppPackageName());
                    intent.putExtra("isArm64", appInfo.isArm64());// 是否为Arm64应用
                    mContext.sendBroadcast(intent);
                    IconFlyAnimator.getInstance().startIconFlyAnimation(mContext, holder.rootLayout, finalHintPointImageView, nameTextView, finalFrontImageView);
                    ProgressDialogHelper.getInstance().startProgress(mContext);
                    return false;

                }
                // Any editState other than -1 blocks launching, just as the two animation flags
                // do.
                if (AppSettings.advAnimating || AppSettings.launchAnimating || AppSettings.editState != -1) {
                    ToastUtils.showToast(mContext, AppResources.string.toast_adv_animation);
                    return false;
                }
                return true;
            }
        });

        // 初始化编辑icon
        editImageView = holder.editView;
        // editState 0 shows the position-edit hint icon on every used app.
        if (AppSettings.editState == 0) {
            editImageView.setImageResource(AppResources.drawable.edit_icon_position_hint);
            editImageView.setVisibility(View.VISIBLE);
        } else {
            editImageView.setVisibility(View.GONE);
        }

        // Outside the private space the edit view keeps the state set just above, and delete mode
        // does not shake used apps.
        if (isPrivate) {
            if (isDeleteState) {
                editImageView.setImageResource(AppResources.drawable.icon_dele);
                editImageView.setVisibility(View.VISIBLE);
                iconImageView.startAnimation(AnimationUtils.loadAnimation(
                        mContext, AppResources.anim.shake));
                editImageView.startAnimation(AnimationUtils.loadAnimation(
                        mContext, AppResources.anim.shake));

            } else {
                editImageView.setImageResource(AppResources.drawable.icon_dele);
                editImageView.setVisibility(View.GONE);
                editImageView.clearAnimation();
                iconImageView.clearAnimation();
            }
        }
        parentView.setLongClickable(true);
        // A long press shows the app's popup menu unless an animation, delete mode or edit mode is
        // active, with a separate toast for delete mode. Returning true consumes the press so no
        // click follows.
        parentView.setOnLongClickListener(view -> {
            if (AppSettings.advAnimating || AppSettings.launchAnimating || isDeleteState || AppSettings.editState != -1) {
                ToastUtils.showToast(mContext, isDeleteState ? AppResources.string.delete_status_hint : AppResources.string.toast_adv_animation);
            } else {
                mCustomPopupWindow.show(mContext, view, position, appInfo, this, isPrivate);
            }
            return true;
        });

    }

    /**
     * Binds an activity item; the icon loads from its url, with the VIP award drawable as
     * fallback.
     */
    private void getActivityView(ActivityViewHolder holder, final int position, View v) {
        final ActivityInfo info = (ActivityInfo) getItem(position);
        holder.nameView.setText(info.name);
        //绑定点大图标已点击后的标记
        boolean showNotice = ActivityIconUtil.isNoticePointShown(mContext, info.gameId);
        holder.hintView.setVisibility(showNotice ? View.VISIBLE : View.GONE);
        GlideUtil.loadUrl(mContext, info.url, AppResources.drawable.icon_award_vip, holder.iconView);
        v.setOnClickListener(v1 -> {
            if (DialogUtils.isFastClick()) {
                return;
            }
            // showNotice was read at bind time; the click records the point as shown and hides it
            // without a rebind.
            if (showNotice) {
                ActivityIconUtil.setNoticePointShown(mContext, info.gameId);
                holder.hintView.setVisibility(View.GONE);
            }
            // Type 1 opens the reward screen and type 2 the pay screen; any other type does
            // nothing beyond clearing the notice.
            switch (info.type) {
                case TYPE_ACTIVITY_REWARD:
                    mContext.startActivity(new Intent(mContext, MaRewardActivity.class));
                    break;
                case TYPE_ACTIVITY_VIP:
                    mContext.startActivity(NewPayActivity.createIntent(mContext));
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Binds the add cell; if the screen it normally opens cannot be resolved, the cell is hidden
     * but its click is still set.
     */
    private void getAddView(AdvViewHolder holder, View parentView) {
        holder.iconView.setBackgroundResource(AppResources.drawable.icn_add);
        holder.nameView.setText(AppResources.string.gamebox_add_text);
        // 检查 AddGameActivity 是否存在
        Intent intent = new Intent(mContext, AddGameActivity2.class);
        if (mContext.getPackageManager().resolveActivity(intent, 64) == null) {
            Log.d(TAG, "getView AddGameActivity is not exist");
            parentView.setVisibility(View.GONE);
        }
        parentView.setOnClickListener(v -> {
            // Taps during the ad animation are ignored, and in delete mode a tap only leaves
            // delete mode.
            if (AppSettings.advAnimating) {
                return;
            }

            if (isDeleteState) {
                isDeleteState = false;
                if (mContext instanceof AppDeleteListener) {
                    ((AppDeleteListener) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
            } else {
                Intent intent1;
                // Inside the private space the add screen is AddGameActivity and the click is
                // recorded; elsewhere it is AddGameActivity2.
                if (mContext instanceof PrivateSpaceActivity) {
                    intent1 = new Intent(mContext, AddGameActivity.class);
                    StatisticsBuilder.create()
                            .reset()
                            .description("点击私密空间主界面添加按钮")
                            .priKey1(97000)
                            .priKey2(3)
                            .intKey0()
                            .buildImmediate(mContext);
                } else {
                    intent1 = new Intent(mContext, AddGameActivity2.class);
                }
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent1);
                // The zoom transition is applied only when the host is the main or private-space
                // activity; other contexts get the default transition.
                if (mContext instanceof MainActivity ||
                        mContext instanceof PrivateSpaceActivity) {
                    ((Activity) mContext).overridePendingTransition(
                            AppResources.anim.zoom_in, AppResources.anim.zoom_out);
                }
            }
        });
        // Measured once with unspecified specs and cached, so later binds skip the measure.
        if (mViewHeight == -1) {
            parentView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            mViewHeight = parentView.getMeasuredHeight();
        }
    }

    /**
     * Binds a recommendation; the new-item point is always shown and the front badge hidden.
     */
    private void getRecommendView(RecommendViewHolder holder,
                                  final int position, View parentView) {
        final AppInfo2 recommendInfo = (AppInfo2) getItem(position);

        ImageView hintPointImageView;
        ImageView iconImageView;
        TextView nameTextView;
        ImageView frontImageView;
        hintPointImageView = holder.hintPointView;
        iconImageView = holder.iconView;
        nameTextView = holder.nameView;
        frontImageView = holder.frontView;
        hintPointImageView.setImageResource(AppResources.drawable.point_new);
        hintPointImageView.setVisibility(View.VISIBLE);
        frontImageView.setVisibility(View.GONE);
        AppIconUtil.showIconFromRecord(mContext, recommendInfo, iconImageView);
        if (recommendInfo.getAppName() != null) {
            holder.nameView.setText(recommendInfo.getAppName());
        } else {
            holder.nameView.setText("");
        }

        ImageView finalIconImageView = iconImageView;
        ImageView deleteImageView;
        deleteImageView = holder.deleteView;
        // Delete mode shakes both the icon and the delete badge on every recommendation; outside
        // it, the animations a reused view may still run are cleared.
        if (isDeleteState) {
            deleteImageView.setImageResource(AppResources.drawable.icon_dele);
            deleteImageView.setVisibility(View.VISIBLE);
            iconImageView.startAnimation(AnimationUtils.loadAnimation(mContext, AppResources.anim.shake));
            deleteImageView.startAnimation(AnimationUtils.loadAnimation(mContext, AppResources.anim.shake));
        } else {
            deleteImageView.setImageResource(AppResources.drawable.icon_dele);
            deleteImageView.setVisibility(View.GONE);
            deleteImageView.clearAnimation();
            iconImageView.clearAnimation();
        }

        // A long press enters delete mode for the whole grid and tells the host, unless an
        // animation is running.
        parentView.setOnLongClickListener(v -> {
            if (AppSettings.advAnimating || AppSettings.launchAnimating) {
                ToastUtils.showToast(mContext, AppResources.string.toast_adv_animation);
                return true;
            }

            isDeleteState = true;
            if (mContext instanceof AppDeleteListener) {
                ((AppDeleteListener) mContext).setDeleteState(true);
            }
            notifyDataSetChanged();
            return true;
        });
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flow after the gate: fetch start configs in the background, show a tip or
                // continue, check the arm64 start, check OBB access, then add and animate. Each
                // step runs the next only through its callback.
                if (!canHandleRecommendClick()) {
                    return;
                }
                // 异步拉取启动配置
                ThreadPoolManager.executeIo(() -> {
                    StartAppConfigs.pullConfigForStartApp(mContext, recommendInfo.getPkg());
                });

                TipDialogHelper.showTipOrContinue(mContext, 0, recommendInfo.getPkg(), () -> handleRecommendViewClick(v));
            }

            // Returns false to stop the flow; in delete mode the tap excludes the recommendation
            // instead of adding it.
            private boolean canHandleRecommendClick() {
                if (AppSettings.advAnimating) {
                    return false;
                }
                if (AppSettings.launchAnimating) {
                    return false;
                }
                if (isDeleteState) {
                    // 当在推荐位时做删除操作，并不删除游戏而做排除记录
                    String str = spSetDele.getString("delepak", "");
                    // Entries are joined with " :", so after two taps the stored value reads "pkgA
                    // :pkgB"; an empty value takes the first package with no separator.
                    str = TextUtils.isEmpty(str) ? str : str + " :";
                    str = str + recommendInfo.getPkg();
                    spSetDele.edit().putString("delepak", str).apply();
                    // Removes the item from the shared static list, which every adapter instance
                    // reads.
                    recommendAppInfoList.remove(recommendInfo);
                    notifyDataSetChanged();
                    return false;
                }

                //检查是否安装
                PackageInfo packageInfo = null;
                try {
                    packageInfo = mContext.getPackageManager().getPackageInfo(recommendInfo.getPkg(),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo == null) {
                    Toast.makeText(mContext, AppResources.string.uninstall, Toast.LENGTH_SHORT).show();
                }
                return packageInfo != null;
            }

            private void handleRecommendViewClick(View v) {
                Log.d(TAG, "handleRecommendViewClick: ");
                // Sets the shared flag to 2 before the start check below runs.
                Arm64Utils.sdkFlag = 2;
                String pkgName = recommendInfo.getPkg();
                StatisticsBuilder.create()
                        .reset()
                        .description("点击主界面推荐位")
                        .priKey1(112000)
                        .prepare(AppReportUtil.buildAppReport(mContext, 0, pkgName))
                        .buildImmediate(mContext);
                FirebaseAnalyticsUtil.logEvent(mContext, "click_recommended");
                // 检查是否可启动
                Arm64Utils.getInstance().checkCanStart(mContext, pkgName, () ->
                        ensureObbAccess(pkgName, v, hintPointImageView, finalIconImageView, holder, recommendInfo));
            }

            private void ensureObbAccess(String pkgName, View v, ImageView hintPointImageView,
                                         ImageView iconImageView, RecommendViewHolder holder, AppInfo2 recommendInfo) {
                // OBB权限检查
                ObbUtil.getInstance().ensureObbAccess(mContext, pkgName,
                        () -> continueRecommendFlow(pkgName, v, hintPointImageView, iconImageView, holder, recommendInfo));
            }

            private void continueRecommendFlow(String pkgName, View v, ImageView hintPointImageView,
                                               ImageView iconImageView, RecommendViewHolder holder, AppInfo2 recommendInfo) {
                // 添加推荐应用到列表
                mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
                // Passes isPt true, so the add is deferred 2500 ms and retried if the SDK is not
                // loaded yet.
                addApp(pkgName, mContext);
                // 添加推荐应用的添加到应用列表页面动画
                recommendAddAnim(
                        mContext,
                        v,
                        hintPointImageView,
                        iconImageView,
                        holder.nameView,
                        recommendInfo
                );
            }
        });
    }

    /**
     * 推荐应用的添加到应用列表页面动画
     */
    private void recommendAddAnim(Context context, View originalView, ImageView hintPointImageView, ImageView iconImageView,
                                  TextView nameTextView, AppInfo2 mRecommendAppInfo) {
        // The source cell's point, icon and name are hidden while the copy flies, and the
        // animation callback shows them again.
        hintPointImageView.setVisibility(View.GONE);
        iconImageView.setVisibility(View.GONE);
        nameTextView.setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup) originalView.getParent();
        // Returns early when the cell has no parent view.
        if (viewGroup == null) {
            return;
        }
        //推荐位中的第一个view
        View viewToList = viewGroup.getChildAt(getItemStartPositionByType(TYPE_RECOMMEND));
        if (viewToList == null) {
            return;
        }
        mIconAnimation.startRecommendAnimation(context, originalView, viewToList, mRecommendAppInfo, () -> {
            hintPointImageView.setVisibility(View.VISIBLE);
            iconImageView.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each type reuses convertView only when its tag holds that type's holder; otherwise it
        // inflates a new cell, sizes it to a mViewWidth square and caches the views it finds in a
        // new holder.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_RECOMMEND: {
                RecommendViewHolder holder;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof RecommendViewHolder) {
                    holder = (RecommendViewHolder) convertView.getTag();
                } else {
                    convertView = ResourceUtil
                            .inflateLayout(mContext, AppResources.layout.app_category_shortcut_activity_recomm);

                    holder = new RecommendViewHolder();
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                    holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(mViewWidth, mViewWidth));
                    holder.frontView = (ImageView) convertView.findViewById(AppResources.id.item_front);
                    holder.frontView.setImageResource(AppResources.drawable.icon_front); // 给正面图标设置图片
                    holder.frontView.setVisibility(View.GONE);
                    holder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                    holder.iconView = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                    holder.hintPointView = (ImageView) convertView.findViewById(AppResources.id.hint_point);
                    holder.hintPointView.setVisibility(View.GONE);
                    holder.deleteView = (ImageView) convertView.findViewById(AppResources.id.delete_item);

                    convertView.setTag(holder);
                }
                getRecommendView(holder, position, convertView);
                break;
            }

            case TYPE_USE: {
                UseViewHolder holder;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof UseViewHolder) {
                    holder = (UseViewHolder) convertView.getTag();
                } else {
                    convertView = ResourceUtil
                            .inflateLayout(mContext, AppResources.layout.app_category_shortcut_activity_recomm);
                    setRootBg(convertView);
                    holder = new UseViewHolder();
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                    holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(mViewWidth, mViewWidth));
                    holder.frontView = (ImageView) convertView.findViewById(AppResources.id.item_front);
                    holder.frontView.setImageResource(AppResources.drawable.icon_front);
                    if (isPrivate) {
                        holder.frontView.setVisibility(View.GONE);
                    }
                    holder.hintPointView = (ImageView) convertView.findViewById(AppResources.id.hint_point);
                    holder.hintPointView.setVisibility(View.GONE);
                    holder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                    holder.iconView = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                    holder.countView = (ImageView) convertView.findViewById(AppResources.id.item_count);
                    holder.editView = (ImageView) convertView.findViewById(AppResources.id.edit_item);
                    holder.deleteView = (ImageView) convertView.findViewById(AppResources.id.delete_item);
                    convertView.setTag(holder);
                }
                // Refreshed on every bind, because a reused holder may still carry the flag of
                // another app.
                holder.isPreToList = ((AppInfo) getItem(position)).isPreToList();

                getUseView(holder, position, convertView);
                break;
            }

            case TYPE_SECRET: {
                SecretViewHolder holder;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof SecretViewHolder) {
                    holder = (SecretViewHolder) convertView.getTag();
                } else {
                    convertView = ResourceUtil
                            .inflateLayout(mContext, AppResources.layout.app_category_shortcut_activity_adv);
                    setRootBg(convertView);
                    holder = new SecretViewHolder();
                    holder.type = TYPE_SECRET;
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                    holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(mViewWidth, mViewWidth));
                    holder.hintPointView = (ImageView) convertView.findViewById(AppResources.id.hint_point);
                    holder.hintPointView.setVisibility(View.GONE);
                    holder.progressView = (CircleProgressView) convertView
                            .findViewById(
                                    AppResources.id.circle_progress_view);
                    holder.progressView.setVisibility(View.GONE);
                    holder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                    holder.iconView = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                    holder.secretView = (ImageView) convertView.findViewById(AppResources.id.secret_item);
                    holder.advHintView = (ImageView) convertView.findViewById(AppResources.id.adv_hint_img);
                    convertView.setTag(holder);
                }
                getSecretView(holder, convertView);
                break;
            }

            case TYPE_ADD: {
                AdvViewHolder holder;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AdvViewHolder) {
                    holder = (AdvViewHolder) convertView.getTag();
                } else {
                    convertView = ResourceUtil
                            .inflateLayout(mContext, AppResources.layout.app_category_shortcut_activity_adv);
                    setRootBg(convertView);
                    holder = new AdvViewHolder();
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                    holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(mViewWidth, mViewWidth));
                    holder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                    holder.iconView = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                    convertView.setTag(holder);
                }
                getAddView(holder, convertView);
                break;
            }
            // The reward cell takes its image url and optional name from the reward config on each
            // bind; an empty name keeps the layout's text.
            case TYPE_ADMOB_REWARD:
                AdMobViewHolder adMobHolder;
                if (convertView != null && convertView.getTag() != null && convertView.getTag()
                        instanceof AdMobViewHolder) {
                    adMobHolder = (AdMobViewHolder) convertView.getTag();
                } else {
                    convertView = ResourceUtil.inflateLayout(mContext, AppResources.layout.item_app_admob_adward_ly);
                    adMobHolder = new AdMobViewHolder();
                    adMobHolder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                    adMobHolder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(mViewWidth, mViewWidth));
                    adMobHolder.notifyPointView = (ImageView) convertView.findViewById(AppResources.id.iv_notification_point);
                    adMobHolder.iconView = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                    adMobHolder.gifView = (MovieView) convertView.findViewById(AppResources.id.item_gif_view);
                    adMobHolder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                    convertView.setTag(adMobHolder);
                }
                convertView.setBackgroundResource(AppResources.drawable.dr_leftmenu_item);
                String gifUrl = MaRewardUtil.getInstance().getRewardInfo().config.imageUrl;
                String adMobName = MaRewardUtil.getInstance().getRewardInfo().config.iconName;
                if (!TextUtils.isEmpty(adMobName)) {
                    adMobHolder.nameView.setText(adMobName);
                }
                GlideUtil.loadUrl(mContext, gifUrl, AppResources.drawable.icon_award_vip, adMobHolder.iconView);
                adMobHolder.rootLayout.setOnClickListener(v -> {
                    // The click is recorded before the network and fast-click checks, so blocked
                    // taps are counted too.
                    StatisticsBuilder.create()
                            .reset()
                            .description("点击icon位")
                            .priKey1(101000)
                            .priKey2(1)
                            .intKey0()
                            .buildImmediate(mContext);
                    if (!BaseGameUtil.isNetworkConnected(mContext)) {
                        ToastUtils.showToast(mContext, AppResources.string.network_error);
                        return;
                    }
                    if (DialogUtils.isFastClick()) {
                        return;
                    }
                    // mContext must be an Activity here, because it is cast for the slide
                    // transition.
                    mContext.startActivity(new Intent(mContext, MaRewardActivity.class));
                    ((Activity) mContext).overridePendingTransition(AppResources.anim.slide_left_in, AppResources.anim.slide_left_out);

                });
                break;
            case TYPE_ACTIVITY:
                ActivityViewHolder activityHolder;
                if (convertView != null && convertView.getTag() != null && convertView.getTag()
                        instanceof ActivityViewHolder) {
                    activityHolder = (ActivityViewHolder) convertView.getTag();
                } else {
                    convertView = ResourceUtil.inflateLayout(mContext, AppResources.layout.item_activity_icon);
                    activityHolder = new ActivityViewHolder();
                    activityHolder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                    activityHolder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(mViewWidth, mViewWidth));
                    activityHolder.hintView = (ImageView) convertView.findViewById(AppResources.id.iv_notification_point);
                    activityHolder.iconView = (ImageView) convertView.findViewById(AppResources.id.item_app_icon);
                    activityHolder.nameView = (TextView) convertView.findViewById(AppResources.id.item_app_name);
                    convertView.setTag(activityHolder);
                }
                // Activity cells get the shared item background on every bind.
                convertView.setBackgroundResource(AppResources.drawable.dr_leftmenu_item);
                getActivityView(activityHolder, position, convertView);
                break;
            default:

                break;
        }

        // Runs after the switch so every cell gets the shared background; the pre-to-list color
        // must be set after it, or the background call would overwrite it.
        if (convertView != null) {
            setRootBg(convertView);
            // 预下载到列表的应用隐藏前置图标并设置背景色
            if (convertView.getTag() instanceof UseViewHolder) {
                UseViewHolder holder = (UseViewHolder) convertView.getTag();
                // Pre-downloaded apps hide the front badge and use the pressed color to stand
                // apart.
                if (holder.isPreToList) {
                    holder.frontView.setVisibility(View.GONE);
                    convertView.setBackgroundColor(ResourceUtil.getColor2(mContext, AppResources.color.app_main_press_multiple));
                }
            }
        }
        return convertView;
    }

    private void setRootBg(View rootView) {
        rootView.setBackgroundResource(AppResources.drawable.dr_leftmenu_item);
    }

    /**
     * Sets the animator flag so the next bind of the last used app stores its view in
     * mLastUserView.
     */
    public void needNormalAddAnim() {
        mIconAnimation.setIconAnimating(true);
    }

    /**
     * Plays the fly animation on the stored last cell, starts the progress dialog and drops the
     * reference; nothing happens unless the icon animation flag is set and a cell has been stored.
     */
    public void startNormalAddAnim() {
        Logger.debug(TAG, "addAppAnim: ");
        if (mIconAnimation.isIconAnimating() && mLastUserView != null) {
            // 移除停止动画的消息
            mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
            // The stored view came from getUseView, so its tag is a UseViewHolder.
            UseViewHolder holder = (UseViewHolder) mLastUserView.getTag();
            // 播放动画
            mIconAnimation.startIconFlyAnimation(mContext, mLastUserView, holder.hintPointView,
                    holder.nameView, holder.frontView);
            ProgressDialogHelper.getInstance().startProgress(mContext);

            mLastUserView = null;
        }
    }

    /**
     * Default path used by recommendation clicks; it waits for the SDK before adding.
     */
    private void addApp(final String pkgName, final Context context) {
        addApp(pkgName, context, true);
    }

    @SuppressLint({"InvalidWakeLockTag"})
    private void addApp(final String pkgName, final Context context, final boolean isPt) {
        Log.d(TAG, "addApp: " + pkgName + " ，" + isPt + ", " + mAdding);

        // Only the newest package is retried: a second call within 2500 ms replaces the queued
        // message.
        if (isPt && !SdkManager.isPtLoaded()) {
            mHandler.removeMessages(MSG_DELAY_ADD);
            Message msg = mHandler.obtainMessage(MSG_DELAY_ADD);
            msg.obj = pkgName;
            mHandler.sendMessageDelayed(msg, 2500);
            return;
        }

        // A second add while one is running is dropped, not queued.
        if (mAdding) {
            return;
        }
        mAdding = true;
        // The progress dialog started here is cancelled by the ANIM_CALLBACK handler.
        ProgressDialogHelper.getInstance().startProgress(context);
        final String name = pkgName;
        final GameModel ninemodel = GameModel.getInstance();
        ninemodel.init(context);
        Map<String, Object> map = new HashMap<>();
        map.put("appname", name);
        map.put("vip", VipManager.getInstance().getGameCenterBillingType(context));
        Analytics.trackEvent(context, "add_app", map);
        final long curTime = System.currentTimeMillis();
        ThreadPoolManager.executeIo(() -> {
            boolean result = false;
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // Releases a lock left by an earlier add before taking a new one, so at most one
                // is held.
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "AppShortcutGridAdapter");
                mWakeLock.acquire();
                FirstStartStatistics.onAddApp(context);
                PathStatistic.setPathMode(2);
                PathStatistic.setCurrentPathKey(pkgName);
                FirebaseAnalyticsUtil.logEvent(mContext, "add_app");
                AppEntry appEntry = ninemodel.loadAppEntry(pkgName, 0, true);
                // A null entry means the load failed; the login SDK import and the steps after it
                // run only on success.
                result = appEntry != null;

                if (result) {
                    SdkManager.getInstance().importLoginSdks(context, pkgName);
                    if (SdkManager.getInstance().isSupported(pkgName,
                            context)) {
                        SdkManager.getInstance()
                                .addGoogleGamesDefault(context);
                    }
                    // Blocked packages are prepared for start ahead of time using the entry's
                    // path.
                    if (GameModel.isBlocked(pkgName, context)) {
                        PlatformSdk.getInstance().preStartApp(context,
                                appEntry.path, pkgName);
                    }
                }
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                // Drops any result still pending, so the handler sees only the latest one.
                mHandler.removeMessages(ANIM_CALLBACK);
                Message message = mHandler.obtainMessage(ANIM_CALLBACK);
                Bundle bundle = new Bundle();
                bundle.putInt("arg1", result ? 1 : 2);
                // arg2 is 1 only when onDestroy has run and skip-prompt is on; together with arg1
                // 1, the handler then broadcasts the pending refresh.
                bundle.putInt("arg2", mDestroyed && SdkManager.isSkipPrompt() ? 1 : 0);
                bundle.putString("pkg", pkgName);
                message.setData(bundle);

                // Delays the result by a fixed 1000 ms unless the load took more than 1000 ms.
                // Example: with 300 ms elapsed the result posts 1000 ms later, about 1300 ms after
                // the start; with 1500 ms elapsed it posts at once.
                long delTime = System.currentTimeMillis() - curTime;
                long delay = delTime > 1000 ? 0 : 1000;
                mHandler.sendMessageDelayed(message, delay);

            } catch (Exception e) {
                // The failure path releases the lock and posts the same callback; result keeps
                // whatever value it held when the exception was thrown.
                e.printStackTrace();
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                mHandler.removeMessages(ANIM_CALLBACK);
                Message message = mHandler.obtainMessage(ANIM_CALLBACK);
                Bundle bundle = new Bundle();
                bundle.putInt("arg1", result ? 1 : 2);
                bundle.putInt("arg2", mDestroyed && SdkManager.isSkipPrompt() ? 1 : 0);
                bundle.putString("pkg", pkgName);
                message.setData(bundle);

                long delTime = System.currentTimeMillis() - curTime;
                long delay = delTime > 1000 ? 0 : 1000;
                mHandler.sendMessageDelayed(message, delay);
            }
            // Cleared on the IO thread right after the result is posted, so a new add can start
            // before the delayed callback arrives.
            mAdding = false;
        });
    }

    /**
     * Ends a recommended-add animation at once as if the add had succeeded; no pkg is set, so the
     * handler passes null to the auto-start call.
     */
    public void stopRecommendAddAnim() {
        Logger.debug(TAG, "stopRecommendAddAnim: ");
        mHandler.removeMessages(ANIM_CALLBACK);
        Message message = mHandler.obtainMessage(ANIM_CALLBACK);
        Bundle bundle = new Bundle();
        bundle.putInt("arg1", 1);
        bundle.putInt("arg2", mDestroyed && SdkManager.isSkipPrompt() ? 1 : 0);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Dismisses the launch window now and drops the delayed dismiss queued by onPause.
     */
    public void stopLaunchAnim() {
        Logger.debug(TAG, "stopLaunchAnim: ");
        mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
        mHandler.sendEmptyMessage(MSG_STOP_LAUNCHING_ANIM);
    }

    /**
     * Holder for the add cell; its class is also what getView checks before reusing a view as an
     * add cell.
     */
    private class AdvViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        TextView nameView;
    }

    private class RecommendViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        ImageView hintPointView;
        ImageView frontView;
        TextView nameView;
        ImageView deleteView;
    }

    /**
     * isPreToList is copied from the AppInfo in getView before getUseView runs.
     */
    private class UseViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        ImageView hintPointView;
        ImageView frontView;
        TextView nameView;
        ImageView countView;
        ImageView editView;
        ImageView deleteView;
        boolean isPreToList;
    }

    private class SecretViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        ImageView secretView;
        CircleProgressView progressView;
        TextView nameView;
        ImageView hintPointView;
        ImageView advHintView;
        int type;
    }

    private class AdMobViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        MovieView gifView;
        TextView nameView;
        ImageView notifyPointView;
    }

    private class ActivityViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        TextView nameView;
        ImageView hintView;
    }

    /*当点击删除按钮后*/
    public static final String DELE_ACTION = ".action.dele";
    /**
     * Registered in the constructor; the matching broadcast leaves delete mode and tells the host,
     * the same as tapping the private or add cell.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                isDeleteState = false;
                if (mContext instanceof AppDeleteListener) {
                    ((AppDeleteListener) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Activity icons placed at the end of the grid; they are filled only through
     * setActivityInfoList.
     */
    private final List<ActivityInfo> mActivityInfoList = new ArrayList<>();

    public List<ActivityInfo> getActivityInfoList() {
        return mActivityInfoList;
    }

    /**
     * Copies the items into the adapter's own list; activityInfoList must not be null, and no
     * rebind happens here, so the caller must notify.
     */
    public void setActivityInfoList(List<ActivityInfo> activityInfoList) {
        this.mActivityInfoList.clear();
        this.mActivityInfoList.addAll(activityInfoList);
    }
}
