/*
 * Lazily creates a single shared AppContextHolder and returns the Application taken from the
 * context held in ApplicationContextProvider.
 */
package com.galtenor.kxqp.provider;

import android.app.Application;

public class AppContextHolder {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppContextHolder instance;

    private AppContextHolder(){}

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        Application result = null;

        // Returns null until ApplicationContextProvider.context has been set.
        if (ApplicationContextProvider.context != null) {
            result = (Application) ApplicationContextProvider.context.getApplicationContext();
        }

        return result;

    }
}
