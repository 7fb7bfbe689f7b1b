/*
 * Minimal application delegate. It adds nothing to the superclass's attachBaseContext and only
 * initializes zai21gd19qrld after the superclass onCreate.
 */
package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;

import com.github.milera.zai21gd19qrld;

public class OtherApplication extends FakeApplication {
    private static volatile OtherApplication application;

    private OtherApplication() {
    }

    /**
     * Lazy singleton with double-checked locking on the volatile field, matching the other
     * application delegates.
     */
    public static OtherApplication getInstance() {
        if(application == null) {
            synchronized (OtherApplication.class) {
                if(application == null) {
                    application = new OtherApplication();
                }
            }
        }
        return application;
    }

    @Override
    protected void attachBaseContext(Application app, Context base) {
        super.attachBaseContext(app, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        zai21gd19qrld.getInstance().init(app);
    }
}
