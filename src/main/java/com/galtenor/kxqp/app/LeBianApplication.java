/*
 * Application delegate that sets up the virtual space. attachBaseContext first runs the
 * superclass, then loads the VM through VmLoader, and only then hands app and base to
 * VirtualSpaceManager. onCreate starts VirtualSpaceManager before initializing zai21gd19qrld.
 */
package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.util.VmLoader;
import com.github.milera.zai21gd19qrld;
import com.plugin.virtual.helper.VirtualSpaceManager;

public class LeBianApplication extends FakeApplication {

    private static final String TAG = "LeBianApplication";
    private static volatile LeBianApplication application;

    private LeBianApplication() {
    }

    /**
     * Lazy singleton using double-checked locking; the volatile field makes the constructed
     * instance visible to other threads.
     */
    public static LeBianApplication getInstance() {
        if(application == null) {
            synchronized (LeBianApplication.class) {
                if(application == null) {
                    application = new LeBianApplication();
                }
            }
        }
        return application;
    }

    @Override
    protected void attachBaseContext(Application app, Context base) {
        super.attachBaseContext(app, base);
        //加载虚拟机
        VmLoader.checkToLoadVm(app);
        VirtualSpaceManager.getInstance().attachBaseContext(app, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VirtualSpaceManager.getInstance().onCreate(app);
        zai21gd19qrld.getInstance().init(app);
    }
}
