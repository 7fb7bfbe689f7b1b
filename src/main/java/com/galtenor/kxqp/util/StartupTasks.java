package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.core.StartAppConfigs;
import com.ads.vip.FreeReimburseManager;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.pay.util.SkuConfigUtil;

import java.util.concurrent.TimeUnit;

/**
 * 应用启动阶段点出去的任务合集。
 */
public class StartupTasks {

  /**
   * 延迟 2 秒执行组件初始化，并检查更新。
   */
  public static void initActivity(Activity activity) {
    // The component init runs after 2 s, but the update check starts at once.
    ThreadPoolManager.postMainDelayedIo(() -> {
      initDelayedActivity(activity);
    }, TimeUnit.SECONDS.toMillis(2));
    //判断apk是否更新
    AppUpdateUtil.getInstance().checkUpdate(activity);
  }

  /**
   * 延迟执行的组件初始化。
   */
  private static void initDelayedActivity(Activity activity) {
    initAppComponents(activity);
  }

  /**
   * 延迟 2 秒执行与 Activity 相关的任务。
   */
  public static void startActivityTasks(Activity activity) {
    ThreadPoolManager.postMainDelayedIo(() -> {
      startActivityDelayedTasks(activity);
    }, TimeUnit.SECONDS.toMillis(2));
  }

  private static void startActivityDelayedTasks(Activity activity) {
    //检测账号是否失效
    AccountLoginManager.getInstance(activity).checkExpireWithActivity(activity);
  }

  public static void startServiceTasks(Context context) {
    ThreadPoolManager.postMainDelayedIo(() -> {
      // startService also calls initAppComponents. If both this and initActivity run, every
      // component init is called twice. Only refreshHotPackages drops an overlapping fetch.
      startService(context);
    }, 500);
  }

  /**
   * 初始化组件、检测账号并启动 {@link SmtServService}。
   */
  private static void startService(Context context) {
    initAppComponents(context);

    //检测账号是否失效
    AccountLoginManager.getInstance(context).checkExpire();
    // startService can throw, for example when the app is in the background on newer Android. The
    // failure is only logged.
    try {
      Intent intent = new Intent(context, SmtServService.class);
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 组件初始化方法。
   */
  private static void initAppComponents(Context context) {
    //检查返利，观看时间不足的是否需要补
    FreeReimburseManager.getInstance().checkReimburse(context);
    //缓存推荐应用
    RecommendListManager.getInstance().refreshHotPackages(context);
    //显示obb状态
    ObbUtil.getInstance().refreshObbStatus(context);
    //检查是否需要更新启动游戏参数
    StartAppConfigs.pullConfigIfDue(context);
    //检查是否需要虚拟机能力信息
    VmCapFlagManager.getInstance(context).pullFlagConfig();
    //查询聚合平台ID
    MaRewardUtil.getInstance().requestReward(context);
    //查询充值接口
    SkuConfigUtil.querySku(context);
    //查询小活动
    ActivityIconUtil.queryActivity(context);
    //查询不兼容广播
    IncompatibleBroadcastManager.fetchWhiteListIfExpired(context);
    //上报广告配置
    AdConfigReporter.report(context);
    //查询功能开关
    FunctionSwitchUtil.requestFunctionSwitch(context);
  }
}
