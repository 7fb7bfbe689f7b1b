/*
 * Application delegate for the main app. attachBaseContext runs attachInit synchronously.
 * attachInit may end the process on a saved flag, runs a one-time DTUls check on its own thread
 * and waits for it, then loads the VM. onCreate queues two io tasks and a statistics task, then
 * initializes zai21gd19qrld and updates StartStateUtil on the calling thread. As a result, those
 * background tasks may finish after onCreate returns, in any order.
 */
package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.protect.DTUls;
import com.galtenor.kxqp.retrofit.util.RetrofitManager;
import com.galtenor.kxqp.sdk.staticslio.StaticSdk;
import com.galtenor.kxqp.util.AddDataBuildUtil;
import com.galtenor.kxqp.util.AdjustUtil;
import com.galtenor.kxqp.util.CaptureStateUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.NetworkHelper;
import com.galtenor.kxqp.util.PrivacyRightsUtil;
import com.galtenor.kxqp.util.RemoteConfigUtil;
import com.galtenor.kxqp.util.ServiceAbUtil;
import com.galtenor.kxqp.util.StartStateUtil;
import com.galtenor.kxqp.util.ThreadPool;
import com.galtenor.kxqp.util.VmLoader;
import com.github.milera.zai21gd19qrld;
import com.plugin.virtual.helper.SharedPrefsUtil;

import java.util.Random;

public class MainApplication extends FakeApplication {

    private static final String TAG = "MainApplication";
    private static volatile MainApplication application;

    private static final String STATICS_CHANNEL = "200";
    private static final String STATICS_AUTHORITY = ".staticslioprovider";

    private MainApplication() {
    }

    public static MainApplication getInstance() {
        if(application == null) {
            synchronized (MainApplication.class) {
                if(application == null) {
                    application = new MainApplication();
                }
            }
        }
        return application;
    }

    @Override
    protected void attachBaseContext(Application app, Context base) {
        super.attachBaseContext(app, base);
        attachInit(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //通过Adjust归因用户
        ThreadPool.io(() -> {
            AdjustUtil.init(app);
            RemoteConfigUtil.INSTANCE.requestRemoteConfig();
            // The Adjust setup and the remote-config request run regardless of consent. The app
            // info list and the network callback wait for the user's privacy agreement.
            boolean isUserAgree = PrivacyRightsUtil.isUserAgree(app);
            if (isUserAgree) {
                AddDataBuildUtil.getAppInfoList(app);
                NetworkHelper.getInstance().registerNetworkCallback(app);
            }
        });

        //设置错误处理并检查ANR状态
        ThreadPool.io(() -> {
            RetrofitManager.setErrorHandler();
            CaptureStateUtil.INSTANCE.checkAnrState(app);
        });

        //初始化统计sdk
        initStatisticSdk();
        zai21gd19qrld.getInstance().init(app);

        StartStateUtil.INSTANCE.updateState();
    }

    private void attachInit(Context base) {
        LogUtil.d(TAG, "attachInit: start");
        // A stored doa_flag of 1 ends the process here, before the VM or anything else is set up.
        int doaEnable = SharedPrefsUtil.getIntSpValue(base, "doa_config", "doa_flag", 0);
        if (doaEnable == 1) {
            //DOA:kill process
            Process.killProcess(Process.myPid());
        }
        boolean hasCheck = SharedPrefsUtil.getBooleanSpValue(base, "doa_config", "has_checked", false);
        if (!hasCheck) {
            // If the DTUls check returns true, this thread sleeps forever. join then never
            // returns, so attach stalls and has_checked is not stored.
            Thread t = new Thread(() -> {
                boolean status = DTUls.detectIsAttacked(base);
                if (status) {
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            t.start();
            try {
                t.join();
            } catch (InterruptedException ignored) {
            }
            // has_checked is stored only after the check returns false, so the check runs once
            // until the prefs are cleared.
            SharedPrefsUtil.setBooleanSpValue(base, "doa_config", "has_checked", true);
        }
        LogUtil.d(TAG, "attachInit: ...");
        VmLoader.checkToLoadVm(base);
        LogUtil.d(TAG, "attachInit: end");
    }

    private void initStatisticSdk() {
        // Runs on the statistic pool. rawFlag is 1 while gameCenterFirstStart is still true, which
        // is also the default when it is unset. For a package "com.x", the authority becomes
        // "com.x.staticslioprovider".
        ThreadPool.statistic(() -> {
            ServiceAbUtil.INSTANCE.getAbInfoForNewUser();
            initClientId(app);
            String target = app.getPackageName();
            String authority = target + STATICS_AUTHORITY;
            boolean firstStartGameCenter = SharedPrefsUtil.getBooleanSpValue(app, "extractInfo", "gameCenterFirstStart", true);
            int rawFlag = 0;
            if (firstStartGameCenter) {
                rawFlag = 1;
            }
            StaticSdk.getInstance(app).initBasicInfo(target, authority, STATICS_CHANNEL, rawFlag);
        });
    }

    /**
     * The prefs value wins. If prefs are empty, the file value is copied into prefs. If both are
     * empty, a new id is generated and written to both. If prefs hold an id but the file is empty,
     * the id is written to the file, so the two stores end up equal.
     */
    private void initClientId(Context context) {
        //生成并保存用户标识
        String clientId = SharedPrefsUtil.getStringSpValue(context, "hello", "statistics_cqid", "");
        String clientIdFromFile = GameUtilBuild.getInfoFromFile(context, "cqid");
        if (TextUtils.isEmpty(clientId)) {
            if (!TextUtils.isEmpty(clientIdFromFile)) {
                SharedPrefsUtil.setStringSpValue(context, "hello", "statistics_cqid", clientIdFromFile);
            }
            clientId = clientIdFromFile;
        }
        if (TextUtils.isEmpty(clientId)) {
            String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null android id, or one of five characters or fewer, leaves no id saved, so
            // generation is tried again on the next launch.
            if (aid == null || aid.length() <= 5) {
                return;
            }
            // The id is built from the first 3 and last 3 characters of the android id, the last 4
            // digits of the current milliseconds and 10 random base-36 characters, giving 20
            // characters. Example: android id "a1b2c3d4e5f6" at a time ending in 1234 starts
            // "a1b5f61234", followed by the 10 random characters.
            StringBuilder buffer = new StringBuilder();
            String str1 = aid.substring(0, 3);
            String str2 = aid.substring(aid.length() - 3, aid.length());
            String str3 = String.valueOf(System.currentTimeMillis());
            str3 = str3.substring(str3.length() - 4, str3.length());
            buffer.append(str1).append(str2).append(str3);
            //随机数
            Random random = new Random();
            for (int i = 0; i < 10; i++) {
                //取前36(0~9 a~z)内的字符
                int r = random.nextInt(36);
                if (r > 9) {
                    //如果r>9，说明是小写字母
                    //10-->a, 11-->b, ... ,35--z
                    char cc = (char) (r - 10 + 97);//累计得到小写字母a-z
                    buffer.append(cc);
                } else {
                    buffer.append(r);
                }
            }
            SharedPrefsUtil.setStringSpValue(context, "hello", "statistics_cqid", buffer.toString());
            GameUtilBuild.saveInfoToFile(context, "cqid", buffer.toString());
        } else if (TextUtils.isEmpty(clientIdFromFile)) {
            GameUtilBuild.saveInfoToFile(context, "cqid", clientId);
        }
    }
}
