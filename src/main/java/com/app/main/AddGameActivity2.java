/*
 * Lists installed apps so the user can pick one to launch, with a letter index bar for jumping
 * through the list. The package list comes from AppCacheManager through a callback, and each
 * result is posted to the main thread. The first result creates the adapter. Later results replace
 * its items, and they are requested by the package-prefixed update broadcast. A tap checks that
 * the app still has a launch intent, raises adAnimating, records a path mode and hands the launch
 * to an IO thread, which reports statistics, sends broadcasts and closes this screen. The update
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.app.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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

import com.app.core.AppListManager;
import com.galtenor.kxqp.core.StartAppConfigs;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.ads.util.SplashPreLoader;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.util.AppCacheManager;
import com.galtenor.kxqp.util.AppReportUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.FirstStartStatistics;
import com.galtenor.kxqp.util.GlobalState;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PathStatistic;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加游戏界面
 */
public class AddGameActivity2 extends BaseActivity {

    private static final String TAG = "AddGameActivity";

    private Context context;

    private Dialog mLoadingDialog = null;

    private RecyclerView mRv;
    private AddGameListAdapter mAdapter;
    private View mEmptyView;
    private View mListLayout;
    private IndexView mIndexView;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Reacts only to the "<own package>.add_game_update_view" action; a null intent or any other
     * action is ignored, and a match reloads the list without showing the loading dialog.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ((getPackageName() + ".add_game_update_view").equals(action)) {
                refreshAppList();
            }
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logInfo(TAG, "onCreate: ");
        setContentView(AppResources.LayoutIds.add_game_main);
        context = this;
        // Views must be bound before loadAppList, because its callback sets the adapter on mRv and
        // toggles mEmptyView, mListLayout and mIndexView.
        initViews();
        loadAppList();
        SplashPreLoader.preloadSplash(context);
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName() + ".add_game_update_view");
        registerReceiver(mUpdateReceiver, intentFilter);
    }

    /**
     * Loads installed app list.
     * Shows loading dialog only when cache is not ready.
     */
    private void loadAppList() {
        // With a ready cache no dialog is shown and mLoadingDialog stays null; otherwise a
        // progress dialog covers the wait until setupAdapter dismisses it.
        if (!AppCacheManager.isCacheReady()) {
            mLoadingDialog = LoadingDialog.getInstance().showProgress(context,
                    context.getString(AppResources.StringIds.loading), false);
            DialogUtils.showDialog2(mLoadingDialog);
        }

        AppCacheManager.getPackages(context, packages -> onAppListLoaded(packages));
    }

    private void onAppListLoaded(List<AppInfo2> packages) {
        // The loader's callback thread is not relied on; posting to the main thread keeps adapter
        // and view changes on the UI thread.
        ThreadPoolManager.postMain(() -> setupAdapter(packages));
    }

    private void setupAdapter(List<AppInfo2> packages) {
        DialogUtils.dismissDialog2(mLoadingDialog);
        // Each row tap is routed to onAppClicked through the adapter's click callback.
        mAdapter = new AddGameListAdapter(context, packages, this::onAppClicked);
        mRv.setAdapter(mAdapter);
        updateEmptyState();
    }

    private void onAppClicked(AppInfo2 appInfo) {
        // An app removed since the list was built has no launch intent, so the user only gets a
        // toast and no state changes.
        if (!AppUtil.hasLaunchIntent(context, appInfo.getPkg())) {
            ToastUtil.showToast(context, AppResources.StringIds.uninstall);
            return;
        }
        // adAnimating is raised before the launch is scheduled, so a further tap while it is still
        // set shows a toast instead of starting another launch.
        if (adAnimating) {
            ToastUtil.showToast(context, AppResources.StringIds.toast_adv_animation);
            return;
        }
        adAnimating = true;
        // Rows the adapter reports as hot record path mode 6, and all other rows record 3.
        if (mAdapter.isHotApp(appInfo)) {
            PathStatistic.setPathMode(6);
        } else {
            PathStatistic.setPathMode(3);
        }
        scheduleLaunch(appInfo);
    }

    private void updateEmptyState() {
        // Zero items shows only the empty view; otherwise the list and the index bar are shown and
        // the empty view is hidden.
        if (mAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListLayout.setVisibility(View.GONE);
            mIndexView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
            mIndexView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新adapter里面的数据
     */
    private void refreshAppList() {
        LogUtil.logInfo(TAG, "updateData: ");
        AppCacheManager.getPackages(context, packages -> onRefreshLoaded(packages));
    }

    private void onRefreshLoaded(List<AppInfo2> packages) {
        ThreadPoolManager.postMain(() -> updateAdapterData(packages));
    }

    private void updateAdapterData(List<AppInfo2> packages) {
        // A refresh that finishes before the first load has created the adapter is dropped, and
        // the initial load supplies the data instead.
        if (mAdapter != null) {
            mAdapter.setItems(packages);
            mAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logInfo(TAG, "onResume: ");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerUpdateReceiver, which runs once in onCreate.
        unregisterReceiver(mUpdateReceiver);
    }

    private boolean adAnimating;

    /**
     * 初始化视图
     */
    private void initViews() {
        // 标题栏
        TextView mTvTitle = findViewById(AppResources.ViewIds.tv_title);
        // The title is one formatted string built from two string ids.
        mTvTitle.setText(ResourceUtil.getFormattedStringRes(context,
                new int[]{AppResources.StringIds.add_game, AppResources.StringIds.app_name}));
        ImageView mIvBack = findViewById(AppResources.ViewIds.iv_back);
        mIvBack.setImageResource(AppResources.DrawableIds.button_back);
        mIvBack.setOnClickListener(v -> onBackClicked(v));
        //空视图提示
        TextView mEmptyText = findViewById(AppResources.ViewIds.add_game_no_apk_text);
        mEmptyText.setText(AppResources.StringIds.no_installed_app);
        mEmptyView = findViewById(AppResources.ViewIds.add_game_no_apk_layout);
        mListLayout = findViewById(AppResources.ViewIds.add_game_list_layout);
        //列表
        mRv = findViewById(AppResources.ViewIds.add_game_rv);
        LinearLayoutManager mLm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLm);
        final TextView letterView = findViewById(AppResources.ViewIds.tv_letter);
        mIndexView = findViewById(AppResources.ViewIds.index_view);
        mIndexView.setTextColor(ResourceUtil.getColor2(context, AppResources.ColorIds.text_color_white));
        mIndexView.setListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onLetterChosen(String s, int position) {
                LogUtil.logInfo(TAG, "onLetterChanged: s:" + s + " position:" + position);
                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setText(s);
                }
                // Position 0 jumps straight to the top without a letter lookup.
                if (position == 0) {
                    mRv.scrollToPosition(0);
                    return;
                }
                // A negative result means no row matches the letter, and the list stays where it
                // is.
                int index = mAdapter.findPositionForLetter(s);
                LogUtil.logInfo(TAG, "onLetterChanged: index:" + index);
                if (index >= 0) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRv.getLayoutManager();
                    if (manager != null) {
                        // Offset 0 puts the matched row at the top edge, whereas scrollToPosition
                        // would stop as soon as the row became visible.
                        manager.scrollToPositionWithOffset(index, 0);
                    }
                }
            }

            @Override
            public void onTouchReleased() {
                // The floating letter is visible only while a finger is on the index bar.
                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        finishWithAnimation();
    }

    // ==================== 页面关闭 ====================
    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    private void finishWithAnimation() {
        finish();
        // Called after finish, this replaces the default close transition with no enter animation
        // and the zoom_out exit animation.
        overridePendingTransition(0, AppResources.AnimIds.zoom_out);
    }

    // ==================== 应用启动 ====================
    private void scheduleLaunch(final AppInfo2 appInfo) {
        if (appInfo == null) return;
        // A null app info is ignored; otherwise the launch work runs off the main thread.
        ThreadPoolManager.executeIo(() -> launchApp(appInfo));
    }

    /**
     * 启动应用
     */
    private void launchApp(AppInfo2 appInfo) {
        String packageName = appInfo.getPkg();
        RecommendCounter.clearRecommendNum();

        EventTracker.create()
                .reset()
                .description("添加界面点击应用")
                .priKey1(113000)
                .stringKey1(AppReportUtil.buildAppReport(context, -1, packageName))
                .buildImmediate(context);

        // These calls sit outside the try block, so an exception here is not caught and ends the
        // task before any broadcast is sent.
        FirstStartStatistics.reportAddFinish(context);
        GlobalState.markTime();
        GlobalState.setStateFlag(true);
        PathStatistic.setCurrentPathKey(packageName);
        try {
            // Sends the chosen app under the "<own package>.action.dlist" action with type
            // AppListManager.statusPaused and appInfo.withoutIcon(). This screen is then closed
            // through runOnUiThread, because this method runs on an IO thread.
            Intent btvbackIntent = new Intent(context.getPackageName() + ".action.dlist");
            btvbackIntent.putExtra("type", AppListManager.statusPaused);
            btvbackIntent.putExtra("app_info", appInfo.withoutIcon());
            sendBroadcast(btvbackIntent);
            runOnUiThread(this::finishWithAnimation);
            // For this one hard-coded package only, a connectivity-change intent is delivered
            // through RunningAppManager with a selection list holding just that package.
            if ("com.tencent.mm".equals(packageName)) {
                ArrayList<String> selections = new ArrayList<>();
                Intent connectIntent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                selections.add("com.tencent.mm");
                RunningAppManager manager = RunningAppManager.getInstance();
                manager.sendBroadcast(connectIntent, selections);
            }

            StartAppConfigs.pullConfigForStartApp(context, packageName);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

}
