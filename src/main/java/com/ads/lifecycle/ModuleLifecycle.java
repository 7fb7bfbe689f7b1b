/*
 * Singleton delegate like MainAppLifecycle but without the logging and A/B setup. attach loads
 * platforms 0 then 1 and attaches the running-app manager. onCreate passes the Application saved
 * by attach to that manager and to the native handler.
 */
package com.ads.lifecycle;

import android.app.Application;
import android.content.Context;

import com.app.ads.main.RunningAppManager;
import com.github.milera.NativeHandler;

public class ModuleLifecycle extends AppLifecycleBase {

    private static ModuleLifecycle instance;

    private ModuleLifecycle() {}

    public static ModuleLifecycle getInstance() {
        if (instance == null) {
            synchronized (ModuleLifecycle.class) {
                if (instance == null) {
                    instance = new ModuleLifecycle();
                }
            }
        }
        return instance;
    }

    @Override
    protected void attach(Application application, Context base) {
        super.attach(application, base);

        // Platforms load in the order 0 then 1, the same as in StartupLifecycle.
        PlatformLoader.loadPlatform(application, 0);
        PlatformLoader.loadPlatform(application, 1);
        RunningAppManager.getInstance().attach(application, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RunningAppManager.getInstance().onCreate(application);
        NativeHandler.getInstance().initModuleComponents(application);
    }
}
