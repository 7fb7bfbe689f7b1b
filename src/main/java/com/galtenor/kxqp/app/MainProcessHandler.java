package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.ads.util.AdManagerOfAppOpen;
import com.galtenor.kxqp.util.AdjustUtil;
import com.galtenor.kxqp.util.AppCacheManager;
import com.galtenor.kxqp.util.CaptureSwitchManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.NetworkStateMonitor;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.RemoteConfigUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.VmLoader;
import com.github.milera.CrashHandler;
import com.tellatia.l6v.hookdetect.HookDetector;
import com.brasator.app.prefs.AppPrefs;
import com.ixsavo.api.ApiFactory;
import com.tellatia.l6v.statistics.init.StatisticsInitializer;
import com.quareren.ui.SpManager;

import java.util.Arrays;
import java.util.Random;

/**
 * 主进程处理器
 * 负责主进程所有业务逻辑的初始化与生命周期管理
 */
public class MainProcessHandler extends ProcessHandler {

    private static volatile MainProcessHandler instance;

    private MainProcessHandler() {
    }

    public static MainProcessHandler getInstance() {
        if (instance == null) {
            synchronized (MainProcessHandler.class) {
                if (instance == null) {
                    instance = new MainProcessHandler();
                }
            }
        }
        return instance;
    }

    @Override
    protected void attachApplication(Application application, Context base) {
        // attachInit runs after AppPrefs.init. If attachInit kills or blocks this process,
        // onCreate is never reached.
        super.attachApplication(application, base);
        //1. 初始化基础配置
        AppPrefs.init(application);
        //2. 初始化防护机制
        attachInit(application);
    }

    /**
     * The two IO tasks have no order between them or with the rest of onCreate. CrashHandler init
     * on this thread may finish before either one.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        //1. 预初始化
        AppPrefs.init(application);

        //2. 初始化核心服务（在 IO 线程）
        ThreadPoolManager.executeIo(this::initCoreServices);

        //3. 设置广告管理器
        AdManagerOfAppOpen.getInstance(application).setBannedActivityList(Arrays.asList(
                ShortCutActivity.class
        ));

        //4. 初始化后台服务（在 IO 线程）
        ThreadPoolManager.executeIo(this::initBackground);

        //5. 调度启动
        scheduleInit();

        //6. 初始化崩溃处理器
        CrashHandler.getInstance().init(application);
    }

    /**
     * 初始化核心服务
     */
    private void initCoreServices() {
        //Adjust SDK
        AdjustUtil.init(application);

        //远程配置
        RemoteConfigUtil.INSTANCE.fetchRemoteConfig();

        //缓存与网络状态监听
        if (PrivacyDialogHelper.shouldShowPrivacyDialog(application)) {
            AppCacheManager.init(application);
            NetworkStateMonitor.getInstance().register(application);
        }
    }

    /**
     * 初始化后台服务
     */
    private void initBackground() {
        ApiFactory.installErrorHandler();
        CaptureSwitchManager.INSTANCE.syncAnrTraceSwitch(application);
    }

    /**
     * 防护机制初始化（Hook 检测 + VM 加载）
     */
    private void attachInit(Context context) {
        LogUtil.debug("MainApplication", "attachInit: start");

        //1. 检查 DoA 配置
        if (SpManager.getInt(context, "doa_config","doa_flag", 0) == 1) {
            // Kills this process during attach whenever doa_flag is 1. Nothing after this line
            // runs, including onCreate.
            Process.killProcess(Process.myPid());
        }

        //2. Hook 检测
        if (!SpManager.getBoolean(context, "doa_config","has_checked", false)) {
            // The check runs on its own thread, but join makes attach wait for it. If a hook is
            // found, holdProcess never returns, attach stays blocked and has_checked is never
            // written. Otherwise the flag is set and later launches skip the check. An interrupt
            // ends the wait early, and the flag is still written.
            Thread hookThread = new Thread(() -> holdProcess(context));
            hookThread.start();
            try {
                hookThread.join();
            } catch (InterruptedException ignore) {
            }
            SpManager.putBoolean2(context, "doa_config","has_checked", true);
        }

        LogUtil.debug("MainApplication", "attachInit: ...");

        //3. 加载 VM
        VmLoader.checkToLoadVm(context);

        LogUtil.debug("MainApplication", "attachInit: end");
    }

    /**
     * 检测到 hook 时无限阻塞当前线程
     */
    private static void holdProcess(Context context) {
        if (HookDetector.isHooked(context)) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 调度需要在特定时机执行的初始化
     */
    private void scheduleInit() {
        //统计框架初始化
        ThreadPoolManager.executeStatistic(this::reportStartup);
    }

    /**
     * 统计框架初始化和启动上报
     */
    private void reportStartup() {
        //确保 cqid 存在
        ensureCqid(application);

        // ensureCqid has already run on this same statistics thread, so a cqid is stored before
        // initStatistics unless ANDROID_ID was too short.
        String packageName = application.getPackageName();
        // 1 when gameCenterFirstStart is unset or true, 0 otherwise.
        int firstStart = SpManager.getBoolean(application, "extractInfo","gameCenterFirstStart", true) ? 1 : 0;
        StatisticsInitializer.getInstance(application).initStatistics(
                packageName,
                packageName + ".staticslioprovider",
                "200",
                firstStart
        );
    }

    /**
     * 确保 cqid 存在
     */
    private void ensureCqid(Context context) {
        // The preference value wins over the file, and the file only refills an empty preference.
        // Afterwards both hold the same value. The exception is when neither holds a cqid and
        // ANDROID_ID is null or has 5 or fewer characters; then nothing is written.
        String cqid = SpManager.getString(context, "hello","statistics_cqid", "");
        String cqidFromFile = GameUtilBuild.getInfoFromFile(context, "cqid");

        if (TextUtils.isEmpty(cqid)) {
            if (TextUtils.isEmpty(cqidFromFile)) {
                //不需要处理
            } else {
                SpManager.putString3(context, "hello","statistics_cqid", cqidFromFile);
                cqid = cqidFromFile;
            }
        }

        if (TextUtils.isEmpty(cqid)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // At least 6 characters are needed so the first 3 and last 3 do not overlap.
            if (androidId == null || androidId.length() <= 5) {
                return;
            }
            // Builds 20 characters: the first 3 and last 3 of ANDROID_ID, the last 4 digits of the
            // current millis, then 10 random characters. Example: "abcdef123456" at millis ending
            // 7654321 gives "abc456" + "4321" + 10 random characters.
            StringBuilder uuid = new StringBuilder();
            String substring1 = androidId.substring(0, 3);
            String substring2 = androidId.substring(androidId.length() - 3, androidId.length());
            String time = String.valueOf(System.currentTimeMillis());
            String subTime = time.substring(time.length() - 4, time.length());
            uuid.append(substring1);
            uuid.append(substring2);
            uuid.append(subTime);
            Random rand = new Random();
            for (int index = 0; index < 10; index++) {
                // nextInt(36) gives 0–9 as a digit and 10–35 as 'a'–'z'. For example, 12 becomes 2
                // + 97, which is 'c'. The result is not checked for uniqueness.
                int result = rand.nextInt(36);
                if (result > 9) {
                    result = result - 10;
                    uuid.append((char) (result + 97));
                } else {
                    uuid.append(result);
                }
            }
            SpManager.putString3(context, "hello","statistics_cqid", uuid.toString());
            GameUtilBuild.saveInfoToFile(context, "cqid", uuid.toString());
        } else if (TextUtils.isEmpty(cqidFromFile)) {
            GameUtilBuild.saveInfoToFile(context, "cqid", cqid);
        }
    }
}
