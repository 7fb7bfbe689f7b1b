/*
 * Drives a home screen that shows the user's added apps in a main grid adapter plus a container of
 * per-user drag grids, and keeps both in step with broadcasts about downloads, installs, billing
 * and button switches. In the lifecycle, onAttach captures the hosting activity, onCreate
 * registers the home-key and VIP receivers and queues the service bind, and onActivityCreated
 * builds the views and receivers and then shows either the splash or the main view. An added app
 * flows from the broadcast receiver through addAppNormally or addAppToGrids into
 * requestInstallApp, which posts MSG_INSTALL_APP. The main-thread handler then runs installApp on
 * the IO pool, and installApp queues MSG_INSTALL_OVER one second later to refresh the lists and
 * auto-start the app. Static AppSettings flags (editingUid, animating, preToListActive) and the
 * fields pendingRefresh, skipAddAnim and addAnimRunning are shared by the click, back-press,
 * animation and install paths to keep them from overlapping.
 */
package com.app.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.core.AppEntry;
import com.app.client.AppListManager;
import com.galtenor.kxqp.core.AppSettings;
import com.app.client.GameLaunchManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.device.DeviceInfo;
import com.app.client.main.account.UserInfoProvider;
import com.ads.vip.DragGridView;
import com.ads.vip.GridViewContainerLayout;
import com.app.client.main.component.VipManager;
import com.app.client.res.AppResources;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.ads.listener.SplashListener;
import com.galtenor.kxqp.ads.model.AdError2;
import com.galtenor.kxqp.ads.splash.AdCallback;
import com.galtenor.kxqp.ads.util.AdInterceptor;
import com.galtenor.kxqp.ads.util.BannerAds;
import com.galtenor.kxqp.ads.util.SplashAdManager;
import com.galtenor.kxqp.ads.util.SplashPreLoader;
import com.galtenor.kxqp.ads.view.NativeBanner;
import com.galtenor.kxqp.model.ActivityInfo;
import com.galtenor.kxqp.ui.GoogleLoginActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.LikeUsActivity;
import com.galtenor.kxqp.ui.NewPayActivity;
import com.galtenor.kxqp.ui.NotificationCenterActivity;
import com.galtenor.kxqp.ui.PriSettingActivity;
import com.galtenor.kxqp.util.ActivityIconUtil;
import com.galtenor.kxqp.util.AppStartUtil;
import com.galtenor.kxqp.util.AppUpdateUtil2;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.BaseGameUtil;
import com.galtenor.kxqp.util.CacheManager;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.GlobalState;
import com.galtenor.kxqp.util.GradeDialogUtil;
import com.galtenor.kxqp.util.HandGuideHelper;
import com.galtenor.kxqp.util.IconFlyAnimator;
import com.galtenor.kxqp.util.InstallerUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.MaRewardUtil;
import com.galtenor.kxqp.util.PayDialogs;
import com.galtenor.kxqp.util.PayState;
import com.galtenor.kxqp.util.PayUiUtil;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.RecommendAppInfoUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.StartupTasks;
import com.galtenor.kxqp.util.StatusBarUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every clickable view here routes through onClick by its String tag, and DataChangeListener lets
 * the grid adapter report deletions back through onAppsDeleted.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
        DataChangeListener {

    public static int sTabIndex = 0;
    public static int sRequestCode;
    /**
     * Set in onAttach. It is the prefix of every custom broadcast action this fragment registers
     * and compares against, so it must be set before any receiver is registered.
     */
    private String packageName = null;
    private GridView gv_usegame;
    private View rl_splash;
    private View menuTop;
    /**
     * Both context and activity hold getActivity() rather than the onAttach argument, so every
     * later use assumes the fragment is still attached.
     */
    private Context context;
    private Activity activity;
    private Button ibtn_menu;
    private ImageButton ibtn_pay;
    private ImageButton ibtn_lock;
    /**
     * Obtained in onCreate, bound through MSG_BIND_CLEANER on the handler, and unbound in
     * onDestroy.
     */
    public ServiceConnector cleaner;

    /**
     * Holds the per-user DragGridView list. Each grid's tag is its uid as a decimal string, which
     * several methods read back with Integer.parseInt, so a non-numeric or null tag would throw
     * there.
     */
    private GridViewContainerLayout layoutContainer;

    private PopupWindow popupWindow;
    private HomeKeyReceiver homeKeyReceiver;
    private View rootView;
    private long lastClickTime;
    /**
     * Copied from MainActivity.firstStart on attach. When it is true, the first-use time is stored
     * and the splash ad path is skipped in onActivityCreated.
     */
    private static boolean sFirstStart;
    private MainScrollView mainScrollView;
    private RelativeLayout firstRelative;
    private AppShortcutGridAdapter appAdapter;
    private String TAG = "MainFragment";

    private boolean pendingInstall = false;
    private String installPkgName;
    private boolean networkConnect;

    /**
     * Set whenever an app is queued for adding (addAppToGrids, addAppNormally, the pending
     * broadcast). playLastUseAnimation consumes and clears it, so each add triggers at most one
     * follow-up animation.
     */
    private boolean pendingRefresh = false;
    /**
     * Set to true only when the member path falls back to addAppNormally. In playLastUseAnimation
     * a true value sends a member through the plain scroll-and-add animation instead of the hand
     * guide, and it is reset there.
     */
    private boolean skipAddAnim = false;
    private NativeBanner nativeBanner;

    /**
     * Reuses the existing receiver instance if there is one. ACTION_CLOSE_SYSTEM_DIALOGS is sent
     * by the system when Home or Recents is pressed, which is how the receiver learns about Home.
     * A null context does nothing.
     */
    public void registerHomeReceiver(Context context) {
        if (context != null) {
            if (homeKeyReceiver == null) {
                homeKeyReceiver = new HomeKeyReceiver();
            }
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeKeyReceiver, intentFilter);
        }
    }

    public void unregisterHomeReceiver(Context context) {
        // The null check plus clearing the field make a second call a no-op. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (context != null && homeKeyReceiver != null) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the first attach in the process stores a class loader. Later attaches keep the one
        // already set.
        if (ReflectionHolder.classLoader == null) {
            ReflectionHolder.classLoader = context.getClassLoader();
        }
        this.context = getActivity();
        this.activity = getActivity();
        packageName = context.getPackageName();
        // The timestamp below is written only on the first start, so it records when the user
        // first opened the app rather than the latest launch.
        sFirstStart = MainActivity.firstStart;

        if (sFirstStart) {
            SharedPrefs.putLong2(this.context, "free_vip_sp", "user_first_time", System.currentTimeMillis());
        }
        // Connectivity is sampled once here. onActivityCreated loads the banner only if this
        // snapshot was connected, even if the network comes up later.
        networkConnect = BaseGameUtil.isNetworkConnected(this.context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this instance as freshly created so the first onResume reports the launcher-entry
        // statistic and skips the banner refresh.
        freshLaunch = true;
        // 注册home监听器
        homeKeyReceiver = new HomeKeyReceiver();
        // The new receiver starts with its home-pressed flag false. registerHomeReceiver then
        // reuses this instance instead of creating another.
        homeKeyReceiver.setHomePressed(false);
        registerHomeReceiver(context);
        // The VIP receiver is registered once per instance for "<package>.action.update.vip" and
        // is removed in onDestroyView.
        if (vipReceiver == null) {
            vipReceiver = new VipReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".action.update.vip");
            context.registerReceiver(vipReceiver, intentFilter);
        }
        cleaner = ServiceConnector.getInstance(this.context);
        // Binding is deferred to a handler message, so it runs on the main looper after onCreate
        // returns rather than inside it.
        handler.sendEmptyMessage(MSG_BIND_CLEANER);

        StartupTasks.initActivity(activity);
    }

    /**
     * Checked in order: an active VIP (queried with false) hides ads, then the interceptor hides
     * them, and otherwise the result follows whether the reward icon is shown. updateActivityIcon
     * passes the result to the adapter.
     */
    private boolean shouldShowAds() {
        if (VipManager.getInstance().activateVip(context, false)) {
            return false;
        } else if (AdInterceptor.shouldIntercept(this.context)) {
            return false;
        } else {
            return MaRewardUtil.getInstance().isIconShown();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflation goes through ResourceUtil instead of the supplied inflater. rootView is kept
        // because every init method looks up its views from it.
        rootView = ResourceUtil.inflateLayout(context,
                AppResources.LayoutIds.ly_mainfragment);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because it assigns rl_splash and the grid that the splash
        // logic and showMainView read.
        initViews();
        // On the first start the splash ad is skipped and the main view is shown straight away.
        // Otherwise initSplash may fetch an ad first.
        if (sFirstStart) {
            Log.e(TAG, "firstStart");
            showMainView();
        } else {
            initSplash();
        }
        if (networkConnect) {
            // The banner load is posted with a 100 ms delay through ThreadPoolManager, so it
            // starts after the view setup has finished.
            ThreadPoolManager.postMainDelayedIo(() -> {
                showBannerAd();
            }, 100L);
        }
    }

    private void showBannerAd() {
        BannerAds.loadBanners(activity, nativeBanner);
    }

    private void initViews() {
        // The order matters. initContainer sets layoutContainer before the action receiver can use
        // it, initTopViews sets nativeBanner and the buttons before later code reads them, and
        // bindClickListeners assigns rl_splash before onActivityCreated checks the splash.
        setTitleBarBackgrounds();
        initContainer();
        initTopViews();
        registerActionReceiver();
        initGridView();
        bindClickListeners();
    }

    void setTitleBarBackgrounds() {
        // This local menuTop shadows the field. The field stays null until showMenuPopup assigns
        // it, so until then scrollToLastUseItem treats the title bar height as 0.
        View menuTop = rootView.findViewById(AppResources.ViewIds.menu_top);
        // Every lookup below is dereferenced without a check, so the layout must contain all six
        // ids or this throws NullPointerException.
        menuTop.setBackgroundResource(AppResources.DrawableIds.bg_status);

        View gvUseApp = rootView.findViewById(AppResources.ViewIds.gv_useapp);
        gvUseApp.setBackgroundColor(ResourceUtil.getColor2(context,
                AppResources.ColorIds.home_full_bg));

        View shadow1 = rootView.findViewById(AppResources.ViewIds.shadow_1);
        shadow1.setBackgroundColor(ResourceUtil.getColor2(context,
                AppResources.ColorIds.priv_main_color_bg));
        View hat = rootView.findViewById(AppResources.ViewIds.hat_1);
        hat.setBackgroundResource(AppResources.DrawableIds.hat);

        View shadowView = rootView.findViewById(AppResources.ViewIds.shadow_view);
        shadowView.setBackgroundColor(ResourceUtil.getColor2(context, AppResources.ColorIds.priv_main_color_bg));

        View addBut = rootView.findViewById(AppResources.ViewIds.add_but);
        addBut.setBackgroundResource(AppResources.DrawableIds.add_main_but);
    }

    private void bindClickListeners() {
        ((RelativeLayout) rootView
                .findViewById(AppResources.ViewIds.full_layout))
                .setOnClickListener(view -> {
                    boolean delete = MainActivity.deleteOnBack;
                    if (delete) {
                        Intent dele = new Intent(context.getPackageName()
                                + ".action.dele");
                        context.sendBroadcast(dele);
                    }
                });
        rootView.findViewById(AppResources.ViewIds.shadow_view)
                .setOnClickListener(v -> {
                    boolean delete = MainActivity.deleteOnBack;
                    if (delete) {
                        Intent dele = new Intent(context.getPackageName()
                                + ".action.dele");
                        context.sendBroadcast(dele);
                    }
                });
        rl_splash = rootView.findViewById(AppResources.ViewIds.rl_splash);
        if (rl_splash != null) {
            // A splash tap goes to onClick, which first dismisses the popup and then routes by the
            // view's tag.
            rl_splash.setOnClickListener(this);
        }
    }

    /**
     * Reacts only to "<package>.action.update.vip" by rerunning updateUiOnResume, so the banner,
     * lock button and activity icons follow a membership change without waiting for a resume.
     */
    class VipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: intent " + intent);
            if (intent != null) {
                String action = intent.getAction();
                if ((MainFragment.this.packageName + ".action.update.vip").equals(action)) {
                    MainFragment.this.updateUiOnResume();
                }
            }
        }
    }

    private VipReceiver vipReceiver;
    /**
     * Handler message codes (6, 8, 9, 12) must stay distinct, because handleMessage switches on
     * them and removeMessages clears by code.
     */
    public static final int MSG_BIND_CLEANER = 12;
    private static final int MSG_INSTALL_APP = 8;
    private static final int MSG_INSTALL_OVER = 9;
    /**
     * Extra key of the ".b64.action.addList.done" broadcast. Its value is compared with the ANIM_*
     * constants below, and any other value, including a missing extra read as 0, takes the
     * install-finished path.
     */
    public static final String OVER_FROM = "from";
    private static final int ANIM_INSTALL_OVER = 1;
    private static final int ANIM_HID_INSTALL_OVER = 2;
    private static final int ANIM_LAUNCHER_INSTALL_OVER = 3;

    /**
     * Shrinks ibtn_menu horizontally from 1 to 0 over 200 ms. At the end it swaps the button
     * between the menu-icon state (tag "ib_menuorcontent") and the text state (tag "edit_over"),
     * then grows it back to 1. The tag decides both the look and how onClick routes the next tap.
     */
    public void animateMenuEdit() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ibtn_menu, "scaleX",
                1, 0);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        // Adding the listener right after start() still works, because onAnimationEnd is delivered
        // on a later frame of the same main thread.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // getTag() is used without a null check, so ibtn_menu must always carry a tag. If
                // the tag matches neither state, the button keeps its look and is only scaled
                // back.
                String tag = ibtn_menu.getTag().toString();
                if ("ib_menuorcontent".equalsIgnoreCase(tag)) {
                    ViewGroup.LayoutParams lp = ibtn_menu.getLayoutParams();
                    // The text state is 24 dp high with wrap-content width to fit the label, while
                    // the icon state is a fixed 24 by 24 dp square.
                    lp.height = DensityUtil.dip2px(context, 24.0F);
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    Versioning.setBackground(ibtn_menu, null);
                    ibtn_menu.setBackgroundColor(Color.TRANSPARENT);
                    ibtn_menu.setText(AppResources.StringIds.menu_over);
                    ibtn_menu.setTag("edit_over");
                } else if ("edit_over".equalsIgnoreCase(tag)) {
                    ViewGroup.LayoutParams lp = ibtn_menu.getLayoutParams();
                    lp.height = DensityUtil.dip2px(context, 24.0F);
                    lp.width = DensityUtil.dip2px(context, 24.0F);
                    ibtn_menu.setText("");
                    ibtn_menu.setBackgroundResource(AppResources.DrawableIds.icn_more);
                    ibtn_menu.setTag("ib_menuorcontent");
                }
                ibtn_menu.clearAnimation();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ibtn_menu, "scaleX",
                        0, 1);
                objectAnimator.setDuration(200);
                objectAnimator.start();
            }
        });
    }

    /**
     * Despite its name, this toggles firstRelative, not the splash. Only VISIBLE and GONE are
     * applied, and INVISIBLE or any other value is ignored. For example, a behavior-2 broadcast
     * without a "view_gone_visible" extra passes 0, which equals View.VISIBLE.
     */
    public void setSplashVisibility(int viewGone) {
        if (firstRelative != null) {
            if (viewGone == View.VISIBLE) {
                firstRelative.setVisibility(View.VISIBLE);
            } else if (viewGone == View.GONE) {
                firstRelative.setVisibility(View.GONE);
            }
        }
    }

    private void initTopViews() {
        mainScrollView = (MainScrollView) rootView
                .findViewById(AppResources.ViewIds.main_scroller);
        // The no-op listener makes the title clickable without giving it any action.
        rootView.findViewById(AppResources.ViewIds.tv_main_title)
                .setOnClickListener(v -> {
                });

        ibtn_menu = (Button) rootView
                .findViewById(AppResources.ViewIds.ib_menuorcontent);
        if (ibtn_menu != null) {
            ibtn_menu.setBackgroundResource(AppResources.DrawableIds.icn_more);
            ibtn_menu.setOnClickListener(this);
        }

        ibtn_lock = (ImageButton) rootView
                .findViewById(AppResources.ViewIds.ib_lock);
        if (ibtn_lock != null) {
            ibtn_lock.setOnClickListener(this);
        }
        ibtn_pay = (ImageButton) rootView
                .findViewById(AppResources.ViewIds.ib_pay);
        if (ibtn_pay != null) {
            // The pay button is tagged "user_center", so onClick sends it to the login or pay
            // screen rather than the pay dialog.
            ibtn_pay.setOnClickListener(this);
            ibtn_pay.setImageResource(AppResources.DrawableIds.main_vip);
            ibtn_pay.setTag("user_center");
        }
        nativeBanner = (NativeBanner) rootView
                .findViewById(AppResources.ViewIds.nativeBanner);
        // The pay banner and the remove-ad button share the nativeBanner view that showBannerAd
        // and refreshBannerAd load ads into later.
        PayUiUtil.showPayBanner(context, nativeBanner);
        PayUiUtil.setupRemoveAdButton(activity, nativeBanner);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        if (appAdapter != null) {
            appAdapter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // File copying and permission checks go to the IO pool so the resume itself is not blocked
        // by disk or package queries.
        ThreadPoolManager.executeIo(this::runDeferredTasks);
        // The grade dialog is only considered when no splash covers the screen, and it is skipped
        // when checkHomeForShortcut has just shown its notice, so the two never appear together.
        if (!isSplashShowing()) {
            if (!checkHomeForShortcut()) {
                GradeDialogUtil.showGradeDialogIfNeeded(activity);
            }
        }
        if (homeKeyReceiver != null && homeKeyReceiver.isHomePressed()) {
            homeKeyReceiver.setHomePressed(false);
        }
        // The adapter's resume is held back while an add animation started by requestInstallApp is
        // running. onPause clears addAnimRunning, so the next resume after a pause calls it again.
        if (appAdapter != null && !addAnimRunning) {
            appAdapter.onResume();
        }

        GameLaunchManager.setSkipPrompt(true);
        // The statistics call must come before freshLaunch is cleared below, because it picks
        // between the launcher-entry and other-entry events from that flag.
        reportMainPageStatistics();
        // The banner is only refreshed on later resumes. On a fresh launch onActivityCreated
        // already loads it.
        if (!freshLaunch) {
            ThreadPoolManager.executeIo(this::refreshBannerAd);
        }
        if (freshLaunch) {
            freshLaunch = false;
        }
        // Called on every resume so the VIP-dependent parts are right even if no VIP broadcast
        // arrived while paused.
        updateUiOnResume();
    }

    private void runDeferredTasks() {
        copyOrDeleteCfgFile();
        checkAssistantPermission();
    }

    private void refreshBannerAd() {
        BannerAds.refreshBanners(activity, nativeBanner);
    }

    /**
     * True from onCreate until the end of the first onResume, and forced false again in
     * onDestroyView.
     */
    private boolean freshLaunch = false;

    private void reportMainPageStatistics() {
        LogUtil.logDebug(TAG, "statisticInterMainPage: ");
        // The two events differ only in priKey2: 1 for the first resume after onCreate, 2 for any
        // later one.
        if (freshLaunch) {
            StatisticsBuilder.create().reset()
                    .description("启动双开(从桌面图标进入)")
                    .priKey1(1000)
                    .priKey2(1)
                    .intKey0()
                    .buildImmediate(context);
        } else {
            StatisticsBuilder.create().reset()
                    .description("进入主界面(其他途径)")
                    .priKey1(1000)
                    .priKey2(2)
                    .intKey0()
                    .buildImmediate(context);
        }
    }

    // 检查是否在返回桌面状态下完成了快捷方式弹窗
    private boolean checkHomeForShortcut() {
        LogUtil.logDebug(TAG, "checkIsHomeForCreateShortcut: ");

        // Stored flags are examined only when HomeDetector reports -1. The notice shows only if
        // "from" equals "addIcon" and "isHome" is true. All three keys are then removed so it
        // appears once, and the true result tells callers to skip the grade dialog.
        if (HomeDetector.getHomeStatus() == -1) {
            SharedPreferences shortCutPermission = context
                    .getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
            boolean isHomeInner = shortCutPermission.getBoolean("isHome", false);
            String from = shortCutPermission.getString("from", "");
            String infoJson = shortCutPermission.getString("infoJson", "");
            if (TextUtils.equals(from, "addIcon") && isHomeInner) {
                ShortcutNotice.showShortcutNotice(context, 2, infoJson);
                shortCutPermission.edit()
                        .remove("from")
                        .remove("isHome")
                        .remove("infoJson")
                        .apply();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on the IO pool from runDeferredTasks. installPkgName is whatever the last
     * paused-download broadcast set, so the Chrome-specific permission list is used only when
     * Chrome was the latest app seen there.
     */
    private void checkAssistantPermission() {
        LogUtil.logDebug(TAG, "checkAssistantHelperPermission: ");
        if (InstallerUtil.checkInstalled32(context)) {
            String permissionManual = InstallerUtil.getDefaultPermissions(context);
            LogUtil.logDebug(TAG, "checkAssistantHelperPermission: installPkgName = " + installPkgName);
            if ("com.android.chrome".equals(installPkgName)) {
                permissionManual = InstallerUtil.buildPermissionList(context, "com.android.chrome");
            }
            LogUtil.logDebug(TAG, "checkAssistantHelperPermission: permissions = " + permissionManual);
            // The assistant is pre-started only when the permission check returns null. Passing a
            // null callback means no result is delivered back here.
            if (InstallerUtil.checkAssistantPermission(context, permissionManual, (InstallerUtil.Callback) null) == null) {
                InstallerUtil.preStartBit32Apk(context);
            }
        }
    }

    /**
     * Acts only when the plugin root exists. If the "<package>.b64" package is installed, the
     * top-level files of the old root are copied to the external plugin directory, but only when
     * that directory is missing or empty so existing files are never overwritten. Without that
     * package, both directories are deleted.
     */
    private void copyOrDeleteCfgFile() {
        LogUtil.logDebug(TAG, "copyOrDeleteCfgFile: ");
        String cPath = CommonDataUtil.getPluginRoot(context);
        LogUtil.logDebug(TAG, "cPath=" + cPath);
        if (cPath != null && new File(cPath).exists()) {
            boolean bit64ApkExist = AppUtil
                    .isPackageInstalled(context,
                            context.getPackageName() + ".b64");
            String newCfgFilePath =
                    CommonDataUtil.getExternalPluginDir(
                            context);
            LogUtil.logDebug(TAG, "copyOrDeleteCfgFile: newCfgFilePath = " + newCfgFilePath);
            LogUtil.logDebug(TAG, "copyOrDeleteCfgFile 存在 " + bit64ApkExist);
            File oldCfgFileDir = new File(cPath);
            if (bit64ApkExist) {
                final File[] oldFiles = oldCfgFileDir.listFiles();
                // Nothing is copied when the old directory lists as empty or unreadable (null), or
                // when the external directory path is empty.
                if (oldFiles != null && oldFiles.length > 0 && !TextUtils.isEmpty(newCfgFilePath)) {
                    File cfgFilePath = new File(newCfgFilePath);
                    if (!cfgFilePath.exists() || cfgFilePath.listFiles() == null || cfgFilePath.listFiles().length == 0) {
                        // The copy is queued as a separate IO task, so this method returns before
                        // the copy finishes.
                        ThreadPoolManager.executeIo(() -> {
                            copyFiles(oldFiles, newCfgFilePath);
                        });
                    }
                }
            } else {
                CommonDataUtil.deleteAll(oldCfgFileDir);
                if (!TextUtils.isEmpty(newCfgFilePath)) {
                    CommonDataUtil.deleteAll(new File(newCfgFilePath));
                }
            }
        }
    }

    /**
     * Each target is built by plain string concatenation, so newCfgFilePath must end with a
     * separator. For example, "/x/dir/" + "a.cfg" gives "/x/dir/a.cfg", but "/x/dir" would give
     * "/x/dira.cfg".
     */
    private static void copyFiles(File[] oldFiles, String newCfgFilePath) {
        for (File tempFile : oldFiles) {
            String newCfgFile = newCfgFilePath +
                    tempFile.getName();
            CommonDataUtil.copyFile(tempFile.getAbsolutePath(),
                    newCfgFile);
        }
    }

    private void updateUiOnResume() {
        LogUtil.logDebug(TAG, "onResumeUpdateUi: ");
        // Membership is read once and the same value is passed to the banner, the lock button and
        // the activity icons, so all three agree within one update.
        boolean membership = VipManager.getInstance().isVip(context);
        LogUtil.logDebug(TAG, "onResumeUpdateUi: membership = " + membership);
        nativeBanner.setAdVisible(membership);
        updateVipUi(membership);
        updateActivityIcon(membership);
    }

    private void updateActivityIcon(boolean membership) {
        //处理活动
        LogUtil.logDebug(TAG, "updateActivityIcon: ");
        if (appAdapter != null) {
            // The reward flag's boolean result starts the refresh decision. A changed activity
            // list forces a refresh too, so notifyDataSetChanged runs only when at least one of
            // them reports a change.
            boolean isValid = appAdapter.setNeedShowAdMobReward(shouldShowAds());
            List<ActivityInfo> originalList = appAdapter.getActivityInfoList();
            List<ActivityInfo> newList;
            // Members always get an empty activity list, which clears any activity icons shown
            // before they became VIP.
            if (!membership) {
                newList = ActivityIconUtil.getActivityList(context);
            } else {
                newList = new ArrayList<>();
            }
            boolean isListChanged = ActivityIconUtil.hasActivityListChanged(originalList, newList);
            if (isListChanged) {
                appAdapter.setActivityInfoList(newList);
                isValid = true;
            }

            if (isValid) {
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The "lock" and "pay" tags record the button's current state, so the image and width change
     * only when membership flips. The same tags route onClick: "lock" opens the password lock,
     * "pay" opens the pay dialog.
     */
    private void updateVipUi(boolean membership) {
        LogUtil.logDebug(TAG, "updateUIForVipStateChange: ");
        if (ibtn_lock != null) {
            if (membership && ibtn_lock.getTag() != "lock") {
                ibtn_lock
                        .setImageResource(AppResources.DrawableIds.lock_main);
                ibtn_lock.setTag("lock");
                // Members get the 24 dp lock icon. Non-members get the animated crown at 30 dp,
                // started only if not already running so a repeat call does not restart it.
                ibtn_lock.getLayoutParams().width = ResourceUtil.dpToPx(context, 24.0F);
            } else if (!membership && ibtn_lock.getTag() != "pay") {
                ibtn_lock.setImageResource(AppResources.DrawableIds.anim_crown_gift);
                Drawable drawable = ibtn_lock.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
                ibtn_lock.setTag("pay");
                ibtn_lock.getLayoutParams().width = ResourceUtil.dpToPx(context, 30.0F);
            }
        }
    }

    /**
     * Runs at most once per pendingRefresh. For a member without skipAddAnim, the
     * "not_first_animation" preference (set by installApp after the first successful install)
     * chooses between showing the hand guide, or only flagging preToListActive. For everyone else
     * it scrolls to the newest item and starts the normal add animation.
     */
    public void playLastUseAnimation() {
        boolean membership = VipManager.getInstance().isVip(context);
        if (membership && !skipAddAnim) {
            if (pendingRefresh) {
                pendingRefresh = false;
                SharedPreferences sharedPreferences = context.getSharedPreferences("first_animation", Context.MODE_PRIVATE);

                List<AppInfo> appList = appAdapter.getAppInfoList();
                // pendingRefresh is already cleared at this point, so a missing container or grid
                // drops the animation for this add instead of retrying it.
                if (layoutContainer == null || gv_usegame == null) {
                    return;
                }
                boolean isAnimation = sharedPreferences.getBoolean("not_first_animation", false);
                // The hand guide is shown only the first time and only with a non-empty list.
                // Later adds just set preToListActive when the newest item of the use list, or of
                // any drag grid, is marked pre-to-list, which makes the back press and the add
                // button treat it as pending.
                if (isAnimation || appList == null || appList.isEmpty()) {
                    if (isAnimation) {
                        if (appList != null && !appList.isEmpty()
                                && appList.get(appList.size() - 1).isPreToList()) {
                            AppSettings.preToListActive = true;
                        } else {
                            for (int i = 0; i < layoutContainer.getGridViewListSize(); i++) {
                                DragGridView dragGridView = layoutContainer.getGridViewAt(i);
                                List<AppInfo> dragList = dragGridView.getList();
                                if (dragList != null && dragList.size() > 0) {
                                    AppInfo lastAppInfo = dragList.get(dragList.size() - 1);
                                    if (lastAppInfo.isPreToList()) {
                                        AppSettings.preToListActive = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    DragGridView dragGridView = layoutContainer.getGridViewAt(0);
                    if (dragGridView != null) {
                        int addPosition = appAdapter.getItemStartPositionByType(0);
                        // The newest item sits at the start position plus the list size minus one.
                        // For example, a start of 2 and 3 apps puts it at child 4.
                        int lastAppPosition = addPosition + appList.size();
                        View shortCutView = null;
                        AppInfo lastAppInfo = appList.get(appList.size() - 1);
                        // shortCutView stays null when the newest app is not pre-to-list, and the
                        // guide is still shown as long as the drag-grid child exists.
                        if (lastAppInfo.isPreToList()) {
                            shortCutView = gv_usegame.getChildAt(lastAppPosition - 1);
                        }
                        List<AppInfo> dragAppList = dragGridView.getList();
                        View shortCutDragView = dragGridView.getChildAt(dragAppList.size() - 1);
                        if (shortCutDragView != null && mainScrollView != null) {
                            AppSettings.preToListActive = true;
                            HandGuideHelper.getInstance().showHandGuide(context, shortCutView, shortCutDragView, mainScrollView);
                        }
                    }
                }
            }
        } else {
            if (pendingRefresh) {
                pendingRefresh = false;
                skipAddAnim = false;
                scrollToLastUseItem();
                if (appAdapter != null) {
                    appAdapter.startNormalAddAnim();
                    Log.d(TAG, "lastUseItemAnimation1: ");
                }
            }
        }
    }

    private void reloadAppList() {
        // Reloads the merged list for type -1 and user 0 from InitialData. Most add, remove and
        // billing paths end here so the adapter matches stored data.
        ArrayList<AppInfo> mAppList = InitialData.getInstance(context).getMergedAppList(-1, 0);
        appAdapter.addList(mAppList);
        appAdapter.notifyData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves edit mode and clears freshLaunch so a recreated view starts clean.
        AppSettings.editingUid = -1;
        freshLaunch = false;
        // Unregistering is wrapped so a receiver that is no longer registered cannot crash
        // teardown.
        try {
            unregisterHomeReceiver(context);
            if (vipReceiver != null) {
                context.unregisterReceiver(vipReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Arm64Utils.sdkFlag = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // Caches are flushed one second after stopping on the main handler, and the flush still
        // runs if the fragment is restarted within that second.
        handler.postDelayed(MainFragment::flushCaches, 1000L);
        if (appAdapter != null) {
            appAdapter.onStop();
        } else {
            // With no adapter to handle onStop, a set stopPending flag is cleared here instead.
            if (AppSettings.stopPending) {
                AppSettings.stopPending = false;
            }
        }
    }

    private static void flushCaches() {
        CacheManager.getInstance().removeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind queued in onCreate through MSG_BIND_CLEANER.
        cleaner.unbindService();
        try {
            // One unregister removes both filter registrations made in registerActionReceiver,
            // since they share the same receiver object.
            context.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gv_usegame != null) {
            if (appAdapter != null) {
                // The adapter's own receiver is unregistered before the adapter is destroyed and
                // detached from the grid.
                context.unregisterReceiver(appAdapter.receiver);
                appAdapter.onDestroy();
                appAdapter = null;
            }
            gv_usegame.setAdapter(null);
        }
    }

    /**
     * Returns true when it consumed the back press. A visible splash blocks back. Edit mode is
     * left as with "edit_over", but pre-to-list apps are also removed. Otherwise the hand guide is
     * hidden and pending pre-to-list apps are dropped. The result reflects the guide, animation
     * and pre-to-list state as they were before this call changed them.
     */
    public boolean handleBackPressed() {
        Log.d("MainFragment", "backPressed: ");
        if (rl_splash != null && rl_splash.getVisibility() == View.VISIBLE) {
            Log.d("MainFragment","backPressed: is splashing");
            return true;
        }
        if (AppSettings.editingUid != -1) {
            AppSettings.editingUid = -1;
            animateMenuEdit();
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
            if (this.layoutContainer != null) {
                removePreToListApps();
            }
            return true;
        } else if (appAdapter != null) {
            HandGuideHelper handGuideHelper = HandGuideHelper.getInstance();
            boolean animating = AppSettings.animating;
            boolean handGuideShowing = handGuideHelper.visible;
            boolean preToListActive = AppSettings.preToListActive;
            if (handGuideShowing) {
                handGuideHelper.hideHandGuide();
            }
            if (preToListActive) {
                removePreToListApps();
                AppSettings.preToListActive = false;
            }
            // Returns false when no guide, animation or pending pre-to-list item was present,
            // which lets the activity handle back normally.
            return handGuideShowing || animating || preToListActive;
        }
        // Reached only when not editing and no adapter exists.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    private void initGridView() {
        gv_usegame = (GridView) rootView
                .findViewById(AppResources.ViewIds.gv_useapp);
        // The hat badge and its text are shown for VIP or trial users only. Otherwise they keep
        // their layout visibility.
        if (VipManager.getInstance().isVipOrTrial(context)) {
            rootView.findViewById(AppResources.ViewIds.hat_1).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(AppResources.ViewIds.hat_tv_1)).setVisibility(View.VISIBLE);
        }
        firstRelative = rootView.findViewById(AppResources.ViewIds.first_relative);
        if (gv_usegame instanceof DeletableGridView) {
            DeletableGridView deletableGridView = (DeletableGridView) gv_usegame;
            int color = context
                    .getResources()
                    .getColor(AppResources.ColorIds.priv_main_color_bg);

            deletableGridView.setSpliteLineColor(color);
        }
        gv_usegame.requestFocus();

        if (gv_usegame != null) {
            appAdapter = new AppShortcutGridAdapter(context);
            appAdapter.setFragment(this);
            initAddButton();
            // The private entry is enabled only for VIP or trial users whose private toggle value
            // is above 0.
            if (VipManager.getInstance().isVipOrTrial(context) && VipManager.getInstance().isPrivateToggleOn(context) > 0) {
                appAdapter.needAddPri = true;
            }
            ArrayList<AppInfo> mAppList = InitialData.getInstance(context).getAppList();
            int listCount = mAppList != null ? mAppList.size() : 0;
            if (listCount > 0) {
                // The checker's result is cast to boolean and applied through
                // setLauncherAliasEnabled. An empty or missing app list disables the alias
                // directly.
                ShareTargetChecker.checkShareTargets(context, mAppList, usable -> setLauncherAliasEnabled((boolean) usable));
            } else {
                this.setLauncherAliasEnabled(false);
            }
            // Recommendations are derived from the same app list before the adapter is attached,
            // so the first draw already has them.
            AppShortcutGridAdapter.setRecommendAppInfoList(RecommendAppInfoUtil.getRecommendGames(context, mAppList));

            appAdapter.setDataChangeListener(this);
            // The listener is set before the adapter is attached and loaded, so deletions during
            // the first load still reach onAppsDeleted.
            gv_usegame.setAdapter(appAdapter);
            reloadAppList();
        }
    }

    private void registerActionReceiver() {
        // Two filters register the same receiver. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, and a registration failure is only logged, leaving the screen
        // without these updates.
        IntentFilter filter = new IntentFilter();
        filter.addAction(packageName + ".action.dlist");
        filter.addAction(packageName + ".action.load_ad_clicked");
        filter.addAction(packageName + ".action.billing_changed");
        filter.addAction(packageName + ".action.refresh.recommend");
        filter.addAction(packageName + ".action.switch.button");
        filter.addAction(packageName + ".action.update.app_save_path");
        IntentFilter b64Filter = new IntentFilter();
        b64Filter.addAction(packageName + ".b64.action.addList.done");
        try {
            ContextCompat.registerReceiver(context, actionReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(context, actionReceiver, b64Filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context receiverContext, Intent actionIntent) {
            // A null intent or action is ignored. Every other branch compares against "<package>"
            // plus a fixed suffix.
            String action = actionIntent != null ? actionIntent.getAction() : null;
            if (action == null) {
                return;
            }
            if (action.equals(packageName + ".action.dlist")) {
                // For ".action.dlist", the "type" extra selects one of three cases: a paused
                // download to add, a finished install, or a pending APK. The pending check is a
                // separate if, not an else-if.
                int type = actionIntent.getIntExtra("type", 0);
                if (type == AppListManager.statusPaused) {
                    // A missing "app_info" or package name ends handling. Otherwise the package is
                    // stored in installPkgName for the next checkAssistantPermission.
                    AppInfo2 info = (AppInfo2) actionIntent.getSerializableExtra("app_info");
                    if (info == null) {
                        return;
                    }
                    AppInfo newInfo = info.toAppEntry(context);
                    installPkgName = newInfo.getAppPackageName();
                    if (installPkgName == null) {
                        return;
                    }
                    Log.d(TAG, "onReceive: installPkgName = " + installPkgName);
                    InitialData initialData = InitialData.getInstance(context);
                    ArrayList<AppInfo> allApp = initialData.getAppListByType(-1);
                    boolean isExistInAll = false;
                    boolean isExistInUse = false;
                    // isExistInAll only means the type -1 list is non-empty, while isExistInUse
                    // means the package is in it. For members, the type 1 list is checked the same
                    // way when either is still false.
                    if (allApp.size() > 0) {
                        isExistInAll = true;
                        for (AppInfo appInfo : allApp) {
                            if (appInfo.getAppPackageName().equals(newInfo.getAppPackageName())) {
                                isExistInUse = true;
                                break;
                            }
                        }
                    }
                    boolean membership = VipManager.getInstance().isVip(context);
                    if (membership && (!isExistInAll || !isExistInUse)) {
                        ArrayList<AppInfo> appList = initialData.getAppListByType(1);
                        if (appList.size() > 0) {
                            isExistInAll = true;
                            for (AppInfo appInfo : appList) {
                                if (appInfo.getAppPackageName().equals(newInfo.getAppPackageName())) {
                                    isExistInUse = true;
                                    break;
                                }
                            }
                        }
                    }
                    int appListNum = layoutContainer.getGridViewListSize();
                    // totalNum counts the drag grids plus one when the list is non-empty. For
                    // example, 2 grids and a non-empty list give 3.
                    int totalNum = appListNum + (isExistInAll ? 1 : 0);
                    if (membership) {
                        int containNum = layoutContainer.countPackageOccurrences(newInfo);
                        int totalContainNum = containNum + (isExistInUse ? 1 : 0);
                        LogUtil.logDebug(TAG, "onReceive: totalNum = " + totalNum + " totalContainNum = " + totalContainNum);
                        // diffNum is the number of slots that still lack the package. For example,
                        // 2 grids and a non-empty list that contains the package, with 1 grid
                        // already holding it, give 3 - 2 = 1.
                        int diffNum = totalNum - totalContainNum;
                        // With nothing missing, an app not in the list is added normally, and
                        // skipAddAnim routes its animation. Otherwise a new grid is created under
                        // the next uid, the app is added to it, and it is installed for that uid.
                        if (diffNum == 0) {
                            skipAddAnim = false;
                            if (!isExistInUse) {
                                skipAddAnim = true;
                                addAppNormally(newInfo);
                            } else {
                                int addCount = layoutContainer.getNextUid();
                                layoutContainer.addGridViews(1);
                                addAppToGrids(newInfo, addCount);
                                requestInstallApp(newInfo, addCount);
                            }
                        } else if (diffNum == 1) {
                            newInfo.setPreToList(true);
                            layoutContainer.addGridViews(1);
                            addAppToUse(newInfo);
                        } else {
                            layoutContainer.addGridViews(1);
                            newInfo.setPreToList(true);
                            addAppToUse(newInfo);
                        }
                    } else {
                        if (isExistInUse) {
                            // For non-members, the grid index holding the package is used as the
                            // user id. A new grid is added when that id exceeds totalNum or its
                            // merged list is empty. For example, id 3 with totalNum 2 gives 4 > 2,
                            // so a grid is added.
                            int userId = layoutContainer.findGridViewIndexForPackage(newInfo.getAppPackageName());
                            LogUtil.logDebug(TAG, "free onReceive: totalNum = " + totalNum + " nextUid = " + userId);
                            ArrayList<AppInfo> appList = InitialData.getInstance(context).getMergedAppList(-1, userId);
                            if (userId + 1 > totalNum || appList.isEmpty()) {
                                layoutContainer.addGridViews(1);
                            }
                            boolean addState = addIfAbsent(appList, newInfo, userId);
                            if (addState) {
                                // The grid at index userId - 1 is treated as the one for that
                                // user, the same mapping the switch-button branch uses.
                                layoutContainer.refreshGridViewData(appList, userId - 1);
                            }
                            DragGridView dragGridView = layoutContainer.getGridViewAt(userId - 1);
                            if (dragGridView != null) {
                                dragGridView.mNeedScroll = true;
                            }
                            requestInstallApp(newInfo, userId);
                        } else {
                            addAppNormally(newInfo);
                        }
                    }
                } else if (type == AppListManager.statusInstalled) {
                    // For a finished install, uid and pkg come from extras. An empty package stops
                    // here, but the adapter list has already been fetched.
                    int uid = actionIntent.getIntExtra("user", 0);
                    String pkg = actionIntent.getStringExtra("pkg");

                    List<AppInfo> appInfoList = appAdapter.getAppInfoList();
                    if (pkg == null || pkg.length() == 0) {
                        return;
                    }
                    // For a non-zero user, main-list entries with this package are removed unless
                    // their download status is 1, because the app now belongs to another user's
                    // grid. User 0 only redraws.
                    if (uid != 0) {
                        boolean changed = false;
                        Iterator<AppInfo> iterator = appInfoList.iterator();
                        while (iterator.hasNext()) {
                            AppInfo appInfo = iterator.next();
                            if (appInfo != null && pkg.equals(appInfo.getAppPackageName())) {
                                if (appInfo.getDownloadStatus() != 1) {
                                    iterator.remove();
                                    changed = true;
                                }
                            }
                        }
                        if (changed) {
                            reloadAppList();
                            appAdapter.notifyData();
                        }
                    } else {
                        appAdapter.notifyDataSetChanged();
                    }
                    // Other users' grids are reloaded and the grid for this uid is removed, then
                    // the install is queued for uid with the stored save path.
                    refreshOtherGrids(uid);
                    AppListManager appListManager = AppListManager.getInstance();
                    appListManager.init(context);
                    AppEntry appEntry = appListManager.getAppInfo(pkg, uid);
                    if (appEntry != null) {
                        String[] appData = new String[]{appEntry.savePath, appEntry.packageName};
                        Message message = handler.obtainMessage(MSG_INSTALL_APP);
                        message.obj = appData;
                        message.arg1 = uid;
                        handler.sendMessage(message);
                    }
                    // A completed install ends any pending pre-to-list state, so the add button
                    // and back press are unblocked.
                    AppSettings.preToListActive = false;
                }
                if (type == AppListManager.pending) {
                    InitialData initialData = InitialData.getInstance(context);
                    ArrayList<AppInfo> appListData = initialData.getAppList();

                    String apkPath = actionIntent.getStringExtra("apkPath");
                    String pkg = actionIntent.getStringExtra("pkg");
                    // A pending APK is installed for user 0: the message's arg1 is left unset and
                    // reads 0, and pendingRefresh makes the follow-up animation play.
                    if (apkPath != null && apkPath.length() > 0) {
                        pendingRefresh = true;
                        String[] appData = new String[]{apkPath, pkg};
                        Message message = handler.obtainMessage(MSG_INSTALL_APP);
                        message.obj = appData;
                        handler.sendMessage(message);
                    }
                    if (appListData != null && appListData.size() > 0) {
                        ShareTargetChecker.checkShareTargets(context, appListData, usable -> setLauncherAliasEnabled((boolean) usable));
                    } else {
                        setLauncherAliasEnabled(false);
                    }
                    if (appListData != null) {
                        boolean isRefreshRecommend = actionIntent.getBooleanExtra("refreshRecomm", false);
                        if (isRefreshRecommend) {
                            AppShortcutGridAdapter.setRecommendAppInfoList(RecommendAppInfoUtil.getRecommendGames(context, appListData));
                        }
                        // Reattaching the adapter and reloading both the main list and all grids
                        // makes the screen match the stored lists after the change.
                        gv_usegame.setAdapter(appAdapter);
                        reloadAppList();
                        if (layoutContainer != null) {
                            layoutContainer.updateAll(true);
                        }
                    }
                }
            } else if (action.equals(packageName + ".action.billing_changed")) {
                int changeType = actionIntent.getIntExtra("type", 0);
                Log.d(TAG, "boadcast type:" + changeType);
                onBillingChanged(changeType);
            } else if (action.equals(packageName + ".action.switch.button")) {
                int behavior = actionIntent.getIntExtra("behavior", 0);
                int uid = actionIntent.getIntExtra("uid", 0);
                // Behavior 1 refreshes the grid at index uid - 1, or the main adapter when uid is
                // 0, and flips the menu button. Behavior 2 sets firstRelative visibility. Behavior
                // 3 re-reads the private toggle. Other values do nothing.
                if (behavior == 1) {
                    if (layoutContainer != null && uid != 0) {
                        DragGridView recommendGridView = layoutContainer.getGridViewAt(uid - 1);
                        if (recommendGridView != null) {
                            recommendGridView.refreshAdapter();
                        }
                    }
                    if (appAdapter != null && uid == 0) {
                        appAdapter.notifyDataSetChanged();
                    }
                    animateMenuEdit();
                } else if (behavior == 2) {
                    int viewGoneOrVisible = actionIntent.getIntExtra("view_gone_visible", 0);
                    setSplashVisibility(viewGoneOrVisible);
                } else if (behavior == 3) {
                    int toggle = VipManager.getInstance().isPrivateToggleOn(receiverContext);
                    if (appAdapter != null) {
                        appAdapter.needAddPri = toggle > 0;
                        // When the private entry becomes enabled, a hidden firstRelative is shown
                        // again so the entry is visible.
                        if (appAdapter.needAddPri && firstRelative != null && firstRelative.getVisibility() == View.GONE) {
                            setSplashVisibility(View.VISIBLE);
                        }
                        appAdapter.notifyData();
                    }
                }
            } else if (action.equals(packageName + ".b64.action.addList.done")) {
                Log.d(TAG, "broadcast .b64.action.addList.done");
                // Values 1 to 3 only stop animations, and 3 also resumes a pending permission
                // guide. Any other value marks the end of an install.
                int lastUseAnimation = actionIntent.getIntExtra(OVER_FROM, 0);
                Log.d(TAG, "结束动画 from=" + lastUseAnimation);
                if (lastUseAnimation == ANIM_INSTALL_OVER) {
                    if (appAdapter != null) {
                        appAdapter.stopRecommendAddAnim();
                    }
                } else if (lastUseAnimation == ANIM_HID_INSTALL_OVER) {
                    Log.d(TAG, "GZPTEST onReceive: 1");
                    if (appAdapter != null) {
                        appAdapter.stopLaunchAnim();
                    }
                } else if (lastUseAnimation == ANIM_LAUNCHER_INSTALL_OVER) {
                    Log.d(TAG, "GZPTEST onReceive: 2");
                    if (appAdapter != null) {
                        appAdapter.stopLaunchAnim();
                    }
                    PermissionGuideManager.getInstance().resumePending(receiverContext);
                } else {
                    String pkg = actionIntent.getStringExtra("pkg");

                    // Replacing any queued MSG_INSTALL_OVER keeps one completion per burst. Its
                    // arg1 stays 0, so the handler reloads the main list, and the package is then
                    // removed from the download list.
                    handler.removeMessages(MSG_INSTALL_OVER);
                    Message message = handler.obtainMessage(MSG_INSTALL_OVER);
                    message.obj = pkg;
                    handler.sendMessage(message);
                    if (!TextUtils.isEmpty(pkg)) {
                        AppListManager appListManager = AppListManager.getInstance();
                        appListManager.init(receiverContext);
                        appListManager.removeAppFromList(pkg, true);
                    }
                }
            } else if ((packageName + ".action.refresh.recommend").equals(action)) {
                // Recommendations are reloaded with loadRecommendGames here, unlike initGridView,
                // which derives them from the app list.
                if (appAdapter != null) {
                    AppShortcutGridAdapter.setRecommendAppInfoList(RecommendAppInfoUtil.loadRecommendGames(context));
                    appAdapter.notifyDataSetChanged();
                }
            } else if ((packageName + ".action.update.app_save_path").equals(action)) {
                AppUpdateUtil2.updateSavePath(actionIntent, appAdapter, layoutContainer);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The popup is dismissed before anything else, so a menu item's click also closes the menu
        // that holds it.
        dismissPopup();
        // Clicks are ignored during animations. In delete mode the click only sends the delete
        // broadcast and is consumed.
        if (AppSettings.animating) {
            return;
        }
        if (sendDeleteBroadcast()) {
            return;
        }
        // The tag is cast to String, so a non-String tag throws ClassCastException, while a null
        // tag matches no branch and does nothing.
        String onlyKey = (String) v.getTag();
        if ("no_ad".equals(onlyKey)) {
            PayState.setPayScene(4);
            startActivity(NewPayActivity.createIntent(context));
            StatisticsBuilder.create().reset()
                    .description("去广告").priKey1(92000)
                    .priKey2(13)
                    .intKey0().build(context);
        } else if ("lock".equals(onlyKey)) {
            Intent intent = new Intent(context, PasswordLockActivity.class);
            intent.putExtra("targetActivity", LockAppActivity.class.getName());
            startActivity(intent);
            StatisticsBuilder.create().reset()
                    .description("点击应用锁").priKey1(92000)
                    .priKey2(14)
                    .intKey0().build(context);
        } else if ("pay".equals(onlyKey)) {
            PayState.setPayScene(8);
            PayDialogs.showPayDialog(activity, 1);
            StatisticsBuilder.create().reset()
                    .description("皇冠").priKey1(92000)
                    .priKey2(17)
                    .intKey0().build(context);

            FirebaseAnalyticsUtil.logEvent(context, "click_vip_crown");
            // The crown on ibtn_lock is set to one-shot, so a running animation stops at its last
            // frame instead of looping.
            Drawable drawable = ibtn_lock.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.setOneShot(true);
                }
            }
        } else if ("user_center".equals(onlyKey)) {
            boolean isLogin = UserInfoProvider.getUserInfo(context).getGoogleLoginStatus();
            // Logged-in users go straight to the pay screen. Others go to Google login with the
            // pay screen as the next target.
            if (isLogin) {
                PayState.setPayScene(11);
                startActivity(NewPayActivity.createIntent(context));
            } else {
                startActivity(GoogleLoginActivity.createIntent(context, NewPayActivity.class));
            }
            StatisticsBuilder.create().reset()
                    .description("个人中心图标").priKey1(92000)
                    .priKey2(19)
                    .intKey0().build(context);
        } else if ("advanced".equals(onlyKey)) {
            PayState.setPayScene(5);
            Intent intent = NewPayActivity.createIntent(context);
            intent.putExtra("enterTab", 2);
            context.startActivity(intent);
            Analytics.trackEvent(context, "click_menu_get_vip");
            StatisticsBuilder.create().reset()
                    .description("获取高级功能").priKey1(92000)
                    .priKey2(1)
                    .intKey0().build(context);
        } else if ("task_manager".equals(onlyKey)) {
            context.startActivity(new Intent(context, TaskManagerActivity.class));
            StatisticsBuilder.create().reset()
                    .description("任务管理").priKey1(92000)
                    .priKey2(6)
                    .intKey0().buildImmediate(context);
        } else if ("notification".equals(onlyKey)) {
            Intent noticeIntent = new Intent(context, NotificationCenterActivity.class);
            noticeIntent.setPackage(context.getPackageName());
            context.startActivity(noticeIntent);
        } else if ("setting".equals(onlyKey)) {
            context.startActivity(new Intent(context, MoreSettingActivity.class));
            Analytics.trackEvent(context, "click_menu_settings");
            StatisticsBuilder.create().reset()
                    .description("设置").priKey1(92000)
                    .priKey2(2)
                    .intKey0().build(context);
        } else if ("helpcontent".equals(onlyKey)) {
            startActivity(new Intent(context, HelpActivity.class));
        } else if ("feedback".equals(onlyKey)) {
            startActivity(new Intent(context, FeedbackActivity.class));
            StatisticsBuilder.create().reset()
                    .description("意见反馈").priKey1(92000)
                    .priKey2(8)
                    .intKey0().build(context);
        } else if ("ic_grade".equals(onlyKey)) {
            context.startActivity(new Intent(context, GradeActivity.class));
            Analytics.trackEvent(context, "click_menu_grade");
            StatisticsBuilder.create().reset()
                    .description("评分").priKey1(92000)
                    .priKey2(3)
                    .intKey0().build(context);
        } else if ("about".equals(onlyKey)) {
            context.startActivity(new Intent(context, AboutActivity.class));
        } else if ("ib_menuorcontent".equals(onlyKey)) {
            showMenuPopup();
        } else if ("edit_over".equals(onlyKey)) {
            // Leaves edit mode like a back press, but refreshes the grids with false and keeps
            // pre-to-list apps.
            AppSettings.editingUid = -1;
            animateMenuEdit();
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
            if (layoutContainer != null) {
                layoutContainer.updateAll(false);
            }
        } else if ("private".equals(onlyKey)) {
            startActivity(new Intent(context, PriSettingActivity.class));
            StatisticsBuilder.create().reset()
                    .description("私密空间").priKey1(92000)
                    .priKey2(15)
                    .intKey0().build(context);
        } else if ("like".equals(onlyKey)) {
            startActivity(new Intent(context, LikeUsActivity.class));
            StatisticsBuilder.create().reset()
                    .description("关注我们").priKey1(92000)
                    .priKey2(4)
                    .intKey0().build(context);
        } else if ("login".equals(onlyKey)) {
            startActivity(new Intent(context, GoogleLoginActivity.class));
            StatisticsBuilder.create().reset()
                    .description("Google登录").priKey1(92000)
                    .priKey2(18)
                    .intKey0().build(context);
        }
    }

    /**
     * 处于删除状态时发送 .action.dele 广播。
     *
     * @return 是否已发送
     */
    private boolean sendDeleteBroadcast() {
        if (MainActivity.deleteOnBack) {
            Intent dele = new Intent(context.getPackageName() + ".action.dele");
            context.sendBroadcast(dele);
            return true;
        }
        return false;
    }

    /**
     * 显示主菜单，布局为{@link AppResources.LayoutIds#lyl_setting}
     */
    private void showMenuPopup() {
        // The menu is measured before showing so the popup can wrap its content. It appears just
        // below the title bar, with top y = the bar's top on screen plus its height. For example,
        // a bar at 72 px that is 56 px high puts the popup at 128 px, 8 dp from the right edge, or
        // the left edge in RTL.
        View setting = ResourceUtil.inflateLayout(context,
                AppResources.LayoutIds.lyl_setting);
        setting.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setting.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(setting, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(AppResources.StyleIds.popwin_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // The field menuTop is assigned here, which also lets scrollToLastUseItem use the real
        // title height afterwards.
        menuTop = rootView.findViewById(AppResources.ViewIds.menu_top);
        int visibleHeight = menuTop.getBottom() - menuTop.getTop();
        int[] location = new int[2];
        menuTop.getLocationOnScreen(location);
        int paddingTop = location[1] + visibleHeight;
        int gravity = DialogUtils.isRtl() ? Gravity.LEFT : Gravity.RIGHT;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity | Gravity.TOP, ResourceUtil.dpToPx(context, 8.0F), paddingTop);
        // "Advanced" is hidden for VIPs and "login" is hidden once logged in. The other items are
        // always tagged and bound.
        bindMenuItem(setting, AppResources.ViewIds.leftmenu_advanced,
                "advanced", !VipManager.getInstance().isVip(context));
        bindMenuItem(setting, AppResources.ViewIds.tv_login, "login",
                !UserInfoProvider.getUserInfo(context).getGoogleLoginStatus());
        bindMenuItem(setting, AppResources.ViewIds.leftmenu_feedback,
                "feedback");
        bindMenuItem(setting, AppResources.ViewIds.leftmenu_encourage,
                "ic_grade");
        bindMenuItem(setting, AppResources.ViewIds.leftmenu_task_manager,
                "task_manager");
        bindMenuItem(setting, AppResources.ViewIds.leftmenu_notification,
                "notification");
        bindMenuItem(setting, AppResources.ViewIds.leftmenu_setting, "setting");
        bindMenuItem(setting, AppResources.ViewIds.tv_pri_space,
                "private");
        bindMenuItem(setting, AppResources.ViewIds.tv_like_us,
                "like");
        StatisticsBuilder.create().reset()
                .description("弹出菜单展示").priKey1(92000)
                .priKey2(16)
                .intKey0().build(context);
    }

    /**
     * 隐藏popupWindow菜单
     */
    private void dismissPopup() {
        // Also called from onPause, so the menu never stays open over another screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 设置菜单项和点击的监听器
     *
     * @param parent 父布局
     * @param id     设置id
     * @param type   某一项设置的类型
     */
    private void bindMenuItem(View parent, int id, String type) {
        bindMenuItem(parent, id, type, true);
    }

    /**
     * The tag and listener go on the TextView's parent, which must be a ViewGroup. A missing id is
     * skipped. Hidden items get no listener, and only "task_manager" is forced visible, while the
     * others keep their layout visibility.
     */
    private void bindMenuItem(View parent, int id, String type, boolean visible) {
        TextView textView = ((TextView) parent.findViewById(id));
        if (textView != null) {
            ViewGroup menuItem = (ViewGroup) textView
                    .getParent();
            if (!visible) {
                menuItem.setVisibility(View.GONE);
            } else {
                if ("task_manager".equals(type)) {
                    menuItem.setVisibility(View.VISIBLE);
                }
                menuItem.setTag(type);
                menuItem.setOnClickListener(this);
            }
        }
    }

    private void initContainer() {
        layoutContainer = rootView.findViewById(AppResources.ViewIds.layout_container);
    }

    private void initAddButton() {
        // The add button is shown only after the grid adapter exists, because initGridView calls
        // this.
        Button addBut = rootView.findViewById(AppResources.ViewIds.add_but);
        addBut.setVisibility(View.VISIBLE);
        addBut.setOnClickListener(this::onAddClick);
    }

    private void onAddClick(View v) {
        // Taps within 300 ms of the last accepted tap are dropped. Adding is refused with a toast
        // while an animation, a pending pre-to-list app or edit mode is active.
        if (isRapidClick()) {
            return;
        }
        if (AppSettings.animating || AppSettings.preToListActive || AppSettings.editingUid != -1) {
            ToastUtils.showToast(context, AppResources.StringIds.toast_adv_animation);
            return;
        }
        if (appAdapter != null) {
            // Leaves delete mode before opening the picker. The broadcast is sent only when delete
            // mode was on, and its result is ignored.
            appAdapter.setIsDelete(false);
            sendDeleteBroadcast();
        }
        Intent intent = new Intent(context, AddGameActivity2.class);
        context.startActivity(intent);
        // The first tap is recorded once. Later taps find the flag already true and skip the
        // write.
        boolean click_add = SharedPrefs.getBoolean(context,
                "sundry_config", "has_tap_add_btn", false);
        if (!click_add) {
            SharedPrefs.putBoolean2(context,
                    "sundry_config", "has_tap_add_btn", true);
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(
                    AppResources.AnimIds.slide_left_in,
                    AppResources.AnimIds.slide_left_out);
        }
        StatisticsBuilder.create().reset()
                .description("点击【+】").priKey1(34000).intKey0().build(context);
        StatisticsBuilder.create().reset()
                .description("点击【+】即时").priKey1(108000).intKey0().buildImmediate(context);

        FirebaseAnalyticsUtil.logEvent(context, "click_plus");
    }

    /**
     * Uses the absolute gap, so clock jumps within 300 ms also count as rapid. For example, with
     * the last tap at 1000, a tap at 1200 is rapid and lastClickTime stays 1000, so a tap at 1350
     * measures 350 and is accepted.
     */
    private boolean isRapidClick() {
        long now = System.currentTimeMillis();
        long timeSpan = now - lastClickTime;
        if (Math.abs(timeSpan) < 300) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private static final int MSG_UPDATE_ALIAS = 6;

    // 延迟切换启动别名组件的启用状态
    private void setLauncherAliasEnabled(boolean enable) {
        // Removing pending messages first means only the last request within 10 ms is applied. For
        // example, a disable followed quickly by an enable applies only the enable.
        handler.removeMessages(MSG_UPDATE_ALIAS);
        Message message = handler.obtainMessage(MSG_UPDATE_ALIAS);
        message.arg1 = enable ? 1 : 0;
        handler.sendMessageDelayed(message, 10);
    }

    /**
     * Bound to the main looper, so every message runs on the UI thread. The install work itself is
     * handed to the IO pool.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ALIAS:
                    PackageManager pm = context.getPackageManager();
                    if (1 == msg.arg1) {
                        // The fixed alias component is switched with DONT_KILL_APP so the running
                        // process is not stopped.
                        pm.setComponentEnabledSetting(
                                new ComponentName(context.getPackageName(),
                                        "com.tellatia.l6v.cxp94hn09bzfq"),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    } else {
                        pm.setComponentEnabledSetting(
                                new ComponentName(context.getPackageName(),
                                        "com.tellatia.l6v.cxp94hn09bzfq"),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                    break;
                case MSG_INSTALL_APP:
                    Log.d(TAG, "handleMessage: MSG_INSTALL_APP");
                    String[] appData = (String[]) msg.obj;
                    // The message needs exactly two strings, save path then package, with the user
                    // id in arg1. Any other payload is ignored.
                    if (appData != null && appData.length == 2) {
                        String savePath = appData[0];
                        String pkg = appData[1];
                        int uid = msg.arg1;
                        Log.d(TAG, "handleMessage: " + Arrays.toString(appData) + ", " + uid);
                        ThreadPoolManager.executeIo(() -> installApp(pkg, uid, savePath));
                    }
                    break;
                case MSG_INSTALL_OVER:
                    Log.d(TAG, "MSG_INSTALL_OVER");
                    // The "+" flow's completion is logged only once per flag set.
                    if (GlobalState.getStateFlag()) {
                        GlobalState.setStateFlag(false);
                        StatisticsBuilder.create().reset()
                                .description("点击【+】并完成应用选择和添加")
                                .priKey1(35000)
                                .intKey0()
                                .buildImmediate(context);
                        FirebaseAnalyticsUtil.logEvent(context, "via_plus_add_cloned_app");
                    }
                    IconFlyAnimator.getInstance().cancelIconFly();
                    ProgressDialogHelper.getInstance().cancelProgress();
                    int uid = msg.arg1;
                    // User 0 reloads the main list. Any other user refreshes all drag grids
                    // instead.
                    if (uid == 0) {
                        if (appAdapter != null) {
                            reloadAppList();
                            appAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (layoutContainer != null) {
                            layoutContainer.updateAll(true);
                        }
                    }
                    AppSettings.preToListActive = false;
                    String pkg = "";
                    if (msg.obj instanceof String) {
                        pkg = (String) msg.obj;
                    }
                    // When a type-4 splash is allowed, both the dismiss and error callbacks
                    // continue to showAdOrInstall, so the app is started whether or not the ad
                    // shows.
                    if (SplashAdManager.canShowSplashForType4(context)) {
                        String finalPkg = pkg;
                        SplashPreLoader.preloadSplashWithCallback(
                                context,
                                new SplashListener() {
                                    @Override
                                    public void onAdDismissed() {
                                        showAdOrInstall(uid, finalPkg);
                                    }

                                    @Override
                                    public void onAdError(@NonNull AdError2 adError) {
                                        // 广告加载失败
                                        showAdOrInstall(uid, finalPkg);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }

                                    @Override
                                    public void onAdShown() {
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }
                                });
                    } else {
                        showAdOrInstall(uid, pkg);
                    }
                    break;
                case MSG_BIND_CLEANER:
                    cleaner.bindService();
                    break;
                default:
                    break;
            }
        }

        // Runs on the IO pool. It installs the package for the user through PlatformSdk. On
        // success it may pre-start the package, updates its stored entry, marks the first
        // animation as done, and registers login and game support.
        private void installApp(String pkg, int uid, String savePath) {
            Map<String, Object> map = new HashMap<>();
            map.put("appname", pkg);
            Analytics.trackEvent(context, "add_app", map);
            FirebaseAnalyticsUtil.logEvent(context, "add_app");

            boolean makeAppCacheNew = PlatformSdk.getInstance().installAppCacheExt(context, uid, pkg, savePath,
                    false, true, true, true);
            Log.d(TAG, "run: makeAppCacheNew " + makeAppCacheNew);
            if (makeAppCacheNew) {
                AppListManager appListManager = AppListManager.getInstance();
                // When isBlocked is true, a toast is shown and the app is pre-started for the
                // user.
                boolean canPrestart = AppListManager.isBlocked(pkg, context);
                boolean prestartResult = false;
                if (canPrestart) {
                    ToastUtils.showToast(context, AppResources.StringIds.prestart_in_install);
                    prestartResult = PlatformSdk.getInstance().preStartAppForUser(context, savePath, pkg, uid);
                }
                Log.d(TAG, "run: canPreStart = " + canPrestart + ", " + pkg + ", " + prestartResult);
                // Only an entry already in the list for this user is updated with the save path
                // and the fixed status and type values.
                boolean exist = appListManager.existsInAppList(pkg, -1, 0, uid);
                if (exist) {
                    Map<String, String> params = new HashMap<>();
                    params.put("savepath", savePath);
                    params.put("dstatus", String.valueOf(1));
                    params.put("gtype", String.valueOf(5));
                    appListManager.editAppListDetail4("", pkg, params, appListManager.getAppListFile(uid));
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
                boolean isAnimation = sharedPreferences.getBoolean("not_first_animation", false);
                if (!isAnimation) {
                    sharedPreferences.edit()
                            .putBoolean("not_first_animation", true)
                            .apply();
                }
                GameLaunchManager.getInstance().importLoginSdk(context, pkg, uid);
                if (GameLaunchManager.getInstance().isSupported(pkg, context)) {
                    GameLaunchManager.getInstance().addGoogleGames(context, uid);
                }
            }
            // The completion message is queued whether or not the install succeeded, so the UI
            // always leaves its pending state.
            handler.removeMessages(MSG_INSTALL_OVER);
            Message message = handler.obtainMessage(MSG_INSTALL_OVER);
            message.obj = pkg;
            message.arg1 = uid;
            // Posted to the main thread because it touches views. It clears the pending flag of
            // the grid for this uid and the global animation flag that requestInstallApp set.
            handler.post(() -> {
                if (layoutContainer != null) {
                    for (int i = 0; i < layoutContainer.getGridViewListSize(); i++) {
                        DragGridView dragGridView = layoutContainer.getGridViewAt(i);
                        String tag = dragGridView.getTag().toString();
                        int viewUid = Integer.parseInt(tag);
                        if (viewUid == uid) {
                            dragGridView.mPendingRefresh = false;
                            AppSettings.animating = false;
                        }
                    }
                }
            });
            // The one-second delay lets the posted cleanup run before the completion refresh.
            handler.sendMessageDelayed(message, 1000);
        }
    };

    /**
     * Drops pre-to-list entries from the main list unless their download status is 1, using the
     * iterator so removal is safe during the loop. It then always refreshes all grids. Both
     * appAdapter and layoutContainer must be non-null.
     */
    public void removePreToListApps() {
        boolean changed = false;
        Iterator<AppInfo> iterator = appAdapter.getAppInfoList().iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if (appInfo != null && appInfo.isPreToList()) {
                if (appInfo.getDownloadStatus() != 1) {
                    iterator.remove();
                    changed = true;
                }
            }
        }
        if (changed) {
            reloadAppList();
            appAdapter.notifyData();
        }
        layoutContainer.updateAll(true);
    }

    /**
     * Reloads every grid except the one for uid, then removes that one. A true result from
     * refreshGridViewData is treated as the grid having been removed, so offset shifts later
     * indices back. For example, with tags [1,2,3], uid 3 and grid 1 removed, tag 2 is read at
     * index 0 and tag 3 is found at index 1.
     */
    public void refreshOtherGrids(int uid) {
        try {
            int count = layoutContainer.getGridViewListSize();
            int matchIndex = -1;
            int offset = 0;
            for (int i = 0; i < count; i++) {
                int index = i - offset;
                String tagString = this.layoutContainer.getGridViewAt(index).getTag().toString();
                int tagValue = Integer.parseInt(tagString);
                if (uid != tagValue) {
                    ArrayList<AppInfo> appList = InitialData.getInstance(context).getMergedAppList(-1, tagValue);
                    boolean isRemoved = layoutContainer.refreshGridViewData(appList, index);
                    if (isRemoved) {
                        offset++;
                    }
                } else {
                    matchIndex = index;
                }
            }
            if (matchIndex != -1) {
                this.layoutContainer.removeGridViewAt(matchIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "refresh Other GridView :" + e);
        }
    }

    /**
     * 添加应用到常用列表
     *
     * @param appInfo
     */
    public void addAppToUse(AppInfo appInfo) {
        // Passing -1 makes the last grid scroll to show the new app.
        addAppToGrids(appInfo, -1);
    }

    /**
     * @param appInfo
     * @param addCount -1 表示最后一个列表需要滚动
     */
    public void addAppToGrids(AppInfo appInfo, int addCount) {
        // pendingRefresh is set before the null-package check, so it stays set even when the
        // method returns early.
        pendingRefresh = true;
        List<AppInfo> appList = appAdapter.getAppInfoList();
        String packageName = appInfo.getAppPackageName();
        if (packageName == null) {
            return;
        }
        boolean isNotInUse = isNotInUseList(packageName);
        // The main list gets a user-0 copy only if the package is absent from the type 1 list and
        // from the adapter. A newly added item also shows firstRelative again.
        if (isNotInUse && addIfAbsent(appList, appInfo, 0)) {
            appAdapter.notifyDataSetChanged();
            if (firstRelative != null && firstRelative.getVisibility() == View.GONE) {
                setSplashVisibility(View.VISIBLE);
            }
        }
        int size = layoutContainer.getGridViewListSize();
        for (int i = 0; i < size; i++) {
            DragGridView dragGridView = layoutContainer.getGridViewAt(i);
            if (dragGridView == null) {
                // The loop stops at the first missing grid, leaving later grids unchanged.
                break;
            }
            String tag = dragGridView.getTag().toString();
            int type = Integer.parseInt(tag);
            ArrayList<AppInfo> gridViewAppList = InitialData.getInstance(context).getMergedAppList(-1, type);
            // Each grid gets its own copy tagged with that grid's uid, and the grid is redrawn
            // only when something was added.
            boolean added = addIfAbsent(gridViewAppList, appInfo, type);
            if (added) {
                layoutContainer.refreshGridViewData(gridViewAppList, i);
            }
            // With addCount -1 the last grid scrolls. Otherwise the grid at index addCount - 1
            // scrolls, so addCount 3 scrolls index 2.
            if (addCount == -1) {
                if (i == layoutContainer.getGridViewListSize() - 1) {
                    dragGridView.mNeedScroll = true;
                }
            } else if (i == addCount - 1) {
                dragGridView.mNeedScroll = true;
            }
        }
    }

    /**
     * Exact, case-sensitive match against the type 1 list. Returns true when no entry carries the
     * package.
     */
    private boolean isNotInUseList(String pkg) {
        InitialData instance = InitialData.getInstance(context);
        ArrayList<AppInfo> usedList = instance.getAppListByType(1);
        for (AppInfo appInfo : usedList) {
            String appPackageName = appInfo.getAppPackageName();
            if (appPackageName.equals(pkg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 添加列表数据且不重复保存
     *
     * @param appListData
     * @param appInfo
     */
    private boolean addIfAbsent(List<AppInfo> appListData, AppInfo appInfo, int uid) {
        boolean isAdded = false;
        if (appListData != null && appInfo != null) {
            boolean isContain = false;
            for (AppInfo info : appListData) {
                // Packages are compared ignoring case, so "com.A" and "com.a" count as the same
                // app. A new entry is a copy of appInfo with the given uid, so the caller's object
                // is not changed. A null list or app returns false.
                if (appInfo.getAppPackageName().equalsIgnoreCase(info.getAppPackageName())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                AppInfo newApp = new AppInfo(appInfo);
                newApp.setUid(uid);
                appListData.add(newApp);
                isAdded = true;
            }
        }
        return isAdded;
    }

    /**
     * Set by requestInstallApp and cleared in onPause. While true, onResume does not forward to
     * the adapter.
     */
    private boolean addAnimRunning = false;

    /**
     * Does nothing when the download list has no entry for the package and user, so no grid is
     * marked and no install is queued. Otherwise the matching grid and AppSettings.animating are
     * flagged, and installApp's posted cleanup clears them.
     */
    private void requestInstallApp(AppInfo appInfo, int type) {
        AppListManager appListManager = AppListManager.getInstance();
        appListManager.init(context);
        AppEntry appEntry = appListManager.getAppInfo(appInfo.getAppPackageName(), type);
        if (appEntry != null) {
            for (int i = 0; i < layoutContainer.getGridViewListSize(); i++) {
                DragGridView dragGridView = layoutContainer.getGridViewAt(i);
                String viewTag = dragGridView.getTag().toString();
                int uid = Integer.parseInt(viewTag);
                if (uid == type) {
                    dragGridView.mPendingRefresh = true;
                    AppSettings.animating = true;
                    addAnimRunning = true;
                }
            }
            String[] appData = new String[]{appEntry.savePath, appEntry.packageName};
            Message message = handler.obtainMessage(MSG_INSTALL_APP);
            message.obj = appData;
            message.arg1 = type;
            handler.sendMessage(message);
        }
    }

    private void addAppNormally(AppInfo appInfo) {
        if (appAdapter != null) {
            pendingRefresh = true;
            // The app always goes in as user 0. The install is requested even when the entry was
            // already present, but the list is redrawn only when something was added.
            boolean addState = addIfAbsent(appAdapter.getAppInfoList(), appInfo, 0);
            if (firstRelative != null && firstRelative.getVisibility() == View.GONE) {
                setSplashVisibility(View.VISIBLE);
            }
            requestInstallApp(appInfo, 0);
            appAdapter.needNormalAddAnim();
            if (addState) {
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAppsDeleted() {
        // Sends "init.finish" with action "deleteUseAPP", restricted to this package so only this
        // app receives it.
        Intent intent = new Intent("com.galtenor.kxqp.action.init.finish");
        intent.putExtra("action", "deleteUseAPP");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
        dismissPopup();
        // Clearing the flag ensures the adapter resumes normally next time, even if the install
        // cleanup never ran.
        addAnimRunning = false;
        GameLaunchManager.setSkipPrompt(false);
        if (appAdapter != null) {
            appAdapter.onPause();
        }
    }

    private void showAdOrInstall(int uid, String installPackageName) {
        // A non-VIP adding to a user above 0 starts the app through autoStartApp while
        // "one_time_free_start" is unset or true. Every other case, including user 0, uses
        // autoStartIfEnabled.
        if (uid > 0
                && !VipManager.getInstance().isVip(context)
                && SharedPrefs.getBoolean(context, "pay_config", "one_time_free_start", true)) {
            AppStartUtil.autoStartApp(context, uid, installPackageName);
        } else {
            AppStartUtil.autoStartIfEnabled(context, uid, installPackageName);
        }
    }

    /**
     * 会员发生变化的时候进行的操作
     *
     * @param changeType 会员类型
     */
    public void onBillingChanged(int changeType) {
        SharedPreferences data = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        // Any non-positive type clears the stored locked package. The list is reloaded only when
        // the saved game center type differs from the reported one.
        if (changeType <= 0) {
            data.edit()
                    .putString("lock_app_package", "")
                    .apply();
        }
        int gameCenterBillingType = VipManager.getInstance().getGameCenterBillingType(context);
        if (appAdapter != null && gameCenterBillingType != changeType) {
            reloadAppList();
        }
    }

    private void initSplash() {
        // If the ad loads, only the splash background is set. If it fails or is not allowed, the
        // main view is shown at once.
        if (SplashAdManager.canShowAppOpenSplash(context)) {
            SplashAdManager.fetchSplashAd(context, 1, new AdCallback() {
                @Override
                public void onSuccess() {
                    setSplashBackground();
                }

                @Override
                public void onFailure() {
                    showMainView();
                }
            });
        } else {
            showMainView();
        }
    }

    private void setSplashBackground() {
        if (rl_splash != null) {
            rl_splash.setVisibility(View.VISIBLE);
            // Variants A and B share a background and status bar color, C has its own, and any
            // other case uses adv_bg without changing the status bar.
            if (AbTestHelper.isVariantA(context) || AbTestHelper.isVariantB(context)) {
                rl_splash.setBackgroundResource(AppResources.DrawableIds.splash_page_ay1);
                StatusBarUtil.setStatusBarColor(activity, ResourceUtil.parseColor("#ff7c46f7"));
            } else if (AbTestHelper.isVariantC(context)) {
                rl_splash.setBackgroundResource(AppResources.DrawableIds.splash_page_ba1);
                StatusBarUtil.setStatusBarColor(activity, ResourceUtil.parseColor("#ff723ceb"));
            } else {
                rl_splash.setBackgroundResource(AppResources.DrawableIds.adv_bg);
            }
        }
    }

    private void hideSplash() {
        if (rl_splash != null && rl_splash.getVisibility() == View.VISIBLE) {
            // Fades to half opacity over 200 ms, then hides the splash. Alpha is reset to 1 so a
            // later show is opaque, and the background drawable is dropped.
            rl_splash.animate()
                    .alpha(0.5f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rl_splash.setVisibility(View.GONE);
                            rl_splash.setAlpha(1.0F);
                            rl_splash.setBackground(null);
                            // The status bar is restored only for the variants that recolored it
                            // in setSplashBackground.
                            if (AbTestHelper.isVariantA(context) || AbTestHelper.isVariantB(context)
                                    || AbTestHelper.isVariantC(context)) {
                                StatusBarUtil.setStatusBarColor(activity, ResourceUtil.getColor2(context, AppResources.ColorIds.add_title_bg));
                            }
                        }
                    });
        }
    }

    private boolean isSplashShowing() {
        return rl_splash != null && rl_splash.getVisibility() == View.VISIBLE;
    }

    private void showMainView() {
        LogUtil.logDebug(TAG, "showMain: ");
        // The check must run before hideSplash, because hiding is animated and the splash stays
        // VISIBLE until the fade ends. The grade dialog is offered only when a splash was actually
        // covering the screen.
        boolean needHide = isSplashShowing();
        if (needHide && !checkHomeForShortcut()) {
            GradeDialogUtil.showGradeDialogIfNeeded(activity);
        }
        hideSplash();
    }

    private void scrollToLastUseItem() {
        //重置滚动view的位置
        if (mainScrollView == null || appAdapter == null) {
            return;
        }
        // The newest main-list item is at start + size - 1. The method returns early when the list
        // is empty or that index is not among the grid's current children.
        int addPositionId = appAdapter.getItemStartPositionByType(0);
        int size = appAdapter.getAppInfoList().size();
        Log.d(TAG, "use app size = " + size + ", addPostionId = " + addPositionId + ", childCount ="
                + " " + gv_usegame.getChildCount());
        if (size == 0) {
            return;
        }
        int position = addPositionId + size - 1;
        if (position >= gv_usegame.getChildCount()) {
            return;
        }
        View childView = gv_usegame.getChildAt(position);
        Log.d(TAG, "childView = " + childView);
        if (childView == null) {
            return;
        }
        float scrollY = mainScrollView.getScrollY();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int[] location = new int[2];
        childView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Log.d(TAG, "scrollY = " + scrollY + ", heightPixels = " + heightPixels + ", rawX = " + x + ", rawY = " + y);
        // If the item's bottom passes the screen height, the view scrolls down by the overflow.
        // For example, a 2000 px screen with an item at y 1900 and 200 px tall scrolls by 100.
        if (y + childView.getHeight() >= heightPixels) {
            int y1 = y - heightPixels + childView.getHeight();
            Log.d(TAG, "y1 = " + y1);
            mainScrollView.scrollBy(0, y1);
            Log.d(TAG, "x = " + childView.getX() + ", y = " + childView.getY() + ","
                    + "scrollY = " + mainScrollView.getScrollY());
        }
        int titleBarHeight = menuTop != null ? menuTop.getHeight() : 0;
        Log.d(TAG, "titleBarHeight = " + titleBarHeight);
        // An item above the title bar scrolls up by its y minus the title and status bar heights,
        // which is a negative value. The title height is 0 until showMenuPopup has assigned
        // menuTop.
        if (y < titleBarHeight) {
            int y2 = y - (titleBarHeight + DeviceInfo.getStatusBarHeight(context));
            Log.d(TAG, "y2 = " + y2);
            mainScrollView.scrollBy(0, y2);
        }
    }
}
