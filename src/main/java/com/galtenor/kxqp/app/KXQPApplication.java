package com.galtenor.kxqp.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.galtenor.kxqp.nat.NativeHelper;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.StartupHooks;
import com.galtenor.kxqp.provider.AppContextHolder;
/**
 * 应用程序入口
 * 根据当前进程名分发生命周期回调到不同的 ProcessHandler
 */
public class KXQPApplication extends MultiDexApplication {

    private ProcessHandler handler;

    /**
     * Order matters: the native attach runs before super, so the base context is not yet attached
     * then; the WebView suffix is set before anything can use WebView; AppContextHolder is filled
     * before the handler attaches; the handler chosen here serves every later callback.
     */
    @Override
    protected void attachBaseContext(Context base) {
        //1. 父类初始化
        NativeHelper.onAttachBaseContext(base);
        super.attachBaseContext(base);

        //2. 获取进程名
        String processName = CommonUtil.getProcessName();

        //3. WebView 数据目录隔离
        if (!CommonUtil.isMainProcess() && !CommonUtil.isCurrentProcessPlugin()) {
            // setDataDirectorySuffix exists from API 28 and must run before this process first
            // uses WebView, or it throws IllegalStateException. The main process and the plugin
            // process keep the default directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        //4. 设置日志开关
        LogUtil.logDebug = false;
        Log.d("KXQPApplication", "attachBaseContext: logDebug = " + LogUtil.logDebug);

        //5. 初始化上下文
        AppContextHolder.setApplication(this);
        AppContextHolder.setContext(this);

        //6. 根据进程类型分发到对应 Handler
        handler = chooseHandler(processName);
        if (handler != null) {
            handler.attachApplication(this, base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Handler work runs before both StartupHooks calls.
        if (handler != null) {
            handler.onCreate();
        }
        StartupHooks.onStartup(this);
        StartupHooks.onForeground(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so handler cleanup here does not
        // run on real devices.
        super.onTerminate();
        if (handler != null) {
            handler.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (handler != null) {
            handler.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (handler != null) {
            handler.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (handler != null) {
            handler.onTrimMemory(level);
        }
    }

    /**
     * 根据进程名选择对应的 Handler
     */
    private ProcessHandler chooseHandler(String processName) {
        // processName must be non-null. Checks run in order, so a plugin process whose name also
        // contains ":lebian" gets AuxProcessHandler. Anything unmatched falls to
        // DefaultProcessHandler, so this never returns null.
        if (processName.equals(getPackageName())) {
            return MainProcessHandler.getInstance();
        }
        if (CommonUtil.isPluginProcess(processName)) {
            return AuxProcessHandler.getInstance();
        }
        if (processName.contains(":lebian")) {
            return LebianProcessHandler.getInstance();
        }
        return DefaultProcessHandler.getInstance();
    }
}
