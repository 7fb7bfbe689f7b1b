package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.util.VmLoader;
import com.github.milera.CrashHandler;
import com.quareren.ui.AppCheckManager;

/**
 * 乐变进程处理器
 */
public class LebianProcessHandler extends ProcessHandler {

    /**
     * volatile is needed for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    private static volatile LebianProcessHandler instance;

    private LebianProcessHandler() {
    }

    public static LebianProcessHandler getInstance() {
        if (instance == null) {
            synchronized (LebianProcessHandler.class) {
                if (instance == null) {
                    instance = new LebianProcessHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Call super first so application is set. The VM load comes before AppCheckManager attaches.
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
        super.onCreate();
        AppCheckManager.getInstance().onCreate(application);
        // The crash handler starts only after AppCheckManager.onCreate.
        CrashHandler.getInstance().init(application);
    }

}
