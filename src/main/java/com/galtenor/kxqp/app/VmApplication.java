/*
 * Application delegate that forwards each lifecycle step to VirtualSpaceManager after the
 * superclass has handled it. In attachBaseContext the VM is loaded through VmLoader before the
 * manager receives app and base. onCreate, onTerminate and onConfigurationChanged pass the same
 * events on to the manager.
 */
package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galtenor.kxqp.util.VmLoader;
import com.plugin.virtual.helper.VirtualSpaceManager;

public class VmApplication extends FakeApplication {
    private static volatile VmApplication application;

    private VmApplication() {
    }

    public static VmApplication getInstance() {
        if(application == null) {
            synchronized (VmApplication.class) {
                if(application == null) {
                    application = new VmApplication();
                }
            }
        }
        return application;
    }

    @Override
    protected void attachBaseContext(Application app, Context base) {
        super.attachBaseContext(app, base);
        // The VM has to be loaded before VirtualSpaceManager attaches, matching the order used in
        // LeBianApplication.
        VmLoader.checkToLoadVm(app);
        VirtualSpaceManager.getInstance().attachBaseContext(app, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VirtualSpaceManager.getInstance().onCreate(app);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The manager is told of termination only after the superclass has handled it.
        VirtualSpaceManager.getInstance().onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VirtualSpaceManager.getInstance().onConfigurationChanged(newConfig);
    }

}
