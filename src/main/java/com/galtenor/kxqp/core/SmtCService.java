package com.galtenor.kxqp.core;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.app.main.AbTestHelper;
import com.app.core.main.NotificationHelper;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.UmengAgentUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Companion service for SmtServService. It binds to that service and pokes it once a minute from a
 * timer. It starts it again when the binding drops or when this service is destroyed without a
 * stop request.
 */
public class SmtCService extends Service {

    private static boolean debugEnabled = false;

    /**
     * 保存的上一次的运行时间，用于判断定时器错误。
     */
    private static long lastRunTime = 0;
    private final int serviceType;
    /**
     * Static, so the connection and stub are shared by every instance in this process;
     * unbindSmtService clears both.
     */
    private static ServiceConnection serviceConnection = null;
    private static RemoteMonitorService serviceStub = null;
    private static int startMode = 1;
    private static int cntState = -1;
    private Context context;
    private boolean stopRequested = false;

    private final Handler handler;

    public SmtCService() {
        serviceType = 1;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (debugEnabled) {
                    Log.d("SmtCntService", "handleMessage: msg = " + msg);
                }
                // Message 1 ends the whole process. A stop request posts it 2 s later, so the
                // unbind and stopService calls are issued first.
                if (msg.what == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    UmengAgentUtil.onKillProcess(SmtCService.this.context);
                }
            }
        };
    }

    public class CntBinder extends CntSvcHelper.CServiceStub {

        @Override
        public void keepAlive() {

        }
    }

    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        startMode = AbTestHelper.getStartMode(context);
        cntState = AbTestHelper.getCntState(context);
        // One timer per instance: first run 60 s after creation, then every 60 s.
        if (timer == null) {
            SharedPreferences sp = getSharedPreferences("srvtime", 0);
            long val = System.currentTimeMillis();
            sp.getLong("cnt_time", 0);
            // The creation time is stored so onStartCommand can tell that the wall clock was set
            // back.
            sp.edit().putLong("cnt_time", val).commit();
            timer = new Timer();
            timer.scheduleAtFixedRate(new HeartbeatTask(), 60000, 60000);
        }

        bindSmtService();

        HookHelper hookHelper = HookHelper.getInstance();
        hookHelper.attach(context);
        hookHelper.killProcessByName(getPackageName() + ":smtcnt", true);
        // Any Throwable, including a native library that failed to load, only turns into a false
        // result here.
        safeInitPlt("0", getPackageName() + "/com.galtenor.kxqp.SmtServService", 1230);

        // With start mode 0 or a cnt state set, the service goes foreground and sends "srvready"
        // with src 1; otherwise it sends the plain "smtsrv" action.
        if (startMode == 0 || cntState != -1) {
            Notification notification = NotificationHelper.buildNotification(context);
            if (notification != null) {
                try {
                    // An exception from startForeground is only logged; the service then runs
                    // without a foreground notification.
                    startForeground(20732, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(context, SmtServService.class);
            intent.setAction("com.galtenor.kxqp.action.srvready");
            intent.putExtra("src", 1);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, SmtServService.class);
            intent.setAction("com.galtenor.kxqp.action.smtsrv");
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Unless the last start intent carried stop=true, destroying this service starts
        // SmtServService again.
        if (!stopRequested) {
            Intent intent = new Intent(context, SmtServService.class);
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (debugEnabled) {
            Log.d("SmtCntService", "onDestroy, mCntSvcHelper = " + helperBinder);
        }
    }

    private IBinder helperBinder = new CntBinder();

    @Override
    public IBinder onBind(Intent intent) {
        if (debugEnabled) {
            Log.d("SmtCntService", "onBind, mCntSvcHelper = " + helperBinder);
        }
        return helperBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debugEnabled) {
            Log.d("SmtCntService", "onStartCommand, mCntSvcHelper = " + helperBinder);
        }
        String action = null;
        if (intent != null) {
            // Each intent overwrites stopRequested, and an intent without the extra resets it to
            // false. A null intent leaves it unchanged.
            stopRequested = intent.getBooleanExtra("stop", false);
            action = intent.getAction();
        }
        // MODE_MULTI_PROCESS (API 11+) makes the value be read again from the file, not from a
        // cached copy in this process.
        SharedPreferences sp = getSharedPreferences("srvtime", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? MODE_MULTI_PROCESS : 0);
        long oldVal = sp.getLong("cnt_time", 0);
        // Example: stored 10:00:00, now 09:59:50, so now+5 s is less than stored and the clock
        // went back. java.util.Timer schedules by System.currentTimeMillis, so the timer is
        // rebuilt with a 3 s first delay.
        if ((System.currentTimeMillis() + 5000) < oldVal) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                timer = new Timer();
                timer.scheduleAtFixedRate(new HeartbeatTask(), 3000, 60000);
            }
        }

        if ("com.galtenor.kxqp.action.smtsrv".equals(action)) {
            return START_NOT_STICKY;
        } else if (stopRequested) {
            // START_STICKY is returned even on stop; the delayed message 1 ends the process 2 s
            // later.
            unbindSmtService();
            Intent subIntent = new Intent(this, SmtCService.class);
            stopService(subIntent);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 2000);
            return START_STICKY;
        } else {
            if (debugEnabled) {
                Log.d("SmtCntService", "onStartCommand startId = " + startId);
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * 启动主服务
     */
    private void bindSmtService() {

        // The connection is built once per process and reused by later binds.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    serviceStub = RemoteMonitorService.RemoteMonitorStub.asInterface(service);
                    if (debugEnabled) {
                        Log.d("SmtCntService", "onServiceConnected: mIssc = " + serviceStub);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (debugEnabled) {
                        Log.d("SmtCntService", "onServiceDisconnected: mIssc = " + serviceStub);
                    }
                    serviceStub = null;
                    // bg_running defaults to true, so a missing preference also restarts
                    // SmtServService.
                    boolean bgRunning = getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS)
                            .getBoolean("bg_running", true);
                    if (debugEnabled) {
                        Log.d("SmtCntService", "onServiceDisconnected: bgRunning = " + bgRunning + ",mIssc = " + serviceStub);
                    }
                    if (bgRunning) {
                        try {
                            startService(new Intent(context, SmtServService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }

        try {
            Intent intent = new Intent(context, SmtServService.class);
            // Bound through the application context. unbindSmtService must use the same context,
            // or the unbind does not match this binding.
            getApplicationContext().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    private void unbindSmtService() {
        // Nothing is unbound until onServiceConnected has delivered a stub.
        if (serviceConnection != null && serviceStub != null) {
            getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            serviceStub = null;
        }
    }

    class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            long currentTimes = System.currentTimeMillis();
            // 两次执行间隔过短视为定时器异常，重建定时器
            if (timer != null && currentTimes - lastRunTime < 1000) {
                Log.d("SmtCntService", "timer is error.");
                timer.cancel();
                timer = null;
                timer = new Timer();
                timer.scheduleAtFixedRate(new HeartbeatTask(), 60000, 60000);
                return;
            }
            Intent intent = new Intent(context, SmtServService.class);
            intent.setAction("com.galtenor.kxqp.action.smtsrv");
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastRunTime = System.currentTimeMillis();
        }
    }

    public boolean safeInitPlt(String str1, String str2, int version) {
        try {
            return initPlt(str1, str2, version);
        } catch (Throwable e) {
            return false;
        }
    }

    public native boolean initPlt(String lastVersion, String agentUri, int version);

    static {
        // A load failure is ignored here; initPlt then throws, and safeInitPlt catches it.
        try {
            System.loadLibrary("apmeplt");
        } catch (Throwable e) {

        }
    }
}
