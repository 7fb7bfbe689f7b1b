/*
 * Routes each process of the app to its own lifecycle delegate, chosen once from the process name
 * in attachBaseContext and then sent each later Application callback. Before the choice, secondary
 * processes on Android 9 and later get their own WebView data directory, logging is switched off
 * and the A/B test helper is set up. Umeng starts only after the delegate's onCreate.
 */
package com.ads.lifecycle;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.app.main.AbTestHelper;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogHelper;
import com.galtenor.kxqp.util.UmengAgentUtil;

/**
 * 全局的入口class
 * 不同的进程有各自的Application回调，在对应实例中实现
 */
public class KxqpApplication extends MultiDexApplication {

    private AppLifecycleBase delegate;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        String currentP = DialogUtils.getProcessName();
        // Android 9 and later refuse to share one WebView data directory between processes, so
        // each secondary process uses its process name as suffix. The suffix must be set before
        // any WebView is created, which is why it happens this early.
        if (DialogUtils.isMainProcess(this) || DialogUtils.isWebViewSuffixDisabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || this.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P) {
            //do nothing
        } else {
            WebView.setDataDirectorySuffix(currentP);
        }

        LogHelper.Logger.logDebug = false;
        Log.d("KXQPApplication", "attachBaseContext: logDebug = " + LogHelper.Logger.logDebug);

        AbTestHelper.init(this);
        AbTestHelper.initConfig(this);

        // The delegate is chosen and attached only after logging and A/B setup above, so its
        // attach runs with both already done.
        delegate = selectDelegate(currentP);
        if (delegate != null) {
            delegate.attach(this, context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (delegate != null) {
            delegate.onCreate();
        }
        UmengAgentUtil.preInitUmeng(this);
        UmengAgentUtil.initUmeng(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (delegate != null) {
            delegate.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (delegate != null) {
            delegate.onTrimMemory(level);
        }
    }

    /**
     * 当前获取的新进程中，返回的子模块
     */
    public AppLifecycleBase selectDelegate(String curP) {
        // The checks run in order, so the platform test wins over the ":lebian" test. For example,
        // "<package>:lebian" goes to MainAppLifecycle only when isPlatformProcess rejects it, and
        // any other name falls through to ModuleLifecycle.
        if (curP.equals(getPackageName())) {
            return StartupLifecycle.getInstance();
        } else if (DialogUtils.isPlatformProcess(curP)) {
            return PlatformAppDelegate.getInstance();
        } else if (curP.contains(":lebian")) {
            return MainAppLifecycle.getInstance();
        } else {
            return ModuleLifecycle.getInstance();
        }
    }
}
