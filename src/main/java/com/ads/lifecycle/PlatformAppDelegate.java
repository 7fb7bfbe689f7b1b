/*
 * Lifecycle delegate for the platform process. On attach it loads the platform jar in SCORE mode.
 * It then passes the attach, create, terminate and configuration callbacks to the broadcast
 * helper, each after the base class has handled them.
 */
package com.ads.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.app.main.BroadcastHelper;

public class PlatformAppDelegate extends AppLifecycleBase {

    private static PlatformAppDelegate instance;

    private PlatformAppDelegate() {
    }

    /**
     * Lazily builds the single shared instance, locking only while it is still null.
     */
    public static PlatformAppDelegate getInstance() {
        if (instance == null) {
            synchronized (PlatformAppDelegate.class) {
                if (instance == null) {
                    instance = new PlatformAppDelegate();
                }
            }
        }
        return instance;
    }

    @Override
    protected void attach(Application app, Context context) {
        super.attach(app, context);
        //库的加载
        PlatformLoader.loadPlatform(app, PlatformLoader.SCORE);
        BroadcastHelper.getInstance().attach(app, context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application field inherited from the base class rather than a parameter.
        BroadcastHelper.getInstance().onCreate(application);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BroadcastHelper.getInstance().onTerminate();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BroadcastHelper.getInstance().onConfigurationChanged(newConfig);
    }
}
