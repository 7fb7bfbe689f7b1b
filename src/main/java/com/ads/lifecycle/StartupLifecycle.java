/*
 * Singleton delegate for app startup. attach loads platforms 0 then 1. onCreate initializes
 * support, queues app-service setup on the IO pool and a startup report on the statistics pool,
 * then initializes native modules without waiting for either task. Before the report is sent, a
 * statistics ID is made to exist in both preferences and a file; the report then carries the
 * package name, a provider authority and a first-start flag.
 */
package com.ads.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.app.main.Analytics;
import com.app.main.stats.StaticSdkInitializer;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.ads.util.AppOpenManager;
import com.galtenor.kxqp.util.AppCacheManager;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.ZenDeskSupport;
import com.github.milera.NativeHandler;

import java.util.Arrays;

public class StartupLifecycle extends AppLifecycleBase {

    private static StartupLifecycle instance;

    private StartupLifecycle() {}

    public static StartupLifecycle getInstance() {
        if (instance == null) {
            synchronized (StartupLifecycle.class) {
                if (instance == null) {
                    instance = new StartupLifecycle();
                }
            }
        }
        return instance;
    }

    @Override
    protected void attach(Application application, Context base) {
        super.attach(application, base);

        PlatformLoader.loadPlatform(application, 0);
        PlatformLoader.loadPlatform(application, 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //ZenDesk初始化
        ZenDeskSupport.init(application);

        // Runs on the IO pool and reads the application field, which attach has already set.
        ThreadPoolManager.executeIo(this::initAppServices);

        initAnalyticsAsync();

        NativeHandler.getInstance().initModuleComponents(application);
    }

    private void initAppServices() {
        AppOpenManager.getInstance(application).setExcludedActivities(Arrays.asList(ShortCutActivity.class));
        AppCacheManager.init(application);
        try {
            Analytics.setup(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAnalyticsAsync() {
        // Default URLs are set on the calling thread before the report is queued, so reportStartup
        // runs after they are in place.
        StaticSdkInitializer.setDefaultUrls();
        ThreadPoolManager.executeStatistic(this::reportStartup);
    }

    private void reportStartup() {
        ensureStatisticsId(application);
        String packageName = application.getPackageName();
        // MODE_MULTI_PROCESS (API 11+) makes the preferences reload from disk, so a value written
        // by another process is seen; below API 11 MODE_PRIVATE is used.
        int mode = Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
                ? android.content.Context.MODE_PRIVATE
                : android.content.Context.MODE_MULTI_PROCESS;
        // A missing key counts as a first start and gives 1; a stored false gives 0.
        int isFirstStart = application.getSharedPreferences("extractInfo", mode)
                .getBoolean("gameCenterFirstStart", true) ? 1 : 0;
        StaticSdkInitializer.getInstance(application).initBasicInfo(packageName,
                packageName + ".staticslioprovider", "200", isFirstStart);
    }


    // 读取统计 ID，缺失时由 android_id、时间戳和随机字符生成，并同步到文件
    private void ensureStatisticsId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hello", 0);
        String cqid = sp.getString("statistics_cqid", "");
        String cqidFromFile = GameUtilBuild.getInfoFromFile(context, "cqid");
        // Preferences take priority over the file. When preferences are empty, a non-empty file
        // value is copied into them, and the file value is used from here on even if it is empty
        // too.
        if (TextUtils.isEmpty(cqid)) {
            if (!TextUtils.isEmpty(cqidFromFile)) {
                sp.edit().putString("statistics_cqid", cqidFromFile).commit();
            }
            cqid = cqidFromFile;
        }

        // A new ID is built only when both stores are empty and android_id is longer than 5
        // characters; otherwise nothing is saved and the next startup tries again.
        if (TextUtils.isEmpty(cqid)) {
            String androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() > 5) {
                StringBuilder sb = new StringBuilder();
                // The ID has 20 characters: the first 3 and last 3 of android_id, the last 4
                // digits of the current millis, then 10 random base-36 characters. For example,
                // android_id abc123def456 with millis ending in 5678 gives abc4565678 followed by
                // 10 random characters.
                String head = androidId.substring(0, 3);
                String tail = androidId.substring(androidId.length() - 3, androidId.length());
                String millis = String.valueOf(System.currentTimeMillis());
                String ts = millis.substring(millis.length() - 4, millis.length());
                sb.append(head);
                sb.append(tail);
                sb.append(ts);
                java.util.Random random = new java.util.Random();
                for (int i = 0; i < 10; i++) {
                    int r = random.nextInt(36);
                    if (r > 9) {
                        sb.append((char) (r + 87));
                    } else {
                        sb.append(r);
                    }
                }
                sp.edit().putString("statistics_cqid", sb.toString()).commit();
                GameUtilBuild.saveInfoToFile(context, "cqid", sb.toString());
            }
        } else if (TextUtils.isEmpty(cqidFromFile)) {
            GameUtilBuild.saveInfoToFile(context, "cqid", cqid);
        }
    }

}
