/*
 * Lists the device's installed apps that are not yet in the app store list, and adds a tapped app
 * in the background. On create, the store is initialised and the views are wired. The package list
 * is then queried through the cache, with a loading dialog shown only when the cache is not ready,
 * and the results are filtered and bound on the main thread. A tap must pass a busy check, a
 * launch-intent check, a permission check and OBB access before a copy-and-install job runs on an
 * IO thread. That job posts message 1 to the main-thread handler, which refreshes the list and
 * dismisses the progress dialog; a receiver registered in onCreate and unregistered in onDestroy
 * also triggers refreshes.
 */
package com.app.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.core.AppEntry;
import com.app.main.AppListStore;
import com.app.main.GameManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.res.AppResources;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.util.AppCacheManager;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.InnerAppUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ObbUtil;
import com.galtenor.kxqp.util.PathStatistic;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class AddGameActivity extends BaseActivity
{
    private RecyclerView appRecyclerView;
    private AddGameListAdapter appListAdapter;
    private IndexView indexView;
    private View noAppsLayout;
    private View appListLayout;
    private Context context;
    private AppListStore installedAppStore;
    /**
     * Progress dialog for the current add; a new one is created on each add and the handler asks
     * it to dismiss when message 1 arrives.
     */
    private AnimatedLoadingDialog copyTask;
    /**
     * Only assigned on first load when the package cache is not ready; otherwise it stays null.
     */
    private Dialog loadingDialog = null;
    /**
     * Acquired and released only inside installAppInBackground, on the IO thread.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.logInfo("AddPrivGameActivity", "onCreate: ");
        setContentView(AppResources.LayoutIds.add_game_main);
        context = this;
        installedAppStore = AppListStore.getInstance();
        // The store must be initialised before loadAppList, because excludeInstalledApps reads its
        // app list.
        installedAppStore.init(context);
        initViews();
        loadAppList();
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // The action is prefixed with this app's package name, and the receiver compares against
        // the same string before refreshing.
        filter.addAction(context.getPackageName() + ".add_game_update_view");
        registerReceiver(updateReceiver, filter);
    }

    private void loadAppList()
    {
        // The dialog appears only on a cold cache, but the query runs either way and bindAppList
        // dismisses the dialog when results arrive.
        if (!AppCacheManager.isCacheReady()) {
            loadingDialog = LoadingDialog.getInstance().showProgress(context,
                    context.getString(AppResources.StringIds.loading), false);
            DialogUtils.showDialog(loadingDialog);
        }
        AppCacheManager.queryPackages(context, this::handleLoadedApps);
    }

    private void handleLoadedApps(List<AppInfo2> apps)
    {
        // Results are moved to the main thread before any view or adapter is touched.
        ThreadPoolManager.runOnMain(() -> bindAppList(apps));
    }

    private void bindAppList(List<AppInfo2> apps)
    {
        DialogUtils.dismissDialog(loadingDialog);
        // The adapter is created only here, on first load; applyRefreshedApps ignores refreshes
        // while it is still null, and updateEmptyState reads it.
        appListAdapter = new AddGameListAdapter(context, excludeInstalledApps(apps), this::onAppItemClick);
        appRecyclerView.setAdapter(appListAdapter);
        updateEmptyState();
    }

    private void onAppItemClick(AppInfo2 appInfo)
    {
        // Taps are dropped while DialogUtils reports busy.
        if (DialogUtils.isBusy()) {
            return;
        }
        // An app without a launch intent is rejected with a toast instead of being added.
        if (!AppUtil.hasLaunchIntent(context, appInfo.getPkg())) {
            ToastUtil.showToast(context, AppResources.StringIds.uninstall);
            return;
        }
        // The static flag is set just before the check. The add then runs only through callbacks,
        // in order: permission check, OBB access, then startAddingApp.
        AppPermissionChecker.sdkFlag = 4;
        AppPermissionChecker.getInstance().checkCanStart(context, appInfo.getPkg(),
                () -> requestObbThenAdd(appInfo));
    }

    private void requestObbThenAdd(AppInfo2 appInfo)
    {
        ObbUtil.getInstance().ensureObbAccess(context, appInfo.getPkg(),
                () -> onObbReady(appInfo));
    }

    private void onObbReady(AppInfo2 appInfo)
    {
        startAddingApp(appInfo);
    }

    private void updateEmptyState()
    {
        // Zero items shows the empty layout and hides both the list and the letter index; any
        // items reverse this.
        if (appListAdapter.getItemCount() == 0) {
            noAppsLayout.setVisibility(View.VISIBLE);
            appListLayout.setVisibility(View.GONE);
            indexView.setVisibility(View.GONE);
        } else {
            noAppsLayout.setVisibility(View.GONE);
            appListLayout.setVisibility(View.VISIBLE);
            indexView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAppList()
    {
        LogUtil.logInfo("AddPrivGameActivity", "updateData: ");
        AppCacheManager.queryPackages(context, this::handleRefreshedApps);
    }

    private void handleRefreshedApps(List<AppInfo2> apps)
    {
        ThreadPoolManager.runOnMain(() -> applyRefreshedApps(apps));
    }

    private void applyRefreshedApps(List<AppInfo2> apps)
    {
        // A refresh that finishes before the first load has bound an adapter is dropped.
        if (appListAdapter != null) {
            appListAdapter.setItems(excludeInstalledApps(apps));
            appListAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Removes, in place, each entry whose package is already in the store and returns the same
     * list object. Example: the cache yields A, B, C and the store holds B and D, so the result is
     * A, C; D is skipped because findEntry returns null for it.
     */
    private List<AppInfo2> excludeInstalledApps(List<AppInfo2> allApps)
    {
        List<AppEntry> installedApps = installedAppStore.getAllApps(false);
        for (AppEntry entry : installedApps) {
            String pkg = entry.packageName;
            AppInfo2 found = AppCacheManager.findEntry(allApps, pkg);
            if (found != null) {
                allApps.remove(found);
            }
        }
        return allApps;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.logInfo("AddPrivGameActivity", "onResume: ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    private void initViews()
    {
        TextView titleView = findViewById(AppResources.ViewIds.tv_title);
        titleView.setText(ResourceUtil.getFormattedStringRes(context,
                new int[]{AppResources.StringIds.add_game, AppResources.StringIds.app_name}));

        ImageView backButton = findViewById(AppResources.ViewIds.iv_back);
        backButton.setImageResource(AppResources.DrawableIds.button_back);
        backButton.setOnClickListener(this::onBackButtonClick);

        TextView noAppsText = findViewById(AppResources.ViewIds.add_game_no_apk_text);
        noAppsText.setText(AppResources.StringIds.no_installed_app);

        noAppsLayout = findViewById(AppResources.ViewIds.add_game_no_apk_layout);
        appListLayout = findViewById(AppResources.ViewIds.add_game_list_layout);

        appRecyclerView = findViewById(AppResources.ViewIds.add_game_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        appRecyclerView.setLayoutManager(layoutManager);

        // Shows the chosen letter while the index is touched and is hidden again on release.
        final TextView letterView = findViewById(AppResources.ViewIds.tv_letter);
        indexView = findViewById(AppResources.ViewIds.index_view);
        indexView.setTextColor(ResourceUtil.getColor2(context, AppResources.ColorIds.text_color_white));
        indexView.setListener(new IndexView.OnIndexChangeListener()
        {
            @Override
            public void onLetterChosen(String letter, int index)
            {
                LogUtil.logInfo("AddPrivGameActivity", "onLetterChanged: s:" + letter + " position:" + index);
                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setText(letter);
                }
                // Index 0 scrolls straight to the top without a letter lookup.
                if (index == 0) {
                    appRecyclerView.scrollToPosition(0);
                    return;
                }
                // A negative result means no item was found for that letter, so the list is left
                // where it is.
                int scrollPos = appListAdapter.findPositionForLetter(letter);
                LogUtil.logInfo("AddPrivGameActivity", "onLetterChanged: index:" + scrollPos);
                if (scrollPos >= 0) {
                    LinearLayoutManager lm = (LinearLayoutManager) appRecyclerView.getLayoutManager();
                    if (lm != null) {
                        // Offset 0 places the first matching item at the top edge rather than only
                        // scrolling it into view.
                        lm.scrollToPositionWithOffset(scrollPos, 0);
                    }
                }
            }

            @Override
            public void onTouchReleased()
            {
                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void onBackButtonClick(View view)
    {
        closeWithAnimation();
    }

    @Override
    public void onBackPressed()
    {
        closeWithAnimation();
    }

    private void closeWithAnimation()
    {
        // The exit transition is set right after finish so that both the toolbar back button and
        // system back leave with the zoom-out animation.
        finish();
        overridePendingTransition(0, AppResources.AnimIds.zoom_out);
    }

    private void startAddingApp(AppInfo2 appInfo)
    {
        String appPackageName = appInfo.getPkg();
        copyTask = new AnimatedLoadingDialog();
        // The dialog is shown on the main thread before the work moves to the IO pool.
        copyTask.show(context, appPackageName);
        ThreadPoolManager.executeIo(() -> installAppInBackground(appPackageName, appInfo));
    }

    private void installAppInBackground(String packageName, AppInfo2 appInfo)
    {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            // A lock left from an earlier add is released before a new one is created, so this
            // activity holds at most one.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            // Keeps the screen on and bright during copy and install; ON_AFTER_RELEASE resets the
            // user-activity timer when the lock is released.
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "AddPrivGameActivity");
            wakeLock.acquire();

            // The save path is computed once and passed both to the platform install and to the
            // launch info stored in the list.
            String malPathVar = InnerAppUtil.getAppSavePath(context, packageName);

            // The copy result is only logged; the install below runs even when it is false.
            boolean copySuccess = InnerAppUtil.copyApp(context, packageName);
            LogUtil.logInfo("AddPrivGameActivity", "addApp copy success = " + copySuccess);

            PathStatistic.setPathMode(4);
            PathStatistic.setCurrentPathKey(packageName);
            FirebaseAnalyticsUtil.logEvent(context, "add_app");

            boolean installSuccess = PlatformSdk.getInstance().installAppCacheExt(context,
                    0, packageName, malPathVar, true, true, true, true);

            if (installSuccess) {
                // Any existing entry for the package is removed before the new one is added, so
                // the store does not hold it twice.
                if (installedAppStore.existsInAppList(packageName, -1, 0)) {
                    installedAppStore.removeAppFromList(packageName, false);
                }
                installedAppStore.addAppAsync(appInfo.toLaunchInfo(malPathVar), false);
                GameManager.getInstance().importLoginSdks(context, packageName);

                if (GameManager.getInstance().isSupported(packageName, context)) {
                    GameManager.getInstance().addGoogleGamesDefault(context);
                }
            }

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            // Any pending message 1 is removed first, so at most one result is queued; arg1
            // carries 1 for success and 0 for failure.
            handler.removeMessages(1);
            Message resultMsg = handler.obtainMessage(1);
            resultMsg.arg1 = installSuccess ? 1 : 0;
            handler.sendMessageDelayed(resultMsg, 500);

            // After a successful add of this one package, a connectivity-change intent is sent
            // only to that package.
            if (installSuccess && "com.tencent.mm".equals(packageName)) {
                ArrayList<String> adpaImei = new ArrayList<>();
                Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                adpaImei.add("com.tencent.mm");
                BroadcastHelper.getInstance().sendToPackages(intent, adpaImei);
            }

            // This runs whatever the install result is, whenever the package is in the recommend
            // list.
            if (AppShortcutGridAdapter.isRecommendContain(packageName)) {
                Intent refreshIntent = new Intent(context.getPackageName() + ".action.refresh.recommend");
                context.sendBroadcast(refreshIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, a still-held lock is released and message 1 is still posted so the
            // dialog closes; obtainMessage leaves arg1 at 0, which the handler treats as failure.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }
            handler.removeMessages(1);
            Message failMsg = handler.obtainMessage(1);
            handler.sendMessageDelayed(failMsg, 500);
        }
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The activity's package name is used here, matching the action registered in
            // registerUpdateReceiver.
            if ((getPackageName() + ".add_game_update_view").equals(action)) {
                refreshAppList();
            }
        }
    };

    /**
     * Bound to the main looper so handleMessage can touch views and dialogs even though messages
     * are sent from the IO thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);
            // Both success and failure refresh the list and dismiss the progress dialog, but the
            // pending-status broadcast goes out only when arg1 is 1.
            if (msg.what == 1) {
                refreshAppList();
                if (copyTask != null) {
                    copyTask.requestDismiss();
                }
                if (msg.arg1 == 1) {
                    Intent dismissIntent = new Intent(getPackageName() + ".action.dlist");
                    dismissIntent.putExtra("type", AppListStore.statusPending);
                    sendBroadcast(dismissIntent);
                }
            }
        }
    };
}
