/*
 * Launcher screen that logs the launch, assigns and reports an A/B display group, then either
 * shows a splash layout followed by the privacy dialog, or starts the main service and closes at
 * once. onCreate reads the guide flag before initAbTest because a group is only drawn while the
 * guide has not been viewed. The "nav" preference picks the path: without it, first-run reporting
 * runs and one of four splash layouts is chosen through AbTestHelper; with it, a changed stored
 * ptype resets the guide flags before ServiceLauncher is called. Closing goes through finishSelf,
 * which holds off while a dialog is showing, and mFinishOnResume lets onStop finish later.
 */
package com.app.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.galtenor.base.app.R;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ui.view.IconAnimView;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.FirstStartStatistics;
import com.galtenor.kxqp.util.InstallerUtil;
import com.galtenor.kxqp.util.LogHelper;
import com.galtenor.kxqp.util.ObbUtil;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.RecommendListManager;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.StatusBarUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.UmengAgentUtil;
import com.galtenor.staticslio.StatisticsManager;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartActivity extends Activity {
    /**
     * 记录用户是否已经看过引导界面
     */
    private boolean mGuided = false;
    /**
     * Preferences file "hello", holding the guide_viewed, nav, new_user_version and new_usr keys
     * used here.
     */
    private SharedPreferences mSp;
    private Context mContext;

    //onStop 时是否要 finish
    private boolean mFinishOnResume;

    // 本进程内是否已记录过启动
    private static final AtomicBoolean sLaunchTracked = new AtomicBoolean(false);


    /**
     * Bound to the main looper so the delayed runnables in initStart run on the UI thread;
     * handleMessage adds nothing, the handler is only used for postDelayed.
     */
    private Handler mHandler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mSp = mContext.getSharedPreferences("hello", Context.MODE_PRIVATE);
        // Must be read before initAbTest, which only draws a group when the guide has not been
        // viewed.
        mGuided = mSp.getBoolean("guide_viewed", false);
        initAbTest();

        EventTracker.create().reset().description("启动双开(从桌面图标进入)").priKey1(1000)
                .priKey2(1).intKey0().buildImmediate(mContext);
        FirebaseAnalyticsUtil.logEvent(mContext, "enter_app_from_desktop");

        initStart();
    }

    /**
     * 简单通过ActivityManager判断程序是否在运行中
     * @return 本应用进程在运行时返回 true
     */
    public boolean isAppRunning() {
        //获取ActivityManager
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        //获取所有的运行的进程
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        //遍历所有的进程，判断包名是否存在，如果存在证明该程序正在运行中
        if (infos != null && !infos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                // Returns true on the first process whose name equals the package name; a null or
                // empty list, or no match, gives false.
                if (info != null && info.processName.equals(getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initStart() {
        Log.d("StartActivity", "initStart: ");

        // The nav flag splits the flow: false runs first-run reporting and a splash screen, true
        // skips the splash and closes right after starting the main service.
        boolean isNav = mSp.getBoolean("nav", false);
        Log.d("StartActivity", "mIsNav=" + isNav);

        if (!isNav) {
            int versionCode = GameUtilBuild.getApkVersion(mContext);
            // Overwrites new_user_version with the current APK version on every launch while nav
            // is false.
            mSp.edit().putInt("new_user_version", versionCode).apply();
            FirstStartStatistics.reportAppEntry(mContext);
            FirebaseAnalyticsUtil.logEvent(mContext, "new_users");

            /**
             * 判断是不是新用户
             */
            boolean newUser = CommonDataUtil.isNewUser(mContext, 0);
            Log.d("StartActivity", "initStart: newUser = " + newUser);
            if (newUser) {
                // When uninstallApp returns no Bundle, the main handler runs preStartBit32Apk
                // after 200 ms and calls uninstallApp again 200 ms after that, about 400 ms from
                // here.
                Bundle oldAppData = InstallerUtil.uninstallApp(mContext);
                Log.d("StartActivity", "initStart: " + oldAppData);
                if (oldAppData == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InstallerUtil.preStartBit32Apk(mContext);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InstallerUtil.uninstallApp(mContext);
                                }
                            }, 200);
                        }
                    }, 200);
                }
            }

            /**
             * 第一次安装进来时mGuided = false
             * 不是第一次安装  mGuided = true
             */
            if (!mGuided) {
                /**
                 * 把new_usr设为true
                 * 代表是这个用户是新注册用户
                 */
                mSp.edit().putBoolean("new_usr", true).apply();
                mSp.edit().putLong("new_usr_time", System.currentTimeMillis()).apply();
                // Called again after new_usr is written; if onCreate already stored a group in
                // global_config, this call finds it and does nothing.
                initAbTest();

                RecommendListManager.getInstance().fetchHotPackages(mContext,true);
                ObbUtil.getInstance().ensureObbListFetched(mContext);
            }

            trackLaunchAsync();

            // Exactly one layout is set; every branch reaches runPermissionCheck, the az1 and ba1
            // branches only after their animations end.
            if (AbTestHelper.isLayoutAy1(mContext)) {
                setContentView(R.layout.layout_splash_page_ay1);
                StatusBarUtil.setStatusBarColor(this, ResourceUtil.parseColor("#ff7c46f7"));
                runPermissionCheck();
            } else if (AbTestHelper.isLayoutAz1(mContext)) {
                setContentView(R.layout.layout_splash_page_az1);
                StatusBarUtil.setStatusBarColor(this, ResourceUtil.parseColor("#ff7c46f7"));
                playSplashIconAnimation();
            } else if (AbTestHelper.isLayoutBa1(mContext)) {
                setContentView(R.layout.layout_splash_page_ba1);
                StatusBarUtil.setStatusBarColor(this, ResourceUtil.parseColor("#ff723ceb"));
                playBackgroundExpandAnimation();
            } else {
                setContentView(R.layout.splash_page);
                runPermissionCheck();
            }
        } else {
            //平台更换重新加载引导
            int ptype = GameUtilBuild.getPlatformType();
            SharedPreferences extractInfo = getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
            SharedPreferences platform = getSharedPreferences("platform", Context.MODE_PRIVATE);
            int saveType = platform.getInt("ptype", -1);
            // Example: stored 2 and current 3 resets the guide and gameCenterFirstStart flags;
            // stored 0 and current 3 skips the reset but still saves 3; nothing stored (-1) resets
            // and then saves the current type.
            if (saveType == -1 || (saveType > 0 && ptype != saveType)) {
                mGuided = false;
                mSp.edit().remove("guide_viewed").apply();

                //重置首次启动标记
                extractInfo.edit().remove("gameCenterFirstStart").apply();
            }
            if (saveType < 0 || ptype != saveType) {
                platform.edit().putInt("ptype", ptype).apply();
            }
            // mGuided may have just been reset to false, so initAbTest can still draw and store a
            // group here when none is stored.
            initAbTest();
            // With nav set, the main service is started and the activity closes without a splash
            // or privacy dialog.
            initComponents();

            finishSelf(643);
            trackLaunchAsync();
        }
    }

    /**
     * 处理动效
     */
    private void playSplashIconAnimation() {
        View divView = findViewById(R.id.iv_app_icon);
        View nameView = findViewById(R.id.iv_app_name);
        nameView.setVisibility(View.GONE);
        // The icon shrinks from four times its size to normal over 1000 ms; only then does the
        // name, hidden until its slide starts, move from 276 dp left past 30 dp right and back to
        // 0 over another 1000 ms, so the privacy dialog appears after about two seconds.
        ObjectAnimator ObjectAnimator1 = ObjectAnimator.ofFloat(divView, "scaleX", 4f, 1f);
        ObjectAnimator ObjectAnimator2 = ObjectAnimator.ofFloat(divView, "scaleY", 4f, 1f);
        //从左到右到回落
        ObjectAnimator ObjectAnimator3 = ObjectAnimator.ofFloat(nameView, "translationX",
                -ResourceUtil.dp2px(mContext, 276), ResourceUtil.dp2px(mContext, 30), 0);

        //第一步 将图标放到 1 倍的缩放
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(ObjectAnimator1).with(ObjectAnimator2);
        //设置时间
        animatorSet1.setDuration(1000);

        //第二步：移动文本
        //图标的动画执行完后 执行文本的移动
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(ObjectAnimator3);
        animatorSet2.setDuration(1000);

        //监听动画执行
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet2.start();
            }
        });
        //动画执行
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                //启动动画时，给与文本显示
                nameView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runPermissionCheck();
            }
        });
        animatorSet1.start();
    }

    private void playBackgroundExpandAnimation() {
        // The icon sweep runs first for 1000 ms; its end starts the background growing from 1 to
        // 100 times its size, shown only from that start, and the growth's end opens the privacy
        // dialog.
        IconAnimView divView = (IconAnimView) findViewById(R.id.iv_app_icon);
        View colorView = findViewById(R.id.iv_bg);
        colorView.setVisibility(View.GONE);

        ObjectAnimator ObjectAnimator1 = ObjectAnimator.ofFloat(colorView, "scaleX", 1f, 100f);
        ObjectAnimator ObjectAnimator2 = ObjectAnimator.ofFloat(colorView, "scaleY", 1f, 100f);
        AnimatorSet animatorSet1 = new AnimatorSet();

        animatorSet1.play(ObjectAnimator1).with(ObjectAnimator2);
        animatorSet1.setDuration(1000);

        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                colorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runPermissionCheck();
            }
        });
        divView.startSweepAnimation(1000, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatorSet1.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 显示隐私弹窗，根据用户选择结束页面
     */
    private void runPermissionCheck() {
        // Both agreeing paths finish one second later through scheduleFinish; a refusal tries to
        // finish at once, and initUmeng is only called on a fresh agreement.
        PrivacyDialogHelper.getInstance().showPrivacyByType(mContext, new PrivacyDialogHelper.PrivacyChoiceCallback() {
            @Override
            public void onAlreadyAgreed() {
                scheduleFinish();
            }

            @Override
            public void onAgree() {
                scheduleFinish();
                UmengAgentUtil.initUmeng(mContext);
            }

            @Override
            public void onRefuse() {
                finishSelf(601);
            }
        });
    }

    public void trackLaunchAsync() {
        ThreadPoolManager.executeIo(this::trackLaunchType);
    }

    /**
     * getAndSet reads and sets the static flag in one step, so two launches tracked at the same
     * time cannot both count as cold; the flag lasts as long as the process, not the activity.
     */
    private void trackLaunchType() {
        // Runs on an IO thread; the first launch tracked in this process counts as cold, later
        // ones as hot.
        if (sLaunchTracked.getAndSet(true)) {
            Analytics.trackEvent(mContext, "hot_launch", null);
        } else {
            Analytics.trackEvent(mContext, "cold_launch", null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("StartActivity", "onDestroy: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("StartActivity", "onResume: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set by onDelayDone; if a showing dialog stopped finishSelf then, the activity finishes
        // the next time it stops, and the flag is cleared first so this happens once.
        if (mFinishOnResume) {
            mFinishOnResume = false;
            finishSelf(3110);
        }
    }

    /**
     * 获取abTest数据 且向服务器报告
     */
    private void initAbTest() {
        SharedPreferences global = getSharedPreferences("global_config", Context.MODE_PRIVATE);
        int anInt = global.getInt("defDisplayStyle", -1);

        Log.d("StartActivity", "setABTest: true mGuided = " + mGuided + " defDisplayStyle:" + anInt);
        // -1 means no group is stored. Only a user who has not seen the guide gets a group: it
        // defaults to 103 and is drawn at random and saved only when displayTable has rows.
        if (anInt == -1) {
            if (!mGuided) {
                anInt = 103;
                if(AbTestHelper.displayTable.length!=0) {
                    // 随机分配实验组
                    Random r = new Random();
                    int allPercent = AbTestHelper.displayTable.length * 1000;
                    // nextInt over length*1000, divided by 1000, gives each row the same chance:
                    // with 2 rows, draws 0-999 pick row 0 and 1000-1999 pick row 1.
                    int key = r.nextInt(allPercent) / 1000;
                    anInt = Integer.parseInt(AbTestHelper.displayTable[key][0]);
                    Log.d("StartActivity", "defDisplayStyle:" + anInt);
                    global.edit().putInt("defDisplayStyle", anInt).apply();
                }
            }

            // Runs whenever nothing was stored, even when no group got saved, so with mGuided true
            // the type is looked up for -1; the upload itself is guarded by FIRST_SENT.
            global.edit().putString("abTestType",AbTestHelper.abTestTypeOf(anInt)).apply();
            reportNewUser(this, AbTestHelper.abTestTypeOf(anInt));
        }
    }

    /**
     * 上传ab测试信息
     * @param context
     * @param abTestType
     */
    public void reportNewUser(Context context, String abTestType) {
        SharedPreferences uptime = context.getSharedPreferences("UPLOADTIME", Activity.MODE_PRIVATE);
        // A one-element array so the worker lambda can update the flag it was handed.
        final boolean[] checkSent = {uptime.getBoolean("FIRST_SENT", false)};
        Log.d("StartActivity", "onPost   jsonString: newUserStatistic checkSent: " + checkSent[0]);
        if (!checkSent[0]) {
            ThreadPoolManager.executeStatistic(() -> uploadNewUserStats(context, checkSent, uptime, abTestType));
        }
    }

    /**
     * 接下来执行统计
     * @param context
     * @param uptime
     * @param abTestType
     */
    private static void uploadNewUserStats(Context context, boolean[] checkSent, SharedPreferences uptime, String abTestType) {
        final StatisticsManager sm = StatisticsManager.getInstance(context);
        // Read again on the worker thread, so an upload that completed between reportNewUser's
        // check and this run is not repeated.
        checkSent[0] = uptime.getBoolean("FIRST_SENT", false);
        Log.d("StartActivity", "onPost   jsonString: newUserStatistic run: " + checkSent[0] + ", " + sm);
        if (sm != null && !checkSent[0]) {
            // Synchronous upload; FIRST_SENT is set only when it returns true, so after a failed
            // upload the next reportNewUser call queues another attempt.
            boolean bool = sm.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, abTestType, true);
            Log.d("StartActivity", "onPost   jsonString: newUserStatistic checkSent = " + bool);
            if (bool) {
                // Keeps an existing UPDATA_TIME and writes the current time only when none is
                // stored yet.
                long UPDATA_TIME = uptime.getLong("UPDATA_TIME", System.currentTimeMillis());
                uptime.edit().putLong("UPDATA_TIME", UPDATA_TIME).apply();
                uptime.edit().putBoolean("FIRST_SENT", true).apply();
            }
        }
    }

    /**
     * The argument is only written to the log to tell the callers apart; while a dialog is
     * showing, the call does not finish the activity.
     */
    public void finishSelf(int line) {
        LogHelper.Logger.log("StartActivity",
                "finishSelf: line = " + line + " isFinishing = " + isFinishing());
        if(!DialogUtils.hasDialogShowing(this)) {
            finish();
        }
    }

    public void scheduleFinish() {
        // Runs onDelayDone on the main thread one second (1000 ms) later.
        ThreadPoolManager.postMainDelayed(this::onDelayDone, TimeUnit.SECONDS.toMillis(1));
    }

    private void onDelayDone() {
        ServiceLauncher.launchMain(mContext);
        // Set before finishSelf so that a finish skipped because a dialog is showing happens at
        // the next onStop instead.
        mFinishOnResume = true;
        finishSelf(595);
    }

    private void initComponents() {
        ServiceLauncher.launchMain(mContext);
    }

}
