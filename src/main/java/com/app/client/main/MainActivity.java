/*
 * Runs the game center home screen. onCreate reads the first-start flag from the "extractInfo"
 * preferences, attaches MainFragment, asks for permissions and hands one-time data migration to an
 * IO thread. That IO work and later lifecycle callbacks reach the main thread through mHandler
 * messages, which chain the sync service start, PT initialisation and a one-time app check
 * recorded under "appsChecked". A main-queue idle handler binds "SmtServService" if it is not
 * found running. onDestroy unbinds it and may kill processes according to bit flags in the
 * "platform" preferences. Static helpers pick which activity class to launch from the A/B test
 * groups.
 */
package com.app.client.main;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import base.BaseVersionStore;
import com.app.client.GameLauncher;
import com.app.client.GameResManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.galtenor.kxqp.core.RemoteMonitorService;
import com.galtenor.kxqp.core.SyncService;
import com.ads.device.AppInfoUtil;
import com.app.client.main.vip.VipManager;
import com.app.client.res.R;
import com.galtenor.kxqp.ads.util.AppOpenManager;
import com.galtenor.kxqp.ui.AB_MainActivityAY1;
import com.galtenor.kxqp.ui.AB_MainActivityAZ1;
import com.galtenor.kxqp.ui.AB_MainActivityBA1;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.ConnectAssistanceProvider;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.GoogleLoginUtil;
import com.galtenor.kxqp.util.LaunchHelper;
import com.galtenor.kxqp.util.MemoryUtil;
import com.galtenor.kxqp.util.PageStayUtil;
import com.galtenor.kxqp.util.PermissionPrompter;
import com.galtenor.kxqp.util.PlatSdkHelper;
import com.galtenor.kxqp.util.StartupTasks;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.UmengAgentUtil;
import com.galtenor.kxqp.util.UserIdUtil;
import com.galtenor.staticslio.StatisticsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中心首页
 *
 */
public class MainActivity extends BaseFragmentActivity implements NavigationFragment.FragmentProvider, AppDeleteListener {
    /**
     * Read in onCreate with default true. The preference is cleared once permission is granted,
     * but this field keeps the value read at startup, so later checks in the same process still
     * see true.
     */
    public static boolean firstStart = false;
    /**
     * Set through setDeleteOnBack. While true, the back key sends the ".action.dele" broadcast
     * instead of normal back handling.
     */
    public static boolean deleteOnBack = false;
    /**
     * Static, so the connection and binder outlive a single activity instance. bindSmtService
     * reuses an existing connection, and unbindSmtService unbinds only once onServiceConnected has
     * set the binder.
     */
    private static ServiceConnection smtServiceConnection;
    private static RemoteMonitorService smtServiceBinder;
    private SharedPreferences prefs;
    public MainFragment mainFragment;
    private Context context;

    /**
     * Stops onResume from queuing another MSG_PT_LOAD while initPtAndScheduleAppCheck runs. That
     * method sets it back to false on the IO thread when it finishes.
     */
    private boolean ptLoading = false;

    /**
     * Registered on the main queue in onCreate, so the service check runs once startup work has
     * drained.
     */
    MessageQueue.IdleHandler idleHandler = this::checkServiceOnIdle;

    //检查公用服务
    private boolean checkServiceOnIdle() {
        boolean result = isServiceRunning();
        Log.d("MainActivity", "SmtServService queueIdle: " + result);
        if (!result) {
            bindSmtService();
        }
        // Returning false removes the idle handler after its first run, so the check happens once
        // per onCreate.
        return false;
    }

    //检查是否运行
    private boolean isServiceRunning() {
        // Scans up to 400 running services for an exact class-name match. A null list counts as
        // not running.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(400);
        if (serviceList != null) {
            int size = serviceList.size();
            Log.d("MainActivity", "serviceList size = " + size);
            for (int i = 0; i < size; i++) {
                Log.d("MainActivity", "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName());
                if ("com.galtenor.kxqp.SmtServService".equals(serviceList.get(i).service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // "extractInfo" holds the first-start flag and the two migration flags read later by
        // migrateLegacyData.
        prefs = getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        firstStart = prefs.getBoolean("gameCenterFirstStart", true);
        // Runs on an IO thread at the same time as the rest of onCreate. Its handler posts land on
        // the main looper.
        ThreadPoolManager.executeIo(this::migrateLegacyData);
        setContentView(R.layout.ly_mainactivity);
        // Creates mainFragment before the transaction below adds it; without this call the add
        // would get null.
        getFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.mainactivity, mainFragment).commit();
        Looper.myQueue().addIdleHandler(idleHandler);
        // On first start, onGranted writes the same flags as the granted branch of
        // migrateLegacyData and resets the max user id. Writing them twice gives the same stored
        // values.
        PermissionPrompter.requestPermission(context, new PermissionConfig.PermissionCallback() {
            @Override
            public void onGranted() {
                if (firstStart) {
                    prefs.edit().putBoolean("gameCenterFirstStart", false)
                            .putLong("firstStartTime", System.currentTimeMillis())
                            .putBoolean("gameCenterMoveOldDir", false)
                            .putBoolean("gameCenterCfg", false)
                            .apply();
                    Log.d("MainActivity", "onRequestPermissionsResult: mFistStart = " + firstStart);
                    PlatformSdk.resetMaxUserId(context);
                }
                EventTracker.create().reset().description("主界面权限允许").priKey1(100000).priKey2(1).intKey0().buildImmediate(context);
            }

            @Override
            public void onDenied() {
                ToastUtil.showToast(context, R.string.permission_string);
                // The activity is finished first, and the denial event is still logged afterwards.
                finish();
                EventTracker.create().reset().description("主界面权限拒绝").priKey1(100000).priKey2(2).intKey0().buildImmediate(context);
            }

            @Override
            public void onNeverAskAgain() {
                // "Never ask again" is handled as a plain denial, which closes the activity.
                onDenied();
            }

            // Cancelling leaves the activity open with nothing recorded.
            @Override
            public void onCancelled() {
            }
        });

        EventTracker.create().reset().description("打开主页面").
                priKey1(115000).intKey0().buildImmediate(context);
        FirebaseAnalyticsUtil.logEvent(context, "enter_main_page");
        MemoryUtil.postRamReportAfter2s(context);
    }

    /**
     * 负责：
     * 1. 390 版本清理 Google play 缓存
     * 2. 初始化 AB 实验和 PT 加载
     * 3. 迁移旧版游戏资源目录
     * 4. 含权限检查的所有流程
     */
    private void migrateLegacyData() {
        // From version code 390 on, "google_play_all" is removed from "GoogleList" one time; the
        // "status_390" flag stops it running again.
        if (BaseVersionStore.getVersionCode(context) >= 390) {
            SharedPreferences gps = context.getSharedPreferences("GoogleList", MODE_PRIVATE);
            boolean delete390GoogleList = gps.getBoolean("status_390", false);
            Log.d("MainActivity", "onCreate: status = " + delete390GoogleList);
            if (!delete390GoogleList) {
                gps.edit().remove("google_play_all").putBoolean("status_390", true).apply();
            }
        }


        AbTestHelper.init(this);
        // True below API 23 (M), where no runtime grant is needed; otherwise true only when
        // WRITE_EXTERNAL_STORAGE is granted.
        boolean permissionGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        startPtInit(); // 初始化PT

        // A new user has nothing to migrate, so the flags are cleared at once if permission is
        // already held. Otherwise the permission callbacks clear them.
        if (firstStart) {
            if (permissionGranted) {
                prefs.edit().putBoolean("gameCenterFirstStart", false)
                        .putLong("firstStartTime", System.currentTimeMillis())
                        .putBoolean("gameCenterMoveOldDir", false) //新用户，不用搬
                        .putBoolean("gameCenterCfg", false) //新用户，不用搬
                        .apply();
            }
        } else {
            // Returning users attach GameLauncher; the game process pid is only logged here.
            GameLauncher gl = GameLauncher.getInstance();
            gl.attach(this);
            int rpid = gl.getGameProcessPid();
            if (rpid <= 0) {
                Log.d("MainActivity", "onCreate: not exists rpid");
            }

            // Both flags default to true, so an install with no stored value tries each migration.
            // Each flag is cleared after its block even when nothing was moved.
            boolean move = prefs.getBoolean("gameCenterMoveOldDir", true);
            boolean cfg = prefs.getBoolean("gameCenterCfg", true);
            GameResManager gameResManager = GameResManager.getInstance();
            gameResManager.init(this);
            // With external storage unmounted, both blocks are skipped and the flags stay set, so
            // migration is tried again on the next launch.
            if (gl.isExternalStorageMounted()) {
                if (move) {
                    String fName = gameResManager.getFolderName();
                    String vPath = Environment.getExternalStorageDirectory().toString() + "/.dygameres";
                    // vPath ends in "/.dygameres", so the endsWith test below passes whenever
                    // fName is "dygameres.apps".
                    if (fName.equals("dygameres.apps")) {
                        if (!vPath.endsWith(fName)) {
                            File pathDir = new File(vPath);
                            if (pathDir.exists()) {
                                gl.moveDir(vPath, gameResManager.getDataRoot(), false);

                                // Rewrites the old directory prefix in app_list.config to the data
                                // root. For example, "<ext>/.dygameres/game_res/x" becomes
                                // getDataRoot() + "game_res/x". The file is written back only when
                                // the old prefix is present.
                                String path1 = gameResManager.getDataRoot() + "game_res/3rd/config/app_list.config";
                                String text = gameResManager.readFileContent(path1);
                                if (text != null && text.contains(vPath + "/")) {
                                    String newText = text.replaceAll(vPath + "/", gameResManager.getDataRoot());
                                    gameResManager.writeFile(path1, newText);
                                }
                                // The same prefix rewrite for upgrade_list.config.
                                path1 = gameResManager.getDataRoot() + "game_res/3rd/config/upgrade_list.config";
                                text = gameResManager.readFileContent(path1);
                                if (text != null && text.contains(vPath + "/")) {
                                    String newText = text.replaceAll(vPath + "/", gameResManager.getDataRoot());
                                    gameResManager.writeFile(path1, newText);
                                }
                            }
                        }
                    }
                    prefs.edit().putBoolean("gameCenterMoveOldDir", false).apply();
                }
                if (cfg) {
                    String cfgPath = gameResManager.getConfigDir();
                    String vPath = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps";
                    // Copies config from ".dygameres.apps" only when the config dir is not already
                    // inside it, the old app_list.config exists and the new one does not, so
                    // existing config is never overwritten.
                    if (!cfgPath.startsWith(vPath)) {
                        if (new File(vPath + "/game_res/3rd/config/app_list.config").exists()) {
                            if (!new File(cfgPath + "game_res/3rd/config/app_list.config").exists()) {
                                gl.moveDir(vPath, cfgPath, true);
                            }
                        }
                    }
                    prefs.edit().putBoolean("gameCenterCfg", false).apply();
                }
            }
        }

        // arg1 is 1 for returning users and 0 on first start. MSG_START_SYNC uses it to decide
        // when to start SyncService.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_SYNC, !firstStart ? 1 : 0, 0), 1000);

        // Queued here only if PT is already loaded. Otherwise initPtAndScheduleAppCheck queues the
        // check after loading.
        if (!prefs.getBoolean("appsChecked", false) && GameLauncher.isPtLoaded()) {
            mHandler.removeMessages(MSG_CHECK_APPS);
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_APPS, 10);
        }

        // Both calls run for their effects; the combined result is only logged.
        boolean canCallAssistance = ConnectAssistanceProvider.callAssistant(context, false)
                && PlatSdkHelper.canConnectAssistance(context);
        Log.d("MainActivity", "onCreate: connectAssistance = " + canCallAssistance);
    }

    /**
     * If PT is loaded, it launches; if not, it re-posts MSG_PT_INIT after 500 ms, and that message
     * calls this method again, so it polls until PT is loaded. An exception ends the polling,
     * since nothing is re-posted.
     */
    private void startPtInit() {
        try {
            //启动pt
            if (GameLauncher.isPtLoaded()) {
                LaunchHelper.launch(context, 0);
            } else {
                Message msg = mHandler.obtainMessage(MSG_PT_INIT);
                mHandler.sendMessageDelayed(msg, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost.
        if (mainFragment != null) {
            mainFragment.playLastUseAnimation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces any pending MSG_SYNC_OK with one due one second later, which deletes the temp
        // sync directory.
        mHandler.removeMessages(MSG_SYNC_OK);
        Message m = mHandler.obtainMessage(MSG_SYNC_OK);
        m.arg1 = 1;
        mHandler.sendMessageDelayed(m, 1000); //1秒钟再处理
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume: ");
        // The VIP lookup runs off the main thread on each resume.
        ThreadPoolManager.executeIo(this::reportVipType);

        // Paired with reportPageStay(context, 1) in onPause.
        PageStayUtil.markPageStart(1);
        // Starts a PT load only if none is loaded or in progress. The 10 ms delay lets onResume
        // finish first.
        if (!GameLauncher.isPtLoaded() && !ptLoading) {
            ptLoading = true;
            mHandler.removeMessages(MSG_PT_LOAD);
            mHandler.sendEmptyMessageDelayed(MSG_PT_LOAD, 10);
        }
        StartupTasks.startActivityTasks(this);
    }

    private void reportVipType() {
        // 若未登录，不再上报 vip 类型
        if (TextUtils.isEmpty(UserIdUtil.getUidAsync(context))) {
            return;
        }
        StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
        if (statisticsManager != null) {
            statisticsManager.putExtra_common_info("vipType",
                    VipManager.getInstance().getVipLevel(context));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        PageStayUtil.reportPageStay(context, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = getSharedPreferences("platform", Context.MODE_PRIVATE);
        // update_info is stored as a decimal string of bit flags, "0" when absent.
        String updateInfo = sharedPreferences.getString("update_info", "0");
        int updateCode = Integer.parseInt(updateInfo);
        // Bit 4 is cleared and saved, then the game process is killed if its pid is positive.
        if ((updateCode & 4) != 0) {
            updateCode = updateCode & ~4;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("update_info", String.valueOf(updateCode));
            editor.apply();

            int rpid = GameLauncher.getInstance().getGameProcessPid();
            if (rpid > 0) {
                android.os.Process.killProcess(rpid);
                UmengAgentUtil.notifyKillProcess(context);
            }
        }
        // Bit 2 works on the value already cleared of bit 4. For example, "6" is saved as "2"
        // above, then "0" here. commit writes synchronously so the cleared flag persists before
        // this process kills itself.
        if ((updateCode & 2) != 0) {
            //清空标记
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("update_info", String.valueOf(updateCode & ~2));
            editor.commit();

            //自杀
            int pid = android.os.Process.myPid();
            UmengAgentUtil.notifyKillProcess(context);
            android.os.Process.killProcess(pid);
        }

        // Skipped when bit 2 killed the process above. Otherwise it unbinds and drops every
        // pending handler message so none runs after destroy.
        unbindSmtService();
        mHandler.removeCallbacksAndMessages(null);

        AppOpenManager.getInstance().clearActivity();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first and can consume it.
        if (mainFragment.handleBackPressed()) {
            return;
        }
        // Back is ignored while finishing, and exceptions from the default handling are swallowed.
        if (!isFinishing()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Exceptions during touch dispatch are printed, and the event is reported as consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void markGuideViewed() {
        SharedPreferences sharedPreferences = getSharedPreferences("hello", Context.MODE_PRIVATE);
        // "guide_viewed" is written only once, while "nav" is written on every call.
        if (!sharedPreferences.getBoolean("guide_viewed", false)) {
            sharedPreferences.edit().putBoolean("guide_viewed", true).apply();
        }
        sharedPreferences.edit().putBoolean("nav", true).apply();
    }

    @Override
    public Fragment getFragment() {
        markGuideViewed();
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        return mainFragment;
    }

    private void bindSmtService() {
        SharedPreferences sp = getSharedPreferences("gameCenter_setting", Context.MODE_PRIVATE);

        // The "bg_running" setting defaults to true; when false, the service is not bound.
        if (!sp.getBoolean("bg_running", true)) return;
        if (smtServiceConnection == null) {
            smtServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    smtServiceBinder = RemoteMonitorService.RemoteMonitorStub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    smtServiceBinder = null;
                }
            };
        }

        // An explicit component in this app's own package. Binding through the application context
        // keeps it from being tied to this activity.
        Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
        getApplicationContext().bindService(intent
                , smtServiceConnection
                , BIND_AUTO_CREATE);
    }

    private void unbindSmtService() {
        // Before onServiceConnected there is no binder, so nothing is unbound and the connection
        // is kept for reuse.
        if (smtServiceConnection != null && smtServiceBinder != null) {
            getApplicationContext().unbindService(smtServiceConnection);
            smtServiceConnection = null;
            smtServiceBinder = null;
        }
    }

    @Override
    public void setDeleteOnBack(boolean del) {
        deleteOnBack = del;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so onBackPressed is not reached while deleteOnBack
        // is set.
        if (KeyEvent.KEYCODE_BACK == keyCode && deleteOnBack) {
            Intent intent = new Intent(getPackageName() + ".action.dele");
            sendBroadcast(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results are handled first and end processing here.
        if (GoogleLoginUtil.getInstance(context).onActivityResult(requestCode, data)) {
            return;
        }
        // Code 1001 runs the pending PermissionManager callback. Code 1002 closes the activity if
        // storage permission is still missing when the user returns.
        if (requestCode == 1001) {
            PermissionManager.getInstance()
                    .executeCallback(this);
        } else if (requestCode == 1002) {
            boolean allow = PermissionManager.getInstance().isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!allow) {
                ToastUtil.showToast(context, R.string.permission_string);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("MainActivity", "onRequestPermissionsResult " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            PermissionManager.getInstance()
                    .executeCallback(this);
        } else if (requestCode == 1002) {
            boolean allow = PermissionManager.getInstance().isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (allow) {
                if (firstStart) {
                    prefs.edit().putBoolean("gameCenterFirstStart", false)
                            .putLong("firstStartTime", System.currentTimeMillis())
                            .putBoolean("gameCenterMoveOldDir", false)
                            .putBoolean("gameCenterCfg", false)
                            .apply();
                    Log.d("MainActivity", "onRequestPermissionsResult: mFistStart = " + firstStart);
                    PlatformSdk.resetMaxUserId(context);
                }
            } else {
                ToastUtil.showToast(context, R.string.permission_string);
                finish();
            }
            if (!allow) {
                EventTracker.create().reset().description("主界面权限拒绝").priKey1(100000).priKey2(2).intKey0().buildImmediate(context);
            } else {
                EventTracker.create().reset().description("主界面权限允许").priKey1(100000).priKey2(1).intKey0().buildImmediate(context);
            }
        }
    }

    /**
     * Message codes for mHandler. For MSG_START_SYNC and MSG_SYNC_TIMEOUT, arg1 is 1 for returning
     * users and 0 on first start.
     */
    static final int MSG_START_SYNC = 1;
    static final int MSG_PT_INIT = 2;
    static final int MSG_SYNC_TIMEOUT = 3;
    static final int MSG_SYNC_OK = 4;
    static final int MSG_PT_LOAD = 6;

    static final int MSG_CHECK_APPS = 8;

    /**
     * Records each app package for every user id, using the merged list for that user. User 0 also
     * gets the type-1 apps. Null entries are skipped. On an exception "appsChecked" stays unset,
     * so a later MSG_CHECK_APPS runs the check again.
     */
    private void checkAppsAndMark() {
        try {
            RunningAppManager ram = RunningAppManager.getInstance();
            for (Integer userId : ram.getUserIds()) {
                int u = userId;
                ArrayList<AppInfo> apps = InitialData.getInstance(this.context).getMergedAppList(-1, u);

                if (u == 0) {
                    ArrayList<AppInfo> extraApps = InitialData.getInstance(this.context).getAppListByType(1);
                    apps.addAll(extraApps);
                }
                if (apps.size() > 0) {
                    for (AppInfo app: apps) {
                        if (app == null) continue;
                        ram.recordApp(u, app.getAppPackageName(), 24L, false);
                    }
                }
            }
            if (prefs != null) {
                prefs.edit().putBoolean("appsChecked", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an IO thread. It initialises PT if needed, then queues the app check unless it is
     * already marked done.
     */
    private void initPtAndScheduleAppCheck() {
        try {
            if (!GameLauncher.isPtLoaded()) {
                GameLauncher.vmInit(context);
            }
            if (!prefs.getBoolean("appsChecked", false)) {
                mHandler.removeMessages(MSG_CHECK_APPS);
                mHandler.sendEmptyMessage(MSG_CHECK_APPS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset even after an exception so a later onResume can retry the load.
        ptLoading = false;
    }

    /**
     * Bound to the main looper, so posts from IO threads are handled on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SYNC: {
                    int isUpdate = msg.arg1;
                    File f = new File(GameLauncher.getTempSyncDir(context));
                    // If the temp sync directory exists, a returning user waits 2 s for
                    // MSG_SYNC_TIMEOUT. If it does not exist, the service starts at once.
                    if (f.exists()) {
                        mHandler.removeMessages(MSG_SYNC_TIMEOUT);
                        Message message = mHandler.obtainMessage(MSG_SYNC_TIMEOUT);
                        message.arg1 = isUpdate;
                        mHandler.sendMessageDelayed(message, 2000);
                    } else {
                        f.delete();
                        //start sync
                        if (isUpdate == 1) {
                            Intent intent = new Intent(context.getPackageName() + ".action.smtmasrv");
                            intent.setPackage(context.getPackageName());
                            intent.setComponent(new ComponentName(context.getPackageName(), SyncService.class.getName()));
                            try {
                                startService(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // On first start the service starts here whether or not the directory exists.
                    // The timeout queued above then only deletes the directory.
                    if (isUpdate == 0) {
                        //直接启动同步服务
                        Intent intent = new Intent(context.getPackageName() + ".action.smtmasrv");
                        intent.setComponent(new ComponentName(context.getPackageName(), SyncService.class.getName()));
                        intent.setPackage(context.getPackageName());
                        try {
                            startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MSG_PT_INIT: {
                    startPtInit();
                    break;
                }
                case MSG_SYNC_TIMEOUT: {
                    // Removes the temp sync directory and starts SyncService for returning users
                    // only.
                    File f1 = new File(GameLauncher.getTempSyncDir(context));
                    f1.delete();
                    //start sync
                    if (msg.arg1 == 1) {
                        Intent intent = new Intent(context.getPackageName() + ".action.smtmasrv");
                        intent.setPackage(context.getPackageName());
                        intent.setComponent(new ComponentName(context.getPackageName(), SyncService.class.getName()));
                        try {
                            startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MSG_SYNC_OK: {
                    try {
                        // Errors while deleting are ignored.
                        File f = new File(GameLauncher.getTempSyncDir(context));
                        f.delete();
                    } catch (Exception e) {
                        //abort
                    }
                    break;
                }
                case MSG_PT_LOAD: {
                    // The PT load moves to an IO thread.
                    ThreadPoolManager.executeIo(MainActivity.this::initPtAndScheduleAppCheck);
                    break;
                }
                case MSG_CHECK_APPS: {
                    boolean checked = true;
                    // Re-reading the flag on the main thread stops duplicate messages from running
                    // the check after it is done. A null prefs counts as already checked.
                    if (prefs != null) {
                        checked = prefs.getBoolean("appsChecked", false);
                    }
                    Log.d("MainActivity", "MSG_CHECK_APPS = " + checked);
                    if (checked) break;
                    ThreadPoolManager.executeIo(MainActivity.this::checkAppsAndMark);
                    break;
                }
            }
        }
    };

    public static Intent createLaunchIntent(Context ctx) {
        // Groups are tested in the order A, B, C and the first match wins. With no group,
        // MainActivity itself is used.
        if (AbTestHelper.isGroupA(ctx)) {
            return new Intent(ctx, AB_MainActivityAY1.class);
        } else if (AbTestHelper.isGroupB(ctx)) {
            return new Intent(ctx, AB_MainActivityAZ1.class);
        } else if (AbTestHelper.isGroupC(ctx)) {
            return new Intent(ctx, AB_MainActivityBA1.class);
        }
        return new Intent(ctx, MainActivity.class);
    }

    public static void launchMain(Context ctx) {
        // Starts whichever class createLaunchIntent picks, with no extra intent flags.
        ctx.startActivity(createLaunchIntent(ctx));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A RAM report after 5 s on stop, next to the 2 s report posted in onCreate.
        MemoryUtil.postRamReportAfter5s(context);
    }
}
