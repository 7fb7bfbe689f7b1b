/*
 * Starts an app inside a user space through a staged, callback-driven pipeline that moves between
 * background threads and the main thread. A public entry posts to the background and builds a
 * StartConfig that decides ad, animation and lock. prepareBeforeStart then runs main-thread
 * checks, and only their success callback continues. dispatchLaunch shows the animation, an ad or
 * the lock screen. startByArch then either hands 64-bit apps to an activity in the ".b64" package
 * or checks the 32-bit assistant and starts the process through the platform SDK. A cancelled tip,
 * adaptation or OBB dialog ends the flow without starting.
 */
package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.callback.ContinueCallback;
import com.app.main.Analytics;
import com.app.main.AppInfo;
import com.app.core.main.AppLockManager;
import com.app.main.Arm64Utils;
import com.app.main.PasswordLockActivity;
import com.app.main.PermissionConfig;
import com.app.main.SharedPrefsHelper;
import com.app.core.main.vip.VipManager;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.ads.splash.AdCallback;
import com.galtenor.kxqp.ads.util.AppOpenManager;
import com.galtenor.kxqp.ads.util.SplashAdManager;
import com.galtenor.kxqp.phone.AdaptationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 应用启动工具类 - 统一处理应用启动逻辑
 * <p>
 * 提供应用启动相关的统一方法，包括广告检查、动画启动、权限检查等
 * </p>
 */
public class AppStartUtil {

  /**
   * Main-thread handler used in this class only to time the dismissal of the launch animation;
   * handleMessage adds nothing to the default.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
    }
  };

  /**
   * Kept as one instance so removeCallbacks in scheduleStop matches it; a new method reference
   * each time would not be removed.
   */
  private static final Runnable stopTask = AppStartUtil::stopStarting;

  /**
   * 停止启动
   */
  private static void stopStarting() {
    LaunchWindowAnimation.getInstance().dismissDialog();
  }

  /**
   * 启动动画
   *
   * @param context 上下文
   * @param app2    应用信息
   */
  private static void launchApp(Context context, AppInfo app2) {
    LaunchWindowAnimation.getInstance()
        .setAppInfo(app2).setRunning(true).setUseFrontIcon(false)
        .showAppAnimation(context);
  }

  /**
   * Cancels any pending dismissal before posting a new one, so repeated launches restart a single
   * 100-second timer instead of stacking several.
   */
  private static void scheduleStop() {
    mainHandler.removeCallbacks(stopTask);
    mainHandler.postDelayed(stopTask, TimeUnit.SECONDS.toMillis(100));
  }

  private static void launchAndSchedule(Context context, AppInfo app) {
    launchApp(context, app);
    scheduleStop();
  }

  /**
   * 启动应用进程
   *
   * @param cfg 启动配置
   */
  private static void startProcess(@NonNull StartConfig cfg) {
    // Passes uid, package and APK path from the config; autoStart is true only for configs built
    // by doStartWithAutoStart.
    PlatformSdk.getInstance().launchAppFull(
      cfg.context, cfg.appInfo.getUid(), cfg.appInfo.getAppPackageName(),
      cfg.appInfo.getPath(), true, cfg.autoStart
    );
  }

  /**
   * 启动应用（统一流程）
   * @param cfg 启动配置
   */
  private static void startAppFlow(@NonNull StartConfig cfg) {
    LogUtil.debug("AppStartUtil", "startApp: " + cfg);
    // The launch goes on only if the pre-start checks call back; that callback moves the rest of
    // the flow off the main thread.
    prepareBeforeStart(cfg, () -> postCheckStart(cfg));
  }

  private static void postCheckStart(StartConfig cfg) {
    ThreadPoolManager.executeApp(() -> dispatchLaunch(cfg));
  }

  private static void dispatchLaunch(StartConfig cfg) {
    // The animation is posted to the main thread and runs alongside the ad or start steps below;
    // it does not wait for them.
    if (cfg.needAnim) {
      ThreadPoolManager.postMain(() -> launchAfterAnim(cfg));
    }

    // When ads are wanted, toLock is not consulted. A blocked splash position uses the open ad,
    // which starts the app after it closes. Otherwise a splash ad is fetched, and only its
    // onFailure starts the app here.
    if (cfg.needAd) {
      if (SplashAdManager.isSplashPositionBlocked(cfg.context, cfg.position)) {
        ThreadPoolManager.postMain(() -> showOpenAd(cfg));
      } else {
        SplashAdManager.fetchSplashAd(cfg.context, cfg.position, new AdCallback() {
          @Override
          public void onSuccess() {

          }

          @Override
          public void onFailure() {
            prepareArchAndStart(cfg);
          }
        });
      }
    } else {
      // Without ads, a locked app opens the password screen instead of starting here.
      if (cfg.toLock) {
        openAppBundleActivity(cfg);
      } else {
        prepareArchAndStart(cfg);
      }
    }
  }

  private static void launchAfterAnim(StartConfig cfg) {
    launchAndSchedule(cfg.context, cfg.appInfo);
  }

  private static void showOpenAd(StartConfig cfg) {
    AppOpenManager.getInstance().showAd2(cfg.position, () -> launchAfterOpenAd(cfg));
  }

  private static void launchAfterOpenAd(StartConfig cfg) {
    prepareArchAndStart(cfg);
  }

  private static void prepareArchAndStart(StartConfig cfg) {
    ThreadPoolManager.executeApp(() -> startByArch(cfg));
  }

  /**
   * 64-bit apps go to the separate activity and skip ensureReady; others must pass the 32-bit
   * assistant checks first.
   */
  private static void startByArch(StartConfig cfg) {
    if (cfg.appInfo.isArm64()) {
      launchGame64Activity(cfg);
    } else {
      ensureReady(cfg.context, cfg.appInfo, () -> finishStart(cfg));
    }
  }

  private static void finishStart(StartConfig cfg) {
    startProcess(cfg);
    // Position 3 marks the shortcut entry; with an animation showing, the shortcut screen is left
    // open here.
    if (cfg.position == 3 && !cfg.needAnim) {
      // 来自快捷方式且没有启动动画时，关闭快捷方式界面
      finishShortcutActivity(cfg.context);
    }
  }

  /**
   * With the 32-bit assistant installed, a null permission bundle triggers preStartBit32Apk and
   * continues. A non-null bundle continues only when shouldRequestGetAccounts is false; otherwise
   * the callback is never called and the launch stops. Without the assistant it continues at once.
   */
  private static void ensureReady(Context context, AppInfo app, @NonNull ContinueCallback callback) {
    if (InstallerUtil.checkInstalled32(context)) {
      Bundle bundle = InstallerUtil.checkAssistantPermission(context, InstallerUtil.buildPermissionList(context, app.getAppPackageName()), null);
      LogUtil.debug("AppStartUtil", "onResult: bundle = " + bundle);

      if (bundle == null) {
        InstallerUtil.preStartBit32Apk(context);
        Bundle bundle1 = InstallerUtil.checkAssistantPermission(context, InstallerUtil.buildPermissionList(context, app.getAppPackageName()), null);
        LogUtil.debug("AppStartUtil", "onResult: bundle1 = " + bundle1);
        callback.onContinue();
      } else if (!InstallerUtil.shouldRequestGetAccounts(context, app.getAppPackageName())) {
        callback.onContinue();
      }
    } else {
      callback.onContinue();
    }
  }

  /**
   * 应用基本打开接口
   *
   * @param context 上下文
   * @param app     应用信息
   */
  public static void startAppAsync(Context context, AppInfo app)  {
    ThreadPoolManager.executeApp(() -> doStartApp(context, app));
  }

  /**
   * Runs on a background thread. A missing context or app makes build throw; the error is printed
   * and the start is dropped. The helper and grade calls run right after the flow is set going and
   * do not wait for it to finish.
   */
  private static void doStartApp(Context context, AppInfo app) {
    StartConfig cfg;
    try {
      cfg = ((StartConfigBuilder) new StartConfigBuilder()
        .setContext(context).setAppInfo(app))
        .setPosition(2)
        .build();
    } catch (Exception error) {
      error.printStackTrace();return;
    }

    startAppFlow(cfg);
    LaunchAppUtilHelper.launchAppAsync(context, app, false);
    GradeDialogHelper.setGrade(1);
  }

  public  static void startAppFromShortcutAsync(Context context, AppInfo app) {
    ThreadPoolManager.executeApp(() -> doStartFromShortcut(context, app));
  }

  private static void doStartFromShortcut(Context context, AppInfo app)  {
    StartConfig cfg;
    try {
      cfg = ((StartConfigBuilder) new StartConfigBuilder()
        .setContext(context).setAppInfo(app))
        .setPosition(3)
        .build();
    } catch (Exception error) {
      error.printStackTrace();
      return;
    }

    startAppFlow(cfg);
    LaunchAppUtilHelper.launchAppAsync(context, app, true);
    GradeDialogHelper.setGrade(2);
  }

  /**
   * 自动打开接口
   *
   * @param context 上下文
   * @param app     应用信息
   */
  private static void startAppWithAutoStartAsync(Context context, AppInfo app) {
    ThreadPoolManager.executeApp(() -> doStartWithAutoStart(context, app));
  }

  private static void doStartWithAutoStart(Context context, AppInfo app) {
    StartConfig cfg;
    try {
      // Auto-start forces no ad and always animates; afterwards the stored flag is cleared so the
      // next autoStartIfEnabled does nothing.
      cfg = ((StartConfigBuilder) new StartConfigBuilder()
        .setContext(context).setAppInfo(app))
        .setPosition(2)
        .setNeedAd(false)
        .setNeedAnim(true)
        .setAutoStart(true)
        .build();
    } catch (Exception error) {
      error.printStackTrace();return;
    }
    startAppFlow(cfg);
    LaunchAppUtilHelper.launchAppFromMain(context, app);
    if (hasAutoStartFlag(context)) {
      clearAutoStartFlag(context);
    }
  }

  /**
   * 启动无需展示广告
   */
  public static void startAppWithoutAdAsync(Context context, AppInfo app) {
    ThreadPoolManager.executeApp(() -> doStartWithoutAd(context, app));
  }

  private static void doStartWithoutAd(Context context, AppInfo app) {
    StartConfig cfg;
    try {
      // Private starts skip ads and the lock screen; position stays at the default 2, and needAnim
      // is still derived in build.
      cfg = ((StartConfigBuilder) new StartConfigBuilder()
        .setContext(context).setAppInfo(app))
        .setNeedAd(false)
        .setPrivate(true)
        .setToLock(false)
        .build();
    } catch (Exception error) {
      error.printStackTrace();return;
    }
    startAppFlow(cfg);
  }

  /**
   * 启动 64 位游戏 Activity
   *
   * @param cfg 启动配置
   */
  public static void launchGame64Activity(@NonNull StartConfig cfg) {
    // Records a launch event, then starts the permission activity of the package named after this
    // app's package plus ".b64", passing path, package, uid and isPrivate as extras. If
    // startActivity throws, the error is printed and nothing else runs.
    Log.d("AppStartUtil", "startGame64 install");
    Map<String, Object> details = new HashMap<>();
    details.put("appname", cfg.appInfo.getAppPackageName());
    details.put("space_index", cfg.appInfo.getUid());
    Analytics.trackEvent(cfg.context, "launch_app", details);

    Intent intent = new Intent();
    ComponentName componentName = new ComponentName(
      cfg.context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"
    );
    intent.setComponent(componentName);
    intent.setPackage(cfg.context.getPackageName() + ".b64"); 
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("from", 2);
    intent.putExtra("type", 2);
    intent.putExtra("path", cfg.appInfo.getPath());
    intent.putExtra("pkg", cfg.appInfo.getAppPackageName());
    intent.putExtra("uid", cfg.appInfo.getUid());
    intent.putExtra("isPrivate", cfg.isPrivate);

    try {
      cfg.context.startActivity(intent);
    } catch (Exception error) {
      error.printStackTrace();
    }
  }

  private static boolean hasAutoStartFlag(Context context) {
    // Defaults to true, so the flag reads as set until clearAutoStartFlag first writes false.
    return SharedPrefsHelper.getBoolean(context, "sundry_config", "auto_start_flag", true);
  }

  private static void clearAutoStartFlag(Context context) {
    SharedPrefsHelper.putBoolean2(context, "sundry_config", "auto_start_flag", false);
  }

  public static void autoStartIfEnabled(Context context, int uid, String pkg) {
    boolean has = hasAutoStartFlag(context);
    if (has) {
      autoStartApp(context, uid, pkg);
    }
  }

  public static void autoStartApp(Context context, int uid, String pkg) {
    LogUtil.debug("AppStartUtil","autoStartApp: uid = " + uid + " packageName = " + pkg);
    AppInfo app = AppInfoFactory.getOrCreateAppInfo(context, uid, pkg);
    startAppWithAutoStartAsync(context, app);
  }

  // 启动前置工作
  private static void prepareBeforeStart(StartConfig cfg, ContinueCallback callback) {
    final Context context = cfg.context;
    final AppInfo app = cfg.appInfo;
    
    // Private starts need an APK path owned by this app or the 32-bit assistant installed.
    // Otherwise only the install dialog shows and the callback is never called. Non-private starts
    // first go through Arm64Utils.checkCanStart.
    if (cfg.isPrivate) {
      if (!InnerAppUtil.isOwnedPath(context, app.getPath()) && !InstallerUtil.checkInstalled32(context)) {
        ThreadPoolManager.postMain(() -> initLaunchHelper(context));
      } else {
        ThreadPoolManager.postMain(() -> startChecked(context, app, callback));
      }
    } else {
      ThreadPoolManager.postMain(() -> launchWithHelper(context, app, callback));
    }
  }

  private static void startChecked(Context context, AppInfo app, ContinueCallback callback) {
    verifyAndLaunch(context, app, callback);
  }

  private static void initLaunchHelper(Context context) {
    Arm64Utils.showInstallDialog(context, null);
  }

  private static void launchWithHelper(Context context, AppInfo app, ContinueCallback callback) {
    Arm64Utils.getInstance()
        .checkCanStart(context, app.getAppPackageName(), 
            () -> launchWithHelperCallback(context, app, callback));
  }

  private static void launchWithHelperCallback(Context context, AppInfo app, ContinueCallback callback) {
    verifyAndLaunch(context, app, callback);
  }

  private static void verifyAndLaunch(Context context, AppInfo app, ContinueCallback callback) {
    // Chains permission, then tip dialog, then adaptation dialog, then OBB access; only OBB
    // success calls the continue callback. onDenied runs the same path as onGranted, so a refused
    // permission does not stop the launch. Cancelling any of the three dialogs closes the shortcut
    // screen instead.
    PermissionPrompter.requestPermission(context, app.getUid(), app.getAppPackageName(), 
        new PermissionConfig.PermissionCallback() {
    
          @Override
          public void onGranted() {
            TipDialogHelper.showAppTipOrContinue(context, app, () -> {
              checkAdaptation(context, app, callback);
            }, () -> {
              onTipCancelled(context);
            });
          }
    
          private static void checkAdaptation(Context context, AppInfo app, ContinueCallback callback) {
            AdaptationUtil.checkToShowDialog(context, app.getAppPackageName(), () -> {
              checkObb(context, app, callback);
            }, () -> {
              onAdaptationCancelled(context);
            });
          }
    
          private static void checkObb(Context context, AppInfo app, ContinueCallback callback) {
            ObbUtil.getInstance().ensureObbAccessWithRemind(context, app.getAppPackageName(), callback::onContinue, () -> {
              onObbCancelled(context);
            });
          }
    
          private static void onObbCancelled(Context context) {
            finishShortcutActivity(context);
          }
    
          private static void onAdaptationCancelled(Context context) {
            finishShortcutActivity(context);
          }
    
          private static void onTipCancelled(Context context) {
            finishShortcutActivity(context);
          }

          @Override
          public void onDenied() {
            onGranted();
          }
        });
  }

  private static void finishShortcutActivity(Context context) {
    // Closes only when the context is the shortcut activity and no dialog is showing on it, so an
    // open dialog there is not cut off.
    if ((context instanceof ShortCutActivity) && !DialogUtils.isDialogShowing((ShortCutActivity) context)) {
      ((ShortCutActivity) context).finish();
    }
  }

  private static void openAppBundleActivity(@NonNull StartConfig cfg) {
    Intent intent = new Intent(cfg.context, PasswordLockActivity.class);
    intent.setPackage(cfg.context.getPackageName());
    Bundle bd = new Bundle();
    bd.putString("path", cfg.appInfo.getPath());
    bd.putString("iconPath", cfg.appInfo.getIconPath());
    bd.putString("packageName", cfg.appInfo.getAppPackageName());
    bd.putBoolean("arm64", cfg.appInfo.isArm64());
    bd.putBoolean("fromShortCut", cfg.position == 3);
    intent.putExtras(bd);
    cfg.context.startActivity(intent);
  }

  /**
   * Holds a copy of the builder's fields after build has filled every decision; the flow reads
   * these fields directly.
   */
  private static class StartConfig extends StartConfigBuilder {
    private StartConfig() {
      super();
    }

    private StartConfig(
      Context context, AppInfo appInfo, int position, Boolean needAnim, Boolean needAd,
      boolean toLock, boolean autoStart, boolean isPrivate, boolean running) {
      this.context = context;
      this.appInfo = appInfo;
      this.position = position;
      this.needAnim = needAnim;
      this.needAd = needAd;
      this.toLock = toLock;
      this.autoStart = autoStart;
      this.isPrivate = isPrivate;
      this.running = running;
    }

    private StartConfig(StartConfigBuilder builer) {
      this(
          builer.context, builer.appInfo, builer.position, builer.needAnim, builer.needAd,
          builer.toLock, builer.autoStart, builer.isPrivate, builer.running
      );
    }

    @NonNull
    @Override
    public String toString() {
      return "Config{" +
          "context=" + context +
          ", appInfo=" + appInfo +
          ", position=" + position +
          ", needAnim=" + needAnim +
          ", needAd=" + needAd +
          ", toLock=" + toLock +
          ", autoStart=" + autoStart +
          ", isPrivate=" + isPrivate +
          ", running=" + running +
          '}';
    }
  }

  /**
   * Boolean fields left null mean "decide in build" from ad, running and lock state, while
   * primitive fields default to false.
   */
  private static class StartConfigBuilder {
    protected Context context;
    protected AppInfo appInfo;

    /** 
     * 启动位置，3 表示来自快捷方式
     * */
    protected int position = 2;

    protected Boolean needAnim;
    protected Boolean needAd;
    protected Boolean toLock;
    protected boolean autoStart;
    protected boolean isPrivate;
    protected boolean running;

    public StartConfigBuilder setContext(Context context) {
      this.context = context;
      return this;
    }

    public StartConfigBuilder setNeedAnim(boolean needAnim) {
      this.needAnim = needAnim;
      return this;
    }

    public StartConfigBuilder setPosition(int position) {
      this.position = position;
      return this;
    }

    public StartConfigBuilder setAppInfo(AppInfo appInfo) {
      this.appInfo = appInfo;
      return this;
    }

    public StartConfigBuilder setNeedAd(boolean needAd) {
      this.needAd = needAd;
      return this;
    }

    public StartConfigBuilder setToLock(boolean toLock) {
      this.toLock = toLock;
      return this;
    }

    public StartConfigBuilder setAutoStart(boolean autoStart) {
      this.autoStart = autoStart;
      return this;
    }

    public StartConfigBuilder setPrivate(boolean isPrivate) {
      this.isPrivate = isPrivate;
      return this;
    }

    /**
     * Order matters: running state comes first because the ad and animation decisions read it,
     * then needAd, then needAnim, which reads needAd.
     */
    public StartConfig build() {
      Objects.requireNonNull(this.context);
      Objects.requireNonNull(this.appInfo);

      // 64-bit apps never get an ad, even after setNeedAd(true), and their running state comes
      // from Arm64Utils instead of the platform SDK.
      if (appInfo.isArm64()) {
        running = Arm64Utils.canStartFromFragment(
            context, appInfo.getAppPackageName(), appInfo.getUid()
        );
        this.needAd = false;
      } else {
        running = PlatformSdk.getInstance().isProcessRunning(appInfo.getAppPackageName(), appInfo.getUid());
      }

      // Only an undecided ad is resolved: a blocked position asks isSplashAllowed, otherwise
      // canShowSplash also weighs the running state.
      if (needAd == null) {
        if (SplashAdManager.isSplashPositionBlocked(context, position)) {
          this.needAd = SplashAdManager.isSplashAllowed(context, position);
        } else {
          this.needAd = SplashAdManager.canShowSplash(context, position, running);
        }
      }

      if (needAnim == null) {
        // Animate when the app is not running or an ad will show. For example, a running app with
        // no ad gets no animation, while a cold start always animates.
        needAnim = !running || needAd;
      }

      // Private starts never lock; otherwise locking needs both VIP status from VipManager and the
      // app being locked in AppLockManager.
      if (toLock == null) {
        if (this.isPrivate) {
          this.toLock = false;
        } else {
          boolean vipFlag = VipManager.getInstance().isVip(context);
          this.toLock = vipFlag && AppLockManager.getInstance().isLocked(context, appInfo);
        }
      }

      return new StartConfig(this);
    }
  }
}
