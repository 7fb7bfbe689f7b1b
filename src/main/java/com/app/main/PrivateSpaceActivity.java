/*
 * Shows the private-space screen: a grid of the apps InitialData lists for type 1, swapped for an
 * empty-state layout when only the grid's fixed entry remains. onCreate wires the views, registers
 * a receiver for this package's app-list and save-path broadcasts, and builds the grid adapter;
 * that receiver later refills the adapter. A Handler bound to the activity's thread runs two
 * deferred jobs: enabling or disabling a fixed component of this package after ShareTargetChecker
 * reports, and starting VirtualEngine when it is not yet loaded. Delete mode is mirrored across
 * deleteMode, the grid and the scroll container, and while it is on the back key sends a broadcast
 * instead of closing the screen.
 */
package com.app.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.AppConstants;
import com.app.core.VirtualEngine;
import com.app.core.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.AppUpdateUtil2;
import com.galtenor.kxqp.util.InstallerUtil;
import com.galtenor.kxqp.util.LaunchWindowAnimation;

import java.util.ArrayList;

public class PrivateSpaceActivity extends BaseActivity implements DataChangeListener, AppDeleteListener {
    private GridView gridView;

    public boolean deleteMode;

    private Context context;
    private String packageName;
    private View noAppsLayout;
    private View useAppLayout;

    private ScrollContainerView scrollContainer;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 5 sets a fixed component of this package to enabled (state 1) when arg1
                // is 1 and to disabled (state 2) otherwise, with flag 1, DONT_KILL_APP, so the
                // change doesn't stop the app.
                case 5:
                    PackageManager pm = context.getPackageManager();
                    if (msg.arg1 == 1) {
                        ComponentName cn = new ComponentName(context.getPackageName(), "com.tellatia.l6v.cxp94hn09bzfq");
                        pm.setComponentEnabledSetting(cn, 1, 1);
                    } else {
                        ComponentName cn = new ComponentName(context.getPackageName(), "com.tellatia.l6v.cxp94hn09bzfq");
                        pm.setComponentEnabledSetting(cn, 2, 1);
                    }
                    break;
                // Message 6 initializes the engine only if it is still not loaded, then clears
                // ptLoading even when vmInit throws, since the exception is caught, so a later
                // onResume can queue another attempt.
                case 6:
                    try {
                        if (!VirtualEngine.isPtLoaded()) {
                            VirtualEngine.vmInit(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ptLoading = false;
                    break;
            }
        }
    };

    /**
     * Set in onResume when message 6 is queued and cleared by the handler, so repeated resumes
     * before the init runs don't queue it twice.
     */
    private boolean ptLoading = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((packageName + ".action.dlist").equals(action)) {
                int type = intent.getIntExtra("type", 0);
                // Only the pending status triggers a reload: the share-target check is rerun for
                // the current type-1 list (an empty list disables the component directly), the
                // adapter is reattached and refreshAppList refills it.
                if (type == AppConstants.statusPending) {
                    ArrayList list = InitialData.getInstance(PrivateSpaceActivity.this.context).getAppListByType(1);
                    if (list.size() > 0) {
                        ShareTargetChecker.checkShareTargets(PrivateSpaceActivity.this.context, list, PrivateSpaceActivity.this::updateAppIconVisibility);
                    } else {
                        updateAppIconVisibility(false);
                    }
                    gridView.setAdapter(adapter);
                    refreshAppList();
                }
            } else if ((packageName + ".action.update.app_save_path").equals(action)) {
                AppUpdateUtil2.updateSavePath(intent, adapter);
            }
        }
    };
    private AppShortcutGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        AbTestHelper.init(this);
        // Feature 1 is Window.FEATURE_NO_TITLE; requestWindowFeature has to run before
        // setContentView or Android throws.
        requestWindowFeature(1);
        setContentView(R.layout.ly_priv_activity);

        packageName = getPackageName();
        this.scrollContainer = (ScrollContainerView) super.findViewById(R.id.priv_sv_container);
        this.noAppsLayout = super.findViewById(R.id.rl_priv_no_apps);
        this.noAppsLayout.setVisibility(View.GONE);
        ImageView noAppsImg = (ImageView) super.findViewById(R.id.priv_iv_no_apps);
        if (noAppsImg != null) {
            noAppsImg.setImageResource(R.drawable.illustration_blank);
        }
        ((Button) super.findViewById(R.id.priv_bt_no_apps_add))
                .setOnClickListener(this::openAddApp);

        this.useAppLayout = super.findViewById(R.id.priv_ly_useapp);

        ImageView bannerImg = (ImageView) super.findViewById(R.id.priv_iv_grid_banner);
        if (bannerImg != null) {
            bannerImg.setBackgroundResource(R.drawable.illustration_sz);
        }

        // The receiver registered here is unregistered in onDestroy, so the two must stay paired.
        setupReceiverAndTitle();
        initGridView();
    }

    private void openAddApp(View paramView) {
        Intent intent = new Intent(this.context, AddGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, 0);
        EventTracker.create().reset()
                .description("点击私密空间主界面'添加到私密空间'")
                .priKey1(97000).priKey2(2).intKey0()
                .buildImmediate(this.context);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no callback passed, a null result from the permission check is what leads to
        // InstallerUtil.preStartBit32Apk.
        if (InstallerUtil.checkAssistantPermission(this.context, InstallerUtil.getDefaultPermissions(this.context), (InstallerUtil.Callback) null) == null) {
            InstallerUtil.preStartBit32Apk(this.context);
        }
        // The engine init is posted 10 ms later rather than run inline, after dropping any queued
        // message 6.
        if (!VirtualEngine.isPtLoaded() && !ptLoading) {
            ptLoading = true;
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LaunchWindowAnimation.getInstance().dismissDialog();
    }

    /**
     * The adapter's own receiver is unregistered only when both grid and adapter exist, as they do
     * after initGridView; the activity's receiver is unregistered unconditionally.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            if (adapter != null) {
                this.unregisterReceiver(this.adapter.receiver);
            }
            this.gridView.setAdapter(null);
        }
        this.unregisterReceiver(this.receiver);
    }

    @Override
    public void deleteUseApp() {
        // setPackage limits the broadcast to receivers in this app.
        Intent intent = new Intent("com.galtenor.kxqp.action.init.finish");
        intent.putExtra("action", "deleteUseAPP");
        intent.setPackage(this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void setupReceiverAndTitle() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(packageName + ".action.dlist");
        filter.addAction(packageName + ".action.update.app_save_path");
        registerReceiver(receiver, filter);

        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(R.string.priv_sz);
        View close = findViewById(R.id.iv_back);
        close.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    private void initGridView() {
        this.gridView = findViewById(R.id.priv_gv_useapp);
        this.gridView.requestFocus();
        if (this.gridView != null) {
            this.gridView.setOnTouchListener(this::onGridTouch);
            this.adapter = new AppShortcutGridAdapter(this.context);
            this.adapter.isPrivate = true;
            this.adapter.needAddPlus = true;
            this.adapter.needRecommend = false;
            // The share-target check runs before the adapter is filled; an empty type-1 list skips
            // it and disables the component.
            ArrayList list = InitialData.getInstance(this.context).getAppListByType(1);
            if (list.size() > 0) {
                ShareTargetChecker.checkShareTargets(this.context, list, this::updateAppIconVisibility);
            } else {
                updateAppIconVisibility(false);
            }

            this.adapter.setDataChangeListener(this);
            gridView.setAdapter(adapter);
            View divider = super.findViewById(R.id.priv_useapp_bottom_divider);
            if (divider != null) {
                if (this.adapter.getCount() > 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
            refreshAppList();
        }
    }

    private boolean onGridTouch(View v, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN: while IconDeleteState.deleteOnBack is set, a
        // finger-down on the grid sends "dele.app.icon" and consumes the touch so the grid doesn't
        // react to it.
        if (IconDeleteState.deleteOnBack && event.getAction() == 0) {
            Intent intent = new Intent("dele.app.icon");
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * Called after each reload of the type-1 list. Falling to the empty state also forces delete
     * mode off, resetting the adapter's delete flag first when it was on.
     */
    private void refreshAppList() {
        adapter.addList(InitialData.getInstance(context).getAppListByType(1));
        View divider = super.findViewById(R.id.priv_useapp_bottom_divider);
        if (divider != null) {
            if (adapter.getCount() > 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        if (adapter.getCount() > 1) { // getCount > 1，因管理底部有固定图标
            noAppsLayout.setVisibility(View.GONE);
            useAppLayout.setVisibility(View.VISIBLE);
        } else {
            noAppsLayout.setVisibility(View.VISIBLE);
            useAppLayout.setVisibility(View.GONE);
            if (deleteMode) {
                adapter.setIsDelete(false);
            }
            setDeleteState(false);
        }
    }

    /**
     * Keeps the three places that track delete mode in step; the grid is only updated when it is a
     * DeletableGridView.
     */
    @Override
    public void setDeleteState(boolean state) {
        deleteMode = state;
        if (gridView instanceof DeletableGridView) {
            ((DeletableGridView) gridView).setDeleState(state);
        }
        scrollContainer.setDeleteState(state);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode the back key is consumed and replaced by a broadcast to this package's
        // .action.dele, so the activity doesn't close.
        if (KeyEvent.KEYCODE_BACK == keyCode && deleteMode) {
            sendBroadcast(new Intent(getPackageName() + ".action.dele"));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts message 5 10 ms later with arg1 1 for true and 0 for false, removing any pending
     * message 5 first so only the latest result is applied.
     */
    private void updateAppIconVisibility(boolean isCTS) {
        handler.removeMessages(5);
        Message msg = handler.obtainMessage(5);
        msg.arg1 = isCTS ? 1 : 0;
        handler.sendMessageDelayed(msg, 10);
    }
}
