package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galtenor.kxqp.util.VmLoader;
import com.quareren.ui.AppCheckManager;

/**
 * 辅助进程处理器
 */
public class AuxProcessHandler extends ProcessHandler {

    private static volatile AuxProcessHandler instance;

    private AuxProcessHandler() {
    }

    public static AuxProcessHandler getInstance() {
        if (instance == null) {
            synchronized (AuxProcessHandler.class) {
                if (instance == null) {
                    instance = new AuxProcessHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Same order as the lebian handler: super sets application, then the VM load, then
     * AppCheckManager attaches.
     */
    @Override
    protected void attachApplication(Application application, Context base) {
        super.attachApplication(application, base);

        //VM 环境加载
        VmLoader.checkToLoadVm(application);

        AppCheckManager.getInstance().attach(application, base);
    }

    @Override
    public void onCreate() {
        // No CrashHandler is set up in this process.
        super.onCreate();

        AppCheckManager.getInstance().onCreate(application);
    }

    /**
     * Terminate and configuration changes go to AppCheckManager. onLowMemory and onTrimMemory stay
     * the base no-ops.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        AppCheckManager.getInstance().onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppCheckManager.getInstance().onConfigurationChanged(newConfig);
    }
}
