/*
 * Base for application-lifecycle delegates: attach stores the Application for the later hooks, and
 * the other callbacks do nothing by default, so subclasses override only what they need.
 */
package com.ads.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

public class AppLifecycleBase {
    protected Application application;
    protected void attach(Application application, Context base) {
        this.application = application;
    }

    public void onCreate() {
        
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTerminate() {
    }
}
