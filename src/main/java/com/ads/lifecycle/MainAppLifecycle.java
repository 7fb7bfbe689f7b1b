/*
 * Lazily created singleton delegate. attach turns debug logging off, initializes and loads the A/B
 * config, loads platforms 2 then 1, and attaches the running-app manager. onCreate then passes the
 * Application saved by attach to that manager and to the native handler, so attach must run before
 * onCreate.
 */
package com.ads.lifecycle;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.app.main.AbTestHelper;
import com.app.ads.main.RunningAppManager;
import com.galtenor.kxqp.util.log.Logger;
import com.github.milera.NativeHandler;

public class MainAppLifecycle extends AppLifecycleBase {

    private static MainAppLifecycle instance;

    private MainAppLifecycle() {}

    public static MainAppLifecycle getInstance() {
        if (instance == null) {
            synchronized (MainAppLifecycle.class) {
                if (instance == null) {
                    instance = new MainAppLifecycle();
                }
            }
        }
        return instance;
    }

    @Override
    protected void attach(Application application, Context base) {
        super.attach(application, base);

        Logger.logDebug = false;
        Log.d("LeBianApplication", "attachBaseContext: logDebug = " + Logger.logDebug);
        AbTestHelper.init(application);
        AbTestHelper.loadConfig(application);
        // Platform 2 is loaded before platform 1, while ModuleLifecycle and StartupLifecycle load
        // 0 and 1.
        PlatformLoader.loadPlatform(application, 2);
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
