/*
 * Runs a long-lived Android service that receives command intents and turns them into plugin-side
 * work: adding, pre-starting, launching, repairing or removing packages for a given user id. It
 * also exposes a binder for querying and stopping running packages. onStartCommand dispatches on
 * the intent action, handing slow work to ThreadPoolManager IO threads and delayed steps to
 * messageHandler on the main looper. Finished work announces itself with the
 * "<package>.action.addList.done" broadcast and sets the static serviceState to idle. onCreate
 * starts a Timer whose PeriodicTask keeps SmtCService started and uploads statistics at most every
 * eight hours, and it binds to SmtCService three seconds later. The shared preference files
 * "srvtime" and "UPLOADTIME" keep timestamps and the first-upload flag between runs.
 */
package com.galtenor.kxqp;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.StatsAgentUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.staticslio.StatisticsManager;
import com.galtenor.kxqp.core.AppEntry;
import com.plugin.core.AppListManager;
import com.plugin.core.AppLockService;
import com.galtenor.kxqp.core.CServiceProxy;
import com.plugin.core.PluginManager;
import com.galtenor.kxqp.core.RemoteMonitorService;
import com.galtenor.kxqp.core.SmtCService;
import com.ads.device.AppInfoUtil;
import com.app.main.AbTestHelper;
import com.plugin.core.helper.EventTracker;
import com.plugin.core.helper.NotificationHelper;
import com.plugin.core.helper.RunningAppManager;
import com.app.main.ToastUtil;
import com.plugin.core.res.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SmtServService extends Service {
    /**
     * -1 is the not-yet-fetched sentinel; because the field is static, a fetched value survives a
     * service restart within the same process.
     */
    private static int defDisplayStyle = -1;//为了防止重复获取，定义一个私有变量来保存
    private static final String TAG = "SmtServService";
    /**
     * Set from getPackageName in onCreate and used to build the package-scoped action strings
     * compared in onStartCommand and sent as broadcasts.
     */
    private String packageName;
    /**
     * Non-null from the first bindCService until unbindCService; the same object is reused for
     * every rebind in between.
     */
    private ServiceConnection cServiceConnection = null;
    /**
     * Filled only by onServiceConnected and cleared on disconnect or unbind, so it is null
     * whenever SmtCService is not connected.
     */
    private CServiceProxy cServiceProxy = null;
    private Context context;
    /**
     * Set from the "stop" extra of each non-null start intent and reset to false by a null intent;
     * onDestroy restarts SmtCService only while it is false.
     */
    private boolean stopRequested = false;
    /**
     * Single binder instance returned by every onBind call.
     */
    private IBinder binder = new MemoryInfoBinder();
    public boolean stateReady = false;
    public boolean autoStart = true;
    public boolean keepAlive = true;

    /**
     * Binder handed to clients through onBind; its methods read RunningAppManager and drive
     * AppLockService for the user ids they are given.
     */
    public class MemoryInfoBinder extends RemoteMonitorService.RemoteMonitorStub {
        @Override
        public List queryRunningApps(int infoType) throws RemoteException {
            // The argument is passed on as a user id, so infoType selects whose running apps are
            // listed.
            return getRunningAppInfos(infoType);
        }

        /**
         * 获取正在运行的的app
         */
        public ArrayList<HashMap> getRunningAppInfos(int userId) {
            // Copies the maps out of the SparseArray in index order; SparseArray keeps its keys
            // sorted ascending, so the list follows key order, and a user with nothing running
            // gives an empty list.
            ArrayList<HashMap> list = new ArrayList();
            SparseArray<HashMap> apps = RunningAppManager.getInstance().getAppsByUser(userId);
            Log.d(TAG, "getRunningAppMemoryInfos: " + apps.size());
            for (int i = 0; i < apps.size(); i++) {
                list.add(apps.get(apps.keyAt(i)));
            }
            return list;
        }

        @Override
        public boolean stopPackageForUser(String pkg, int userId) {
            RunningAppManager runningAppManager = RunningAppManager.getInstance();
            SparseArray<HashMap> apps;
            // Upper bound of the user scan, inclusive.
            int maxUserId = AppLockService.getMaxUserId(context);
            Log.d(TAG, "stop: 1" + packageName);
            // With userId -1 every user from 0 to maxUserId is scanned, e.g. maxUserId 2 scans
            // users 0, 1 and 2; any other value matches only that index, and a value above
            // maxUserId matches none. The method returns true in every case, whether or not a
            // matching process was found.
            for (int i = 0; i <= maxUserId; i++) {
                //-1全部用户，否则遍历到指定用户
                if (userId == -1 || userId == i) {
                    apps = runningAppManager.getAppsByUser(i);

                    for (int j = 0; j < apps.size(); j++) {
                        // Each running-app map must hold a "pkg" entry, because toString is called
                        // on it directly; TextUtils.equals also counts two nulls as equal.
                        String pkgTemp = apps.get(apps.keyAt(j)).get("pkg").toString();
                        if (TextUtils.equals(pkg, pkgTemp)) {
                            AppLockService.getInstance().stopAppProcess(context, pkgTemp, i);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean isProcessRunning(String pkg, int userId) {
            // Delegates straight to AppLockService for the given package and user.
            return AppLockService.getInstance().isProcessRunning(pkg, userId);
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public Map<String, Long> getStats() {
            return null;
        }

        @Override
        public void release() {

        }
    }

    /**
     * Shared AppListManager singleton, set in onCreate and re-initialised before removals; used to
     * create, load and drop app entries.
     */
    AppListManager guideManager = null;
    /**
     * Value written to serviceState once a batch of package work finishes.
     */
    public static int STATE_IDLE = 2;

    /**
     * Lazy cache of the "use_ignored" preference; -1 means not yet read, so the file is read only
     * on the first onStartCommand.
     */
    private int useIgnored = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // serviceState goes to 0 here, to 1 while an add-apps request is in flight, and to
        // STATE_IDLE (2) when processing completes.
        serviceState = 0;

        context = this;
        packageName = this.getPackageName();

        messageHandler.removeMessages(MSG_BIND_C_SERVICES);
        // Binding to SmtCService is deferred three seconds through MSG_BIND_C_SERVICES instead of
        // being done inline.
        messageHandler.sendEmptyMessageDelayed(MSG_BIND_C_SERVICES, 3000);
        // PluginManager is attached here, before any command can arrive, because onStartCommand
        // always follows onCreate.
        PluginManager.getInstance().attach(context);
        // From Honeycomb on, MODE_MULTI_PROCESS makes this file reload values written by other
        // processes; older versions fall back to MODE_PRIVATE.
        SharedPreferences sp = getSharedPreferences("srvtime", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? MODE_MULTI_PROCESS : MODE_PRIVATE);
        long preSrvTime = sp.getLong("srv_time", 0);
        boolean isFirst = isFirstSend();
        Log.d(TAG, "onPost   jsonString: onCreate: srv_time = " + preSrvTime + ", " + isFirst + ", mEmptyTimer " + mEmptyTimer);
        // Triggers the first-time basic-info upload only when FIRST_SENT is still false and no
        // earlier creation has stored srv_time, i.e. on the very first start; later requests can
        // still reach it through MSG_FIRST_UPLOAD.
        if (!isFirst && preSrvTime == 0) {
            checkAndUploadFirstSend();
        }
        if (mEmptyTimer == null) {
            // Stamps srv_time with the creation time so that onStartCommand can notice the clock
            // being set back; commit writes synchronously.
            sp.edit().putLong("srv_time", System.currentTimeMillis()).commit();
            // The first tick comes after one second when FIRST_SENT is already true and after
            // three minutes otherwise, then repeats at the fixed period.
            mEmptyTimer = new Timer();
            //间隔时间设置为10分钟
            mEmptyTimer.scheduleAtFixedRate(new PeriodicTask(), isFirstSend() ? TimeUnit.SECONDS.toMillis(1) : TimeUnit.MINUTES.toMillis(3), TimeUnit.MINUTES.toMillis(10));
        }
        guideManager = AppListManager.getInstance();
        guideManager.init(this.context);
    }

    private boolean isFirstSend() {
        // Reads the flag written by uploadBasicInfo; it defaults to false until a first upload has
        // gone through, so true here means it already happened.
        SharedPreferences prefs = context.getSharedPreferences("UPLOADTIME", MODE_PRIVATE);

        boolean isFirst = prefs.getBoolean("FIRST_SENT", false);
        Log.d(TAG, "isFirstSend: " + isFirst);
        return isFirst;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any foreground notification left by the start branches before the timers and
        // binding are torn down.
        stopForeground(true);

        // Both timers are cancelled and nulled so their tasks stop calling into the destroyed
        // context.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mEmptyTimer != null) {
            mEmptyTimer.cancel();
            mEmptyTimer = null;
        }
        // Drops a still-pending bind so it cannot fire after the unbind below.
        messageHandler.removeMessages(MSG_BIND_C_SERVICES);
        unbindCService();

        // Unless the last start intent asked to stop, SmtCService is started again on the way out;
        // a failing startService is only printed.
        if (!stopRequested) {
            Intent intent = new Intent(context, SmtCService.class);
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private Timer mTimer;
    private Timer mEmptyTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, gives a null action and ends in the
        // branch that returns START_STICKY.
        String action = intent == null ? null : intent.getAction();
        long preSrvTime = getSharedPreferences("srvtime", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? MODE_MULTI_PROCESS : MODE_PRIVATE).getLong("srv_time", 0);
        // Detects the wall clock being set back: with stored srv_time 1,000,000 and now 990,000,
        // 995,000 < 1,000,000, so the timer is rebuilt, while the five-second margin ignores small
        // differences. The rebuild happens only if a timer already exists, and the new one first
        // fires after 3 s.
        if (System.currentTimeMillis() + 5 * 1000 < preSrvTime) {
            //检查到用户修改时间后，让周期任务立即运行一次，后面然后每隔10分钟运行一次
            if (mEmptyTimer != null) {
                mEmptyTimer.cancel();
                mEmptyTimer = null;
                mEmptyTimer = new Timer();
                mEmptyTimer.scheduleAtFixedRate(new PeriodicTask(), 3000, 1000 * 60 * 10);
            }
        }
        // Read only while the cache still holds -1; later starts reuse the value.
        if (useIgnored == -1) {
            useIgnored = getSharedPreferences("hello", MODE_PRIVATE).getInt("use_ignored", 0);
        }
        if (intent != null) {
            // A true "stop" extra unbinds, stops this service and returns START_NOT_STICKY so the
            // system does not recreate it; stopRequested stays true, so onDestroy skips restarting
            // SmtCService.
            stopRequested = intent.getBooleanExtra("stop", false);
            if (stopRequested) {
                unbindCService();
                stopService(new Intent(this, SmtServService.class));
                return START_NOT_STICKY;
            } else if (ACTION_START_SMT_SERVICE.equals(action)) {
                // With src 1 the notification is posted and removed at once, startForeground then
                // stopForeground(true); a null notification skips the first call, and
                // startForeground errors are only printed.
                if (intent.getIntExtra("src", 0) == 1) {
                    Notification notification = NotificationHelper.createServiceNotification(context);
                    if (notification != null) {
                        try {
                            startForeground(SERVICE_ALIVE_NOTIFY, notification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    stopForeground(true);
                }
                return START_STICKY;
            } else if (ACTION_START_SMARTSERVICE.equals(action)) {
                // ACTION_START_SMARTSERVICE, like ACTION_INIT below, only keeps the service sticky
                // without further work.
                return START_STICKY;
            } else if (ACTION_ADD_APPS.equals(action)) {
                // Marks the service busy until processGuidePackages or the failed load retry sets
                // STATE_IDLE.
                serviceState = 1;
                // pkgs is a ';'-separated package list. It is handled at once when the plugin
                // runtime is loaded, otherwise through MSG_LOAD_PLT, which first clears any
                // earlier pending load.
                String pkgs = intent.getStringExtra("pkgs");
                intent.getIntExtra("defSet", -1);
                if (PluginManager.isPtLoaded()) {
                    addGuidePackages(pkgs);
                } else {
                    messageHandler.removeMessages(MSG_LOAD_PLT);
                    Message msg = messageHandler.obtainMessage(MSG_LOAD_PLT);
                    msg.obj = pkgs;
                    messageHandler.sendMessage(msg);
                }

                // A second message carrying the same list is posted with what 6 for 30 seconds
                // later.
                Message m = new Message();
                m.what = 6;
                m.obj = pkgs;
                messageHandler.sendMessageDelayed(m, 30 * 1000);
                return START_STICKY;
            } else if (ACTION_UPLOAD.equals(action)) {
                //service第一次启动，上传第一次统计
                String comApkNames = intent.getStringExtra("comApkNames");
                // Posts MSG_FIRST_UPLOAD (4), which runs checkAndUploadFirstSend after 30 seconds.
                Message m = new Message();
                Log.e(TAG, "firststart" + comApkNames);
                m.what = 4;
                m.obj = comApkNames;
                messageHandler.sendMessageDelayed(m, 30 * 1000);
                return START_STICKY;
            } else if (ACTION_RECOM_APP_ADD.equals(action)) {
                // Posts what 5 three seconds later with no payload.
                messageHandler.sendEmptyMessageDelayed(5, 3 * 1000);
                Log.e(TAG, "dianjijiahao ");
                return START_STICKY;
            } else if (ACTION_REFERRER.equals(action)) {
                String advers = intent.getStringExtra("referrer");
                Message m = new Message();
                // The referrer string is posted as what 7 after 30 seconds.
                m.what = 7;
                m.obj = advers;
                messageHandler.sendMessageDelayed(m, 30 * 1000);
                return START_STICKY;
            } else if (ACTION_APP_SELECT.equals(action)) {
                String pkgs_sel = intent.getStringExtra("app_select");
                Log.e(TAG, pkgs_sel);
                Message msg = new Message();
                msg.obj = pkgs_sel;
                msg.what = 6;
                // A zero delay still goes through the main queue, so the selection is handled
                // after this method returns.
                messageHandler.sendMessageDelayed(msg, 0);
                return START_STICKY;
            } else if (action != null && action.equals(ACTION_INIT)) {
                return START_STICKY;
            } else if (AD_LOAD.equals(action)) {
            } else if (T490.equals(action)) {
                // Three flags are checked in order: guide_page posts what 11 after 30 s,
                // PermSetting posts what 9 after 15 s, and first_enable posts what 10 after 15 s.
                // If none is set, the branch falls through to super.onStartCommand.
                boolean isStart = intent.getBooleanExtra("guide_page", false);
                if (isStart) {
                    Message m = new Message();
                    m.what = 11;
                    messageHandler.sendMessageDelayed(m, 30 * 1000);
                    return START_STICKY;
                } else {
                    boolean permSet = intent.getBooleanExtra("PermSetting", false);
                    if (permSet) {
                        Message message = new Message();
                        message.what = 9;
                        messageHandler.sendMessageDelayed(message, 15 * 1000);
                        return START_STICKY;
                    } else {
                        boolean isFirstEnable = intent.getBooleanExtra("first_enable", false);
                        if (isFirstEnable) {
                            Message message = new Message();
                            message.what = 10;
                            messageHandler.sendMessageDelayed(message, 15 * 1000);
                            return START_STICKY;
                        }
                    }
                }
            } else if (ACTION_APPSFLYER.equals(action)) {
                // Checks is_fb, is_adwords, is_twitter and is_otherInstall in that order and acts
                // on the first true one, posting its data as what 12 to 15 after 20 s. Adwords
                // needs both data and agency non-null, the others only their data, and any unmet
                // condition falls through to super.onStartCommand.
                boolean isStart = intent.getBooleanExtra("is_fb", false);
                if (isStart) {
                    String staticdata = intent.getStringExtra("Fb_staticData");
                    if (staticdata != null) {
                        Message msg = new Message();
                        msg.obj = staticdata;
                        msg.what = 12;
                        messageHandler.sendMessageDelayed(msg, 20 * 1000);
                        return START_STICKY;
                    }
                } else {
                    isStart = intent.getBooleanExtra("is_adwords", false);
                    if (isStart) {
                        String data = intent.getStringExtra("Adwords_staticData");
                        String agency = intent.getStringExtra("agency");
                        Bundle bundle = new Bundle();
                        bundle.putString("adwords_staticData", data);
                        bundle.putString("agency", agency);
                        if (data != null && agency != null) {
                            Message msg = new Message();
                            msg.setData(bundle);
                            msg.what = 13;
                            messageHandler.sendMessageDelayed(msg, 20 * 1000);
                            return START_STICKY;
                        }
                    } else {
                        isStart = intent.getBooleanExtra("is_twitter", false);
                        if (isStart) {
                            String data = intent.getStringExtra("Twitter_staticData");
                            String agency = intent.getStringExtra("agency");
                            Bundle bundle = new Bundle();
                            bundle.putString("twitter_staticData", data);
                            bundle.putString("agency", agency);
                            if (data != null) {
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = 14;
                                messageHandler.sendMessageDelayed(msg, 20 * 1000);
                                return START_STICKY;
                            }

                        } else {
                            isStart = intent.getBooleanExtra("is_otherInstall", false);
                            if (isStart) {
                                String data = intent.getStringExtra("OtherInstall_staticData");
                                String agency = intent.getStringExtra("agency");
                                Bundle bundle = new Bundle();
                                bundle.putString("OtherInstall_staticData", data);
                                bundle.putString("agency", agency);
                                if (data != null) {
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    msg.what = 15;
                                    messageHandler.sendMessageDelayed(msg, 20 * 1000);
                                    return START_STICKY;
                                }
                            }
                        }
                    }
                }
                //安装插件启动的64位
            } else if ((packageName + ".action.plta64").equals(action)) {
                // The action string is built from this app's package name. type selects the
                // install-like flows (1, 4 to 7), launch (2) or removal (3), and uid names the
                // target user, defaulting to 0.
                int type = intent.getIntExtra("type", -1);
                int uid = intent.getIntExtra("uid", 0);
                final String path = intent.getStringExtra("path");
                Log.d(TAG, "onStartCommand type = " + type + ", path = " + path + "  uid:" + uid + "  type:" + type);
                Log.d(TAG, "64位收到广播 from=" + intent.getIntExtra("from", 0));
                switch (type) {
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Foreground is entered before the plugin work starts; several of these
                        // flows call stopForeground(true) when their worker thread finishes.
                        Notification notification = NotificationHelper.createServiceNotification(context);
                        if (notification != null) {
                            try {
                                // From Android N on, a different fixed notification id is used
                                // instead of SERVICE_ALIVE_NOTIFY.
                                startForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 268435456 : SERVICE_ALIVE_NOTIFY, notification);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        final String pkg = intent.getStringExtra("pkg");
                        // Loads the plugin runtime on demand; a failure is only printed, and the
                        // isPtLoaded check below then skips the work with a log line.
                        try {
                            if (!PluginManager.isPtLoaded()) {
                                PluginManager.vmInit(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (PluginManager.isPtLoaded()) {
                            switch (type) {
                                case 1:
                                case 4:
                                    //漂浮动画是否已经在播放
                                    if (!addAppsPending) {
                                        mFrom = intent.getIntExtra("from", 0);
                                        Log.d(TAG, "mFrom=" + mFrom + "   type:" + type);
                                        addAppsPending = true;
                                        addAppsForUid(pkg, uid, true, type == 4);
                                    }
                                    break;
                                case 5:
                                    // multi_uid is a per-user mask in which character i being '1'
                                    // means user i: "101" adds pkg for users 0 and 2 and skips 1.
                                    // These runs launch the app, pass arm64 false and do not
                                    // consult addAppsPending.
                                    String uids = intent.getStringExtra("multi_uid");
                                    Log.d(TAG, "multi_uid=" + uids);
                                    if (!TextUtils.isEmpty(uids)) {
                                        int length = uids.length();
                                        char c;
                                        for (int i = 0; i < length; i++) {
                                            c = uids.charAt(i);
                                            if (c == '1') {
                                                addAppsForUid(pkg, i, true, false);
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                    // A from value of 3 routes to a background repair for uid,
                                    // passing path as repairAppInBackground's pkg argument; any
                                    // other value caches path as a priority app.
                                    mFrom = intent.getIntExtra("from", 0);
                                    if (mFrom == 3) {
                                        repairAppInBackground(context, path, uid);
                                    } else {
                                        addPriorityApp(pkg, path);
                                    }
                                    break;
                                case 7:
                                    // Reinstalls and then launches on an IO thread.
                                    scheduleLaunch(context, pkg, path, uid);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            Log.d(TAG, "onStartCommand PLT_TYPE_INSTALL not loadeded");
                        }
                        break;
                    case 2:

                        // With pre_start true the package is only pre-started, and only when
                        // AppListManager reports it blocked; with false it is launched for the
                        // user. ret is only logged.
                        boolean preStart = intent.getBooleanExtra("pre_start", false);
                        AppLockService appLockService = AppLockService.getInstance();
                        String pkgName = intent.getStringExtra("pkg");
                        String apkPath = path;
                        boolean ret = false;

                        try {
                            if (!PluginManager.isPtLoaded()) {
                                PluginManager.vmInit(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "preStart = " + preStart);
                        AppLockService.getInstance().isProcessRunning(pkgName, uid);
                        if (preStart) {
                            if (AppListManager.isBlocked(pkgName, context)) {
                                ret = appLockService.preStartAppForUser(context, apkPath, pkgName, uid);
                            }
                        } else {
                            ret = appLockService.launchAppForUser(context, apkPath, pkgName, uid);
                        }
                        Log.d(TAG, "ret = " + ret);
                        break;
                    case 3:
                        String removePkg = intent.getStringExtra("pkg");
                        try {
                            if (!PluginManager.isPtLoaded()) {
                                PluginManager.vmInit(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (PluginManager.isPtLoaded()) {
                            // guideManager is re-initialised before the entry is removed from the
                            // list file, then the package is uninstalled for uid.
                            guideManager.init(context);
                            guideManager.removeFromAppListFile2(removePkg, uid, true);
                            AppLockService.getInstance().uninstallAppForUser(context, removePkg, 0, uid);
                        } else {
                            Log.d(TAG, "onStartCommand PLT_TYPE_REMOVE not loadeded");
                        }
                        break;
                    default:
                        break;
                }
            } else if ((packageName + ".action.refresh_pay").equals(action) || (packageName + ".action.refresh_pay_new").equals(action)) {
            } else if ((packageName + ".action.write.info.sp").equals(action)) {
            } else if ((packageName + ".action_check_cache_icon").equals(action)) {
            } else if ((packageName + ".action.compet.product.pkg").equals(action)) {
                final String competPkg = intent.getStringExtra("pkg");
                LogUtil.logInfo(TAG, "onStartCommand: pkg = " + competPkg);
                if (!TextUtils.isEmpty(competPkg)) {
                    // The idle handler runs once on the current looper when its queue next goes
                    // idle, because returning false removes it; an empty package name is never
                    // reported.
                    Looper.myQueue().addIdleHandler(() -> {
                        reportCompetitorInstall(competPkg);
                        return false;
                    });
                }
            } else if ((packageName + ".action.app_use_time").equals(action)) {
                final long time = intent.getLongExtra("activityTime", 0);
                if (time > 0) {
                    // Same one-shot idle scheduling; a missing or zero activityTime is ignored.
                    Looper.myQueue().addIdleHandler(() -> {
                        reportUsageTime(time);
                        return false;
                    });
                }
            }
        } else {
            // A null intent comes from the system restarting a sticky service; it clears
            // stopRequested and stays sticky.
            stopRequested = false;
            return START_STICKY;
        }

        // Unmatched actions, and branches whose conditions were not met, return the base Service
        // result.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 客户端时长
     **/
    private boolean reportUsageTime(long time) {
        // Records a usage-time event under key 27000 carrying the duration.
        EventTracker.create().reset().description("客户端使用时长").priKey1(27000).longKey1(time).build(context);
        return false;
    }


    private boolean reportCompetitorInstall(String pkg) {

        // Sends a competitor-install event immediately, with the package packed by ParamsBuilder.
        EventTracker.create().reset().description("安装竞品").priKey1(16000).stringKey1(
                ParamsBuilder.create().prepare().put("pkg", pkg).build()
        ).buildImmediate(context);

        return false;
    }

    private void addGuidePackages(String pkgs) {
        // Guide additions always run for user 0 without the arm64 flag.
        addGuidePackagesAbi(pkgs, false);
    }

    private void addGuidePackagesAbi(String pkgs, boolean arm64) {
        Log.d(TAG, "guideAdd pkgs=" + pkgs + " arm64 =" + arm64);
        // Entries are created on the caller's thread. Splitting stops at the first empty segment,
        // so "a;;b" creates only "a", while split drops trailing empties, so "a;b;" creates both.
        // A null or empty list creates nothing but still schedules the IO pass.
        if (pkgs != null && pkgs.length() > 0) {
            String[] packages = pkgs.split(";");
            for (int i = 0; i < packages.length; i++) {
                if (packages[i].length() <= 0) {
                    break;
                }
                guideManager.createAppEntry(packages[i], 0, arm64);
            }
        }
        // The IO pass reloads the same list, so createAppEntry has already run for every package
        // before it starts.
        ThreadPoolManager.executeIo(() -> {
            processGuidePackages(pkgs, arm64);
        });

    }

    private void processGuidePackages(String pkgs, boolean arm64) {
        if (pkgs != null && pkgs.length() > 0) {
            String[] packages = pkgs.split(";");
            for (int i = 0; i < packages.length; i++) {
                if (packages[i].length() <= 0) {
                    break;
                }
                // A package whose entry loads as null is removed from the list file instead of
                // being imported.
                AppEntry sg = guideManager.loadAppEntry(packages[i], 0);
                Log.d(TAG, "sg=" + sg);
                if (sg != null) {
                    // The done broadcast goes out only when the last package loads; if the last
                    // one fails, or an empty segment stops the loop early, this method sends none.
                    if (i == packages.length - 1) {
                        Log.d(TAG, "发送结束动画的广播");
                        sendBroadcast(new Intent(this.packageName + ".action.addList.done"));
                    }
                    if (PluginManager.getInstance().isSupported(packages[i], context)) {
                        PluginManager.getInstance().addGoogleGames(context, 0);
                    }
                    // Imports the login SDK for each loaded package, then pre-starts the package
                    // when AppListManager marks it blocked.
                    PluginManager.getInstance().importLoginSdkInternal(context, packages[i], 0, arm64, true);
                    if (AppListManager.isBlocked(packages[i], context)) {
                        AppLockService.getInstance().preStartAppForUser(context, sg.apkPath, packages[i], 0);
                    }
                } else {
                    guideManager.removeFromAppListFile2(packages[i], 0, arm64);
                }
            }
        }
        // Always reached, even for an empty list, so the service returns to idle; foreground is
        // stopped only for arm64 batches, which addGuidePackages never passes.
        serviceState = STATE_IDLE;
        if (arm64) {
            stopForeground(true);
        }
    }

    /**
     * Same split-and-create as the guide path but for a chosen user, passing start as
     * createAppEntry's third argument.
     */
    private void addAppsForUid(String pkgs, int uid, boolean start, boolean arm64) {
        if (pkgs != null && pkgs.length() > 0) {
            String[] packages = pkgs.split(";");
            for (int i = 0; i < packages.length; i++) {
                if (packages[i].length() <= 0) {
                    break;
                }
                guideManager.createAppEntry(packages[i], uid, start);
            }
        }
        ThreadPoolManager.executeIo(() -> {
            processAddApps(pkgs, uid, start, arm64);
        });

    }

    /**
     * Source tag of the current request, copied into every done broadcast; it is written on the
     * main thread and read by IO workers.
     */
    private int mFrom;
    /**
     * Set before a type 1 or 4 batch starts and cleared at the end of processAddApps.
     */
    private boolean addAppsPending = false;

    private void processAddApps(String pkgs, int uid, boolean start, boolean arm64) {
        // Records whether the done broadcast was already sent inside the loop.
        boolean anim = false;
        if (pkgs != null && pkgs.length() > 0) {
            Log.d(TAG, "addApps: " + pkgs);
            String[] packages = pkgs.split(";");
            // length counts every split segment, so a single-package request has length exactly 1.
            int length = packages.length;
            for (int i = 0; i < packages.length; i++) {
                if (packages[i].length() <= 0) {
                    break;
                }
                AppEntry sg = guideManager.loadAppEntry(packages[i], uid);
                if (sg != null) {
                    // start true launches each loaded package for uid; start false instead
                    // pre-starts blocked packages further down.
                    if (start) {
                        AppLockService.getInstance().launchAppForUser(context, sg.apkPath, packages[i], uid);
                    }
                    Log.d(TAG, "addApps start=" + start + ", arm64 = " + arm64 + ", mFrom = " + mFrom + "  uid:" + uid + "  len:" + length);
                    // A one-package arm64 batch sends its done broadcast as soon as that package
                    // loads, before the SDK import, clears addAppsPending early and sets anim so
                    // the broadcast is not repeated. For example, "p" with arm64 sends one
                    // broadcast inside the loop, and "p;q" sends one after it.
                    if (length == 1) {
                        if (arm64) {
                            addAppsPending = false;
                            anim = true;
                            Intent intent = new Intent(this.packageName + ".action.addList.done");
                            intent.putExtra("from", mFrom);
                            sendBroadcast(intent);
                        }
                    }
                    if (PluginManager.getInstance().isSupported(packages[i], context)) {
                        PluginManager.getInstance().addGoogleGames(context, uid);
                    }

                    PluginManager.getInstance().importLoginSdkInternal(context, packages[i], uid, arm64, true);
                    if (!start) {//预启动
                        if (AppListManager.isBlocked(packages[i], context)) {
                            AppLockService.getInstance().preStartAppForUser(context, sg.apkPath, packages[i], uid);
                        }
                    }
                } else {
                    guideManager.removeFromAppListFile2(packages[i], uid, arm64);
                }
            }
        }
        // Every other batch, including empty or failed ones, sends a single done broadcast here.
        if (!anim) {
            //发送结束动画的广播
            Intent intent = new Intent(this.packageName + ".action.addList.done");
            intent.putExtra("from", mFrom);
            Log.d(TAG, "发送结束动画的广播站 mFrom=" + mFrom);
            sendBroadcast(intent);
        }
        Log.d(TAG, "onStartCommand ACTION_ADD_APPS " + this.packageName + ".action.addList.done");
        serviceState = STATE_IDLE;
        if (arm64) {
            stopForeground(true);
        }
        // Cleared last, so a new type 1 or 4 request is accepted only after this batch has
        // finished.
        addAppsPending = false;
    }

    private void addPriorityApp(String pkg, String path) {
        Log.d(TAG, "addPriApp mFrom=" + mFrom + " pkg=" + pkg + " path=" + path);
        ThreadPoolManager.executeIo(() -> {
            sendPkgAddedBroadcast(path, pkg);
        });
    }

    /**
     * 发送应用就绪广播
     */

    private void sendPkgAddedBroadcast(String path, String pkg) {
        // Installs the cached copy at path and logs the result, then broadcasts done with mFrom
        // and pkg and leaves the foreground state; the broadcast is sent after the install call
        // returns.
        Log.d(TAG, "ret=" + AppLockService.getInstance().installAppCacheFlag(context
                , path, true));
        //发送应用就绪广播
        Intent intent1 = new Intent(this.packageName + ".action.addList.done");
        intent1.putExtra("from", mFrom);
        intent1.putExtra("pkg", pkg);
        sendBroadcast(intent1);
        stopForeground(true);
    }

    /**
     * 后台修复pkg
     */
    private void repairAppInBackground(Context context, String pkg, int uid) {
        ThreadPoolManager.executeIo(() -> {
            reinstallAndNotifyRepair(context, pkg, uid);
        });

    }

    private static void reinstallAndNotifyRepair(Context context, String pkg, int uid) {
        // Reinstalls the cache for uid on the worker thread, logs the result, then shows the
        // repair toast.
        Log.d(TAG, "ret=" + AppLockService.getInstance().installAppCacheForUser(context
                , pkg, false, uid));
        ToastUtil.showToast(context, AppResources.StringIds.repair_success);
    }

    /**
     * 启动游戏
     */

    private void scheduleLaunch(Context context, String pkg, String apk, int uid) {
        ThreadPoolManager.executeIo(() -> {
            reinstallAndLaunch(context, apk, uid, pkg);
        });

    }

    private void reinstallAndLaunch(Context context, String apk, int uid, String pkg) {
        // Both calls run in sequence on one worker, so the launch starts only after the reinstall
        // call returns; foreground ends after both.
        Log.d(TAG, "重安装result = " + AppLockService.getInstance().installAppCacheForUser(context
                , apk, false, uid));
        Log.d(TAG, "启动result = " + AppLockService.getInstance().launchAppForUser(context, apk, pkg, uid));
        stopForeground(true);
    }

    /**
     * Fixed action strings matched in onStartCommand; the package-scoped actions are instead built
     * at runtime from packageName.
     */
    private static final String ACTION_START_SMT_SERVICE =
            "com.galtenor.kxqp.action.srvready";

    private static final String ACTION_START_SMARTSERVICE =
            "com.galtenor.kxqp.action.smtsrv";

    private static final String ACTION_ADD_APPS = "com.galtenor.kxqp.action.addApps";

    private static final String ACTION_RECOM_APP_ADD =
            "com.galtenor.kxqp.action.recom_app_add";

    private static final String ACTION_APP_SELECT = "com.galtenor.kxqp.action.app_select";

    private static final String ACTION_REFERRER = "com.galtenor.kxqp.action.referrer";
    private static final String ACTION_INIT = "com.galtenor.kxqp.action.init";

    private static final String ACTION_UPLOAD = "com.galtenor.kxqp.action.upload";
    private static final String AD_LOAD = "com.galtenor.kxqp.swipe.action.loadAd";

    private static final String ACTION_APPSFLYER = "com.galtenor.kxqp.action.appsflyer";
    private static final String T490 = "com.galtenor.kxqp.action.t490";
    /**
     * Static, so it is shared across instances and readable without a reference to the service; it
     * stays -1 until the first onCreate sets it to 0.
     */
    public static int serviceState = -1;
    public static long lastStartTime = 0;
    public static final int MSG_BIND_C_SERVICES = 8;

    /**
     * Notification id for the src 1 path and, before Android N, for the plta64 flows.
     */
    private static final int SERVICE_ALIVE_NOTIFY = 20732;

    /**
     * Both this code and its retry code 17 are handled by the same handler case.
     */
    private static final int MSG_LOAD_PLT = 16;//加载dex
    /**
     * Built with the no-argument constructor, the Handler is tied to the looper of the thread
     * creating the service, the main thread, so every case below runs there.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int msg = message.what;
            switch (msg) {
                // Reports the kill to statistics, then kills this process outright, skipping
                // normal service teardown.
                case MSG_CLOSE_SERVICE:
                    StatsAgentUtil.notifyKillProcess(context);
                    Process.killProcess(Process.myPid());
                    break;
                case MSG_FIRST_UPLOAD:
                    checkAndUploadFirstSend();
                    break;
                case MSG_BIND_C_SERVICES:
                    bindCService();
                    break;
                // A failed load under MSG_LOAD_PLT schedules exactly one retry as message 17, 500
                // ms later, with the same payload. If the retry also fails, a done broadcast
                // without a from extra is sent and the service goes idle, so one request gets at
                // most two load attempts.
                case MSG_LOAD_PLT:
                case 17://loadDex失败后，重试的加载便签
                    try {
                        Log.d(TAG, "MSG_LOAD_PLT GameUtil.isPtLoaded() = " + PluginManager.isPtLoaded());
                        if (!PluginManager.isPtLoaded()) {
                            PluginManager.vmInit(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (PluginManager.isPtLoaded()) {
                        // obj carries the ';'-separated list from ACTION_ADD_APPS.
                        String serString = (String) message.obj;
                        addGuidePackages(serString);
                    } else {
                        if (message.what == MSG_LOAD_PLT) {
                            //清掉上次的message  避免反复一直延迟
                            messageHandler.removeMessages(17);
                            Message msg2 = messageHandler.obtainMessage(17);
                            msg2.obj = message.obj;
                            msg2.arg1 = message.arg1;
                            msg2.arg2 = message.arg2;
                            messageHandler.sendMessageDelayed(msg2, 500);
                        } else {
                            Intent intent = new Intent(packageName + ".action.addList.done");
                            sendBroadcast(intent);
                            serviceState = STATE_IDLE;
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Message codes for messageHandler; 4 is also posted by the ACTION_UPLOAD branch.
     */
    public static final int MSG_CLOSE_SERVICE = 1;
    public static final int MSG_FIRST_UPLOAD = 4;//首次上传


    private void bindCService() {
        // The connection is created once and kept; later calls rebind with the same object.
        if (cServiceConnection == null) {
            cServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // asInterface wraps the remote binder in a typed proxy.
                    cServiceProxy = CServiceProxy.CServiceStub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    cServiceProxy = null;
                    // On an unexpected disconnect, SmtCService is restarted unless "bg_running" in
                    // gameCenter_setting is false; the default is true, so a missing setting
                    // restarts it.
                    boolean isAlive = getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS).getBoolean("bg_running", true);
                    if (isAlive) {
                        Intent intent = new Intent(context, SmtCService.class);
                        try {
                            startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        try {
            Intent it = new Intent(context, SmtCService.class);
            // Binds through the application context, which unbindCService also uses.
            // BIND_AUTO_CREATE creates SmtCService if it is not running, and bind errors are
            // swallowed.
            getApplicationContext().bindService(it, cServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    private void unbindCService() {
        // Unbinding happens whenever a connection object exists, whether or not it has connected.
        if (cServiceConnection != null) {
            try {
                getApplicationContext().unbindService(cServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the connection makes the next bindCService build a fresh one.
            cServiceConnection = null;
            cServiceProxy = null;
        }
    }

    /**
     * Runs on the Timer's own background thread, not on the main looper.
     */
    class PeriodicTask extends TimerTask {
        @Override
        public void run() {
            // Each tick starts SmtCService with the cntsrv action; on a service that is already
            // running, startService just delivers another command.
            Intent intent = new Intent("com.galtenor.kxqp.action.cntsrv");
            intent.setComponent(new ComponentName(context, SmtCService.class));
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //上传数据
            long curtime = System.currentTimeMillis();
            SharedPreferences prfs = context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);

            // A missing UPDATA_TIME defaults to now, giving a difference of 0, so no upload
            // happens until uploadBasicInfo has stored a time.
            long preTime = prfs.getLong("UPDATA_TIME", curtime);

            // abs counts a clock moved back as elapsed time too. With preTime 100,000,000 and now
            // 128,800,000 ms, exactly eight hours later, the upload runs; a difference of
            // 28,799,999 ms does not.
            if (Math.abs(curtime - preTime) >= TimeUnit.HOURS.toMillis(8)) {
                ThreadPoolManager.executeStatistic(() -> {
                    uploadEmptyTaskInfo(curtime);

                });
            }
        }

        private void uploadEmptyTaskInfo(long curtime) {
            // Uploads basic info with the new-user flag false and advances UPDATA_TIME to the
            // tick's time only when a StatisticsManager exists, so a missing manager retries on
            // the next tick.
            String type = getAbType();
            Log.d(TAG, "EmptyTask: type = " + type);
            StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
            if (statisticsManager != null) {
                statisticsManager.upLoadBasicInfoStaticData("105", "200", false, type, false);
                Log.d(TAG, "EmptyTask basic info upload when isNew=false");
                context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE).edit().putLong("UPDATA_TIME", curtime).commit();
            }
        }
    }

    /**
     * Uploads only while FIRST_SENT is false; the AB type is read on the caller's thread before
     * the work moves to the statistics pool.
     */
    private void checkAndUploadFirstSend() {
        SharedPreferences prfs = context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);

        boolean isFirst = prfs.getBoolean("FIRST_SENT", false);
        Log.d(TAG, "onPost   jsonString: checkSent: " + isFirst);
        if (!isFirst) {
            String type = getAbType();
            ThreadPoolManager.executeStatistic(() -> {
                uploadBasicInfo(type,prfs);
            });
        }
    }

    private void uploadBasicInfo(String type,SharedPreferences prfs) {
        Log.d(TAG, "onPost   jsonString: checkSent: type = " + type);
        StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
        if (statisticsManager != null) {
            // Same upload as the periodic one but with the new-user flag true.
            statisticsManager.upLoadBasicInfoStaticData("105", "200", false, type, true);
            Log.d(TAG, "onPost   jsonString: checkSent basic info upload when isNew=true");
            // Keeps an existing UPDATA_TIME and otherwise stamps now, which starts PeriodicTask's
            // eight-hour clock.
            long updateTime = prfs.getLong("UPDATA_TIME", System.currentTimeMillis());

            prfs.edit().putLong("UPDATA_TIME", updateTime).commit();
            // FIRST_SENT becomes true only after the upload call returns; with no
            // StatisticsManager nothing is written, and a later call tries again.
            prfs.edit().putBoolean("FIRST_SENT", true).commit();
            //上传活跃事件
            EventTracker.create().reset().description("service活跃").priKey1(2000).intKey0().buildImmediate(context);

            // Packs the stored and current main and sub channel ids into one string for the
            // channel-info event.
            String chidInfo = ParamsBuilder.create().prepare().put("old_mainChid", AppInfoUtil.getMainChid(context))
                    .put("old_subChid", AppInfoUtil.getSubChid(context))
                    .put("current_mainChid", AppInfoUtil.getMainChidFlag(context, true))
                    .put("current_subChid", AppInfoUtil.getSubChidFlag(context, true)).build();

            EventTracker.create().reset().description("渠道信息").priKey1(73000).stringKey1(chidInfo).buildImmediate(context);
        }
    }

    private String getAbType() {
        //保证不重复获取
        if(defDisplayStyle == -1){
            defDisplayStyle = AbTestHelper.getDefDisplayStyle(context);
        }

        Log.d(TAG, "getABType:  defDisplayStyle = " + defDisplayStyle);
        String type = AbTestHelper.getAbTypeName(context);
        Log.d(TAG, "getABType: " + type);
        return type;
    }

    private String lastAbType = null;
}
