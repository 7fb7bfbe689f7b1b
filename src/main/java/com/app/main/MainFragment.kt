/*
 * Runs the home screen that shows added apps: a main list backed by `AppListAdapter` in
 * `mGvUseApp`, plus one grid per extra uid inside `gridViewContainer`, along with the top bar,
 * popup menu, ads, banners and startup prompts. Adding an app moves through several steps: an
 * install broadcast reaches `onAppInstalled`, which updates the lists and calls `launchNewApp`.
 * That posts message 1 to the lazy main handler, which runs `makeAppCache` on a background thread.
 * `makeAppCache` then posts message 2 one second later, and message 2 refreshes the views and
 * opens a post-add page. `needsRefresh`, `pendingAnimation` and `fromDesktopIcon` carry state
 * between these steps and the lifecycle callbacks. `onAttach` must set the context fields before
 * `onCreate` and `onViewCreated` use them.
 */
package com.app.main

import account.LoginState
import ads.AdPreloader
import ads.AdSwitch
import ads.BannerAdManager
import ads.LaunchAdManager
import ads.NativeAdManager
import analytics.Analytics
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.ads.view.NativeBanner
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.ActivityInfoM
import com.galtenor.kxqp.model.ZendeskSwitch
import com.galtenor.kxqp.platforms.AddGameActivity
import com.galtenor.kxqp.push.PushIntentHandler
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.GoogleLoginActivity
import com.galtenor.kxqp.ui.LikeUsActivity
import com.galtenor.kxqp.ui.LockAppActivity
import com.galtenor.kxqp.ui.NewPayActivity
import com.galtenor.kxqp.ui.NotificationCenterActivity
import com.galtenor.kxqp.ui.PriSettingActivity
import com.galtenor.kxqp.ui.WebViewActivity
import com.galtenor.app.util.ActivityIconUtil
import com.galtenor.app.util.AddAnimationHelper
import com.galtenor.app.util.AddLimitChecker
import com.galtenor.app.util.AddPageAds
import com.galtenor.app.util.AddTaskTracker
import com.galtenor.app.util.AddedAppRecorder
import com.galtenor.app.util.AssistantPermission
import com.galtenor.app.util.BackPressRegistry
import com.galtenor.app.util.BannerAdHelper
import com.galtenor.app.util.ConfigSyncer
import com.galtenor.app.util.GridTipHelper
import com.galtenor.app.util.IconStateUtil
import com.galtenor.app.util.ImageLoadQueue
import com.galtenor.app.util.LayoutUtil
import com.galtenor.app.util.LocaleUtil
import com.galtenor.app.util.MainHandler
import com.galtenor.app.util.MainPageTracker
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.app.util.ObbUtil
import com.galtenor.app.util.PlusGuideFlag
import com.galtenor.app.util.RecommendLoader
import com.galtenor.app.util.RecommendTip
import com.galtenor.app.util.RemoteConfig
import com.galtenor.app.util.SavePathUpdater
import com.galtenor.app.util.StartupNotice
import com.galtenor.app.util.StatReporter
import com.galtenor.app.util.SwitchConfig
import com.galtenor.app.util.ThreadUtil
import com.galtenor.app.util.UpdateChecker
import com.galtenor.app.util.UserPrivilege
import com.galtenor.app.util.VipEntry
import com.galtenor.app.util.WorldCupConfig
import com.galtenor.app.util.ZendeskHelper
import com.tellatia.l6v.ahi33xca.view.GridViewContainer
import app.illustration.AppInfo
import common.PermissionState
import app.illustration.RatingHelper
import common.SerializableAppInfo
import com.app.main.ToastUtil
import common.VipButtonConfig
import core.AppCacheManager
import core.AppRepository
import core.CloneConfig
import core.MainState
import data.AppDataSource
import com.galtenor.kxqp.util.DensityUtil
import helper.CoroutineLauncher
import helper.ReceiverHelper
import java.util.ArrayList
import java.util.HashMap
import kotlin.collections.s_2
import nativead.NativeAdItem
import prefs.SpUtil
import report.TraceEvent
import screen.ScreenUtil
import viewcompat.BackgroundCompat

/**
 * Acts as the click listener for the tagged views (popup menu rows, top bar buttons, splash), so
 * `onClick` dispatches on the view's tag string rather than on its id.
 */
class MainFragment : Fragment(), View.OnClickListener {
    private lateinit var mFirstRelative: RelativeLayout
    private lateinit var mScrollView: ScrollView
    private lateinit var mIbLock: ImageButton
    /**
     * Built on first use by `obtainMainHandler`. `onDestroy` also calls it, so the handler gets
     * created there even if no message was ever sent.
     */
    private val mainHandlerLazy = lazy { createMainHandler() }
    private lateinit var mTitleBar: View
    private lateinit var mView: View
    private lateinit var mContext: Context
    private lateinit var mActivity: FragmentActivity
    private lateinit var btMenuContent: Button
    private lateinit var mAppAdapter: AppListAdapter
    /**
     * Holds the host package name, which prefixes every custom broadcast action this fragment
     * registers for and compares against.
     */
    private lateinit var mPackageName: String
    /**
     * Replaced each time `showPopupMenu` runs, so `dismissPopup` only closes the most recent
     * popup.
     */
    private var popupWindow: PopupWindow? = null
    private lateinit var mSplashLayout: View

    /**
     * These stay null until `initBroadcastReceiver` creates them, and the null checks there keep a
     * second call from registering again.
     */
    private var appStateReceiver: AppStateBroadCast? = null
    private var systemDialogReceiver: SystemDialogBroadCast? = null
    private var refreshReceiver: RefreshBroadCast? = null
    private lateinit var gridViewContainer: GridViewContainer
    private lateinit var mGvUseApp: UseAppGridView
    private lateinit var mVWorldCup: View
    private lateinit var mIvWorldCup: ImageView
    /**
     * Set by `onAppInstalled` and read later by `checkAssistantHelperPermission`, which runs from
     * `onResume`.
     */
    private var installPkgName: String? = null
    private lateinit var mIvWorldCupClose: View
    /**
     * Set to true in `onCreate`. It is cleared after the first `onResume` and in `onDestroyView`.
     * It picks the trace type in `reportEntryPoint` and decides whether tips may show on resume.
     */
    private var fromDesktopIcon: Boolean = false
    /**
     * All five back callbacks start disabled. `onCreate` registers them with `BackPressRegistry`,
     * and `hideSplash` switches this one off again once the fade ends.
     */
    private val splashCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            hideSplash()
        }
    }
    /**
     * Leaves edit mode. It clears the edit index to -1, flips the menu button back to its icon,
     * and redraws the main list and all grids with `refreshAll(false)`.
     */
    private val editAppCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            MainState.setEditIndex(-1)
            MainState.setEditMode(false)
            animateMenuButton()
            mAppAdapter.notifyDataSetChanged()
            gridViewContainer.refreshAll(false)
        }
    }
    private val addAnimCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (AddAnimationHelper.getInstance().isShowing()) {
                AddAnimationHelper.getInstance().dismiss()
            }
        }
    }
    private val startAnimCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            hideSplash()
        }
    }
    /**
     * Reloads the lists first, then clears the add-animation flag, and only then dismisses the add
     * animation if it is still on screen.
     */
    private val selectAddCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            reloadApps()
            MainState.setAddAnimRunning(false)
            if (AddAnimationHelper.getInstance().isShowing()) {
                AddAnimationHelper.getInstance().dismiss()
            }
        }
    }

    /**
     * Set to true whenever an app is added to a list. `refreshIfNeeded` consumes it once, so
     * repeated calls do nothing until the next add.
     */
    private var needsRefresh = false
    /**
     * Set by `launchNewApp` when a grid is marked for the add animation. While it is true,
     * `onResume` skips `mAppAdapter.onResume()`, and `onPause` resets it.
     */
    private var pendingAnimation = false
    /**
     * Time of the last accepted tap in milliseconds, stored as a double. Only `isRapidClick` reads
     * and writes it.
     */
    private var lastClickTime: Double = 0.0
    /**
     * Kept as a field so every `onResume` hands the same listener instance to
     * `NativeAdManager.load`.
     */
    private val appListListener: (List<NativeAdItem>) -> Unit = { updateAppList(it) }
    private lateinit var mNativeBanner: NativeBanner

    /**
     * The order matters here. `initMainViews` binds the container, top bar and banner; the
     * receivers come next; `initGridView` comes last because it creates `mAppAdapter` and loads
     * the list.
     */
    private fun initViews() {
        initMainViews()
        initBroadcastReceiver()
        initGridView()
    }

    /**
     * Picks the page shown after an add. Example: with uid 2, a non-VIP user and the one-time flag
     * still at its default true, the free-start pay offer opens if remote config enables it,
     * otherwise the free-start ad page opens. With uid 0, a VIP user, or the flag already false,
     * `showAfterAdd` runs instead.
     */
    private fun openAddPage(uid: Int, packageName: String) {
        if (uid > 0 && !UserPrivilege.isVip(mContext) && SpUtil.getBoolean(
                mContext,
                "pay_config",
                "one_time_free_start",
                true
            )
        ) {
            // The one-time flag is cleared only on this branch. On the ad branch it stays true, so
            // later non-zero-uid adds come back here.
            if (RemoteConfig.isFreeStartPayEnabled()) {
                SpUtil.putBoolean(
                    mContext,
                    "pay_config",
                    "one_time_free_start",
                    false
                )
                VipEntry.showFreeStartOffer(mActivity)
            } else {
                AddPageAds.showFreeStart(
                    mContext,
                    uid,
                    packageName,
                    "add_page_auto"
                )
            }
        } else {
            AddPageAds.showAfterAdd(
                mContext,
                uid,
                packageName,
                "add_page_auto"
            )
        }
    }

    /**
     * A tap counts as rapid when it lands within 1000 ms of the last accepted tap. Rejected taps
     * leave `lastClickTime` unchanged. Example: taps at 0, 600 and 1200 ms give accepted, rejected
     * (600 < 1000), accepted (1200 ms after 0). `abs` also rejects taps when the clock moves back
     * by less than a second.
     */
    private fun isRapidClick(): Boolean {
        val curClick = System.currentTimeMillis().toDouble()
        if (Math.abs(curClick - lastClickTime) < 1000.0) {
            return true
        }
        lastClickTime = curClick
        return false
    }

    /**
     * Handles two message kinds. Message 1 carries [apk path, package name] in `obj` and the uid
     * in `arg1`, and starts the cache build. Message 2 is posted by `makeAppCache` with the
     * package in `obj` and the uid in `arg1`, and finishes the add on the handler's thread.
     */
    private fun createMainHandler(): MainHandler {
        return MainHandler { msg: Message ->
            when (msg.what) {
                1 -> {
                    // The safe cast plus the size check ignore any message 1 whose `obj` is not a
                    // two-element string array.
                    val ss = msg.obj as? Array<String>
                    if (ss != null && ss.size == 2) {
                        val str = ss[0]
                        val str1 = ss[1]
                        val uid = msg.arg1
                        ThreadUtil.runOnBackground {
                            // The handler passes itself in so that `makeAppCache`, running in the
                            // background, can post message 2 back to it.
                            makeAppCache(str1, uid, this@MainFragment, str, this)
                        }
                    }
                }
                2 -> {
                    // The pending flag is cleared before the trace and stat events are sent, so
                    // each pending flag produces one report.
                    if (PlusGuideFlag.isPending()) {
                        PlusGuideFlag.setPending(false)
                        TraceEvent.builder().prepare().description("点击【+】并完成应用选择和添加").id(35000).build().send(
                            mContext
                        )
                        StatReporter.logEvent(
                            mContext, "via_plus_add_cloned_app"
                        )
                    }
                    AddTaskTracker.onAdded()
                    val uid = msg.arg1
                    // Uid 0 means the main list, so only that list's reload runs. Any other uid
                    // refreshes every grid in the container instead.
                    if (uid == 0) {
                        loadAppList()
                    } else {
                        gridViewContainer.refreshAll(true)
                    }
                    MainState.setAddAnimRunning(false)
                    // A missing or non-string `obj` becomes an empty package name, which is still
                    // recorded and passed to `openAddPage`.
                    val packageName = msg.obj as? String ?: ""
                    AddedAppRecorder.record(packageName)
                    openAddPage(uid, packageName)
                }
            }
        }
    }

    /**
     * Runs on a background thread from message 1. It logs the add, builds the app cache, and on
     * success may pre-start the app, store a download record, set the first-animation flag and
     * apply clone config. Message 2 is posted whether or not the cache build succeeded.
     */
    private fun makeAppCache(
        packageName: String,
        uid: Int,
        mf: MainFragment,
        str: String,
        mMainHandler: Handler
    ) {
        val eventMap = HashMap<String, Any>()
        eventMap["package_name"] = packageName
        eventMap["add_space"] = uid
        eventMap["add_type"] = 1
        StatReporter.logEvent(
            mf.mContext,
            "add_app", eventMap
        )
        // `str` is the apk path, and the obb result is used both for the cache build and for the
        // record's `gtype` below.
        val isObb = ObbUtil.hasObb(mf.mContext, str)
        val ret = AppCacheManager.getInstance().makeAppCache(
            mf.mContext,
            uid, packageName, str,
            isObb, true, true, true
        )
        // Every follow-up step in this block depends on the cache build returning true. A failed
        // build only skips to posting message 2.
        if (ret) {
            val instance = AppRepository.getInstance()
            val canPreStart = AppRepository.canPreStart(
                mf.mContext,
                packageName
            )
            if (canPreStart) {
                ToastUtil.show(
                    mf.mContext,
                    R.string.prestart_in_install
                )
                AppCacheManager.getInstance().preStart(
                    mf.mContext,
                    str, packageName, uid
                )
            }
            if (instance.needsDownloadRecord(
                    packageName,
                    1, 0, uid
                )
            ) {
                val downloadExtraParam = HashMap<String, String>()
                downloadExtraParam["savepath"] = str
                downloadExtraParam["dstatus"] = "1"
                // The record type is 6 when obb data exists and 5 otherwise; it is stored as a
                // string in `gtype`.
                val type = if (isObb) 6 else 5
                downloadExtraParam["gtype"] = "$type"
                instance.addDownloadRecord(
                    "",
                    packageName, downloadExtraParam,
                    instance.getUserTag(uid)
                )
            }
            val sp = mf.mContext.getSharedPreferences(
                "first_animation",
                Context.MODE_PRIVATE
            )
            // Marks the first add as done. `refreshIfNeeded` reads the same key to choose between
            // the first-time fly animation and the plain running flag.
            if (!sp.getBoolean("not_first_animation", false)) {
                sp.edit().putBoolean("not_first_animation", true).apply()
            }
            CloneConfig.getInstance().onAppAdded(
                mf.mContext,
                uid,
                packageName
            )
            if (CloneConfig.getInstance().needsSetup(
                    packageName,
                    mf.mContext
                )
            ) {
                CloneConfig.getInstance().setup(
                    mf.mContext,
                    uid
                )
            }
        }
        // Removing any pending message 2 first means that two adds within a second collapse into
        // one message, carrying the package and uid of the last one.
        mMainHandler.removeMessages(2)
        val msg = mMainHandler.obtainMessage(2)
        msg.obj = packageName
        msg.arg1 = uid
        var i = 0
        // Each grid's tag holds its uid as text. The grid matching this uid has its add animation
        // turned off, since the cache for it is now built.
        while (i < mf.gridViewContainer.gridViewListSize) {
            val useAppGridViewSimple = mf.gridViewContainer.getGridView(i)
            if (Integer.parseInt(useAppGridViewSimple.tag.toString()) == uid) {
                useAppGridViewSimple.setNeedAddAnimation(false)
            }
            i++
        }
        // Message 2 fires one second after the cache work finishes.
        mMainHandler.sendMessageDelayed(
            msg,
            1000L
        )
    }

    /**
     * Native ad items reach the list only for users who are not ad-free and when ads are not
     * switched off; otherwise the delivered list is dropped.
     */
    private fun updateAppList(list: List<NativeAdItem>) {
        if (!UserPrivilege.isAdFree(mContext) && !AdSwitch.isDisabled(mContext)) {
            mAppAdapter.setNativeAds(list)
            mAppAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Registration runs in an IO coroutine. Each receiver is created and registered only while its
     * field is null. Custom actions carry the package-name prefix, and `onDestroy` unregisters all
     * three through `mContext`.
     */
    private fun initBroadcastReceiver() {
        CoroutineLauncher.launchIo {
            if (appStateReceiver == null) {
                appStateReceiver = AppStateBroadCast()
                val filter = IntentFilter()
                filter.addAction("$mPackageName.action.dlist")
                filter.addAction("$mPackageName.action.refresh.recommend")
                filter.addAction("$mPackageName.action.switch.button")
                filter.addAction("$mPackageName.action.update.app_save_path")
                ReceiverHelper.register(mContext, appStateReceiver, filter)
            }
            if (systemDialogReceiver == null) {
                systemDialogReceiver = SystemDialogBroadCast()
                val filter2 = IntentFilter()
                // Listens for the system's close-dialogs broadcast and for a recents gesture
                // action.
                filter2.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
                filter2.addAction("com.android.systemui.recents.action.SHOW_GESTURE_VIEW")
                ReceiverHelper.register(mContext, systemDialogReceiver, filter2)
            }
            if (refreshReceiver == null) {
                refreshReceiver = RefreshBroadCast()
                val filter3 = IntentFilter()
                filter3.addAction("$mPackageName.action.update.vip")
                filter3.addAction("$mPackageName.action.update.app")
                ReceiverHelper.register(mContext, refreshReceiver, filter3)
            }
        }
    }

    /**
     * The banner is always bound to the context and attached to the activity, but an ad is loaded
     * only when remote config enables banners. `onDestroy` destroys it.
     */
    private fun initNativeBanner() {
        mNativeBanner = mView.findViewById(R.id.nativeBanner)
        BannerAdHelper.bindContext(mContext, mNativeBanner)
        BannerAdHelper.attach(mActivity, mNativeBanner)
        if (RemoteConfig.isBannerEnabled()) {
            BannerAdHelper.load(mActivity, mNativeBanner)
        }
    }

    /**
     * Builds a new menu view on every call. It then positions the popup just under the title bar
     * and wires each row through `setupMenuItem`.
     */
    private fun showPopupMenu() {
        val contentView = LayoutUtil.inflate(mContext, R.layout.lyl_setting)
        contentView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Measuring with zero (unspecified) specs lets the content take its natural size before
        // the popup wraps it.
        contentView.measure(0, 0)
        popupWindow =
            PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true)
                .apply {
                    animationStyle = R.style.popwin_anim_style
                }

        // A transparent background drawable is set along with focusability.
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0))
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = false

        val location = IntArray(2)
        mTitleBar.getLocationOnScreen(location)
        // The popup's y offset is the title bar's top on screen plus its height. Example: a bar at
        // y 72 with height 56 gives 128, so the popup's top edge sits at the bar's bottom.
        val offsetY = (location[1] + (mTitleBar.bottom - mTitleBar.top))

        val rootView = mActivity.window.decorView
        // The popup is anchored to the top-right corner, or the top-left in right-to-left locales,
        // with an 8 dp horizontal inset.
        val gravity =
            (if (LocaleUtil.isRtl()) Gravity.LEFT else Gravity.RIGHT) or Gravity.TOP
        popupWindow!!.showAtLocation(
            rootView,
            gravity,
            DensityUtil.dip2px(mContext, 8.0f),
            offsetY
        )
        // The advanced row is hidden when the user's privilege hides it, and the login row is
        // hidden once the user is logged in.
        setupMenuItem(contentView, R.id.leftmenu_advanced, "advanced", !UserPrivilege.isAdvancedHidden(mContext))
        setupMenuItem(contentView, R.id.tv_login, "login", !LoginState.isLoggedIn(mContext))
        setupMenuItem(contentView, R.id.leftmenu_feedback, "feedback")
        setupMenuItem(contentView, R.id.leftmenu_encourage, "ic_grade")
        setupMenuItem(contentView, R.id.leftmenu_task_manager, "task_manager")
        setupMenuItem(contentView, R.id.leftmenu_notification, "notification")
        setupMenuItem(contentView, R.id.leftmenu_setting, "setting")
        setupMenuItem(contentView, R.id.tv_pri_space, "private")
        setupMenuItem(contentView, R.id.tv_like_us, "like")
        Analytics.track("da_click_main_page_menu")
    }

    /**
     * Acts on the text view's parent layout, not the text view. The parent gets the tag and this
     * fragment as its click listener, so a tap anywhere on the row reaches `onClick`. A missing id
     * returns silently. Only the task_manager row is forced visible; the other shown rows keep
     * their layout visibility.
     */
    private fun setupMenuItem(latv: View, id: Int, tag: String, showCondition: Boolean = true) {
        val tv = latv.findViewById<TextView>(id) ?: return
        val layout = tv.parent as ViewGroup
        if (showCondition) {
            if ("task_manager" == tag) {
                layout.visibility = View.VISIBLE
            }
            layout.tag = tag
            layout.setOnClickListener(this)
        } else {
            layout.visibility = View.GONE
        }
    }

    /**
     * The body is empty, so title taps are consumed and do nothing.
     */
    private fun onTitleClick(v: View) {
    }

    /**
     * Binds the title, menu, lock and optional pay buttons. The pay button is looked up with a
     * safe call, so a layout without `ib_pay` skips it. Its tag "user_center" routes taps to the
     * login or pay branch of `onClick`.
     */
    private fun initTopBar() {
        mView.findViewById<TextView>(R.id.tv_main_title).setOnClickListener(this::onTitleClick)
        btMenuContent = mView.findViewById<Button>(R.id.ib_menuorcontent).apply {
            setBackgroundResource(R.drawable.icn_more)
            setOnClickListener(this@MainFragment)
        }
        mIbLock = mView.findViewById<ImageButton>(R.id.ib_lock).apply {
            setOnClickListener(this@MainFragment)
        }
        mView.findViewById<ImageButton>(R.id.ib_pay)?.apply {
            setOnClickListener(this@MainFragment)
            setImageResource(R.drawable.main_vip)
            tag = "user_center"
        }
        mTitleBar = mView.findViewById(R.id.menu_top)
    }

    /**
     * Binds the main grid, sets up its adapter and starts the first list load. The layout listener
     * shows the grid tip again whenever the grid re-lays out while the tip is up, so the tip
     * follows the grid's new positions.
     */
    private fun initGridView() {
        mFirstRelative = mView.findViewById(R.id.first_relative)
        mGvUseApp = mView.findViewById(R.id.gv_useapp)
        mGvUseApp.addOnLayoutChangeListener { _: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            if (GridTipHelper.isShowing()) {
                GridTipHelper.show(
                    mActivity,
                    mGvUseApp,
                    mAppAdapter,
                    true
                )
            }
        }
        mGvUseApp.setSplitLineColor(
            ContextCompat.getColor(
                mContext,
                R.color.priv_main_color_bg
            )
        )
        // The adapter is created here, after the receivers were launched, and everything that
        // reads `mAppAdapter` depends on this line having run.
        mAppAdapter = AppListAdapter(mContext)
        mAppAdapter.showRecommend = UserPrivilege.isRecommendEnabled(mContext)
        mGvUseApp.adapter = mAppAdapter
        loadAppList()
    }

    /**
     * Binds the container, the add button, the splash, the scroller, the top bar and the banner.
     * Taps on the full layout or the shadow only clear the guide-showing flag. The world-cup close
     * button records the close time, which `checkWorldCupBanner` uses to keep the banner away for
     * the rest of that day.
     */
    private fun initMainViews() {
        gridViewContainer = mView.findViewById(R.id.layout_container)
        initAddButton()
        val onClickListener = View.OnClickListener { _ ->
            DataStore.guideShowing().set(false)
        }
        mView.findViewById<RelativeLayout>(R.id.full_layout)
            .setOnClickListener(onClickListener)
        mView.findViewById<View>(R.id.shadow_view)
            .setOnClickListener(onClickListener)
        mSplashLayout = mView.findViewById(R.id.rl_splash)
        mSplashLayout.setOnClickListener(this)

        mScrollView = mView.findViewById(R.id.main_scroller)

        initTopBar()

        initNativeBanner()
        ThreadUtil.runOnBackground {
            initZendeskButton()
        }

        mVWorldCup = mView.findViewById(R.id.cv_world_cup)
        mIvWorldCup = mView.findViewById(R.id.iv_world_cup)
        mIvWorldCupClose = mView.findViewById(R.id.iv_world_cup_close)
        mIvWorldCupClose.setOnClickListener { _ ->
            mVWorldCup.visibility = View.GONE
            DataStore.worldCupCloseTime().set(System.currentTimeMillis())
        }
    }

    private lateinit var mBtnZendesk: View
    /**
     * Reads the switch config and binds the button where this is called, then applies visibility
     * on the UI thread. The field is assigned on a background thread, which is why the startup
     * checks test `isInitialized` before reading it.
     */
    private fun initZendeskButton() {
        val isShowZendesk = SwitchConfig.isEnabled(mContext, ZendeskSwitch::class.java)
        mBtnZendesk = mView.findViewById(R.id.btn_zendesk)
        mBtnZendesk.setOnClickListener {
            ZendeskHelper.open(mContext)
        }
        ThreadUtil.runOnUi {
            setZendeskVisibility(isShowZendesk)
        }
    }

    private fun setZendeskVisibility(isVisible: Boolean) {
        mBtnZendesk.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The add button ignores rapid taps and anything `AddLimitChecker` intercepts. Otherwise it
     * clears the guide flag, opens the add page with a slide-in animation, records the first tap
     * once, and logs two events.
     */
    private fun initAddButton() {
        val addBut = mView.findViewById<Button>(R.id.add_but)
        addBut.visibility = View.VISIBLE
        addBut.setOnClickListener { _ ->
            if (isRapidClick()) return@setOnClickListener
            val intercept = AddLimitChecker.check(mContext)
            if (intercept) return@setOnClickListener
            DataStore.guideShowing().set(false)
            val inflater = R.anim.slide_left_in
            val outflater = R.anim.slide_left_out
            mContext.startActivity(
                Intent(mContext, AddGameActivity::class.java),
                ActivityOptions.makeCustomAnimation(mContext, inflater, outflater)
                    .toBundle()
            )
            // The stored flag is written only the first time, so later taps skip the write.
            if (!SpUtil.getBoolean(
                    mContext,
                    "sundry_config",
                    "has_tap_add_btn",
                    false
                )
            ) {
                SpUtil.putBoolean(
                    mContext,
                    "sundry_config",
                    "has_tap_add_btn",
                    true
                )
            }
            StatReporter.logEvent(
                mContext,
                "click_plus"
            )
            Analytics.track("da_click_main_page_add_btn")
        }
    }

    /**
     * The button's tag records its current mode, "lock" or "pay", so icon and width are set again
     * only when the mode changes. Lock mode uses a 24 dp icon. Pay mode either hides the button
     * when config says so, or starts the crown animation at 30 dp. After that, the banner's
     * ad-free state and the world-cup hiding are refreshed on every call.
     */
    private fun refreshLockAndBanner() {
        if (UserPrivilege.showLockButton(mContext)) {
            if (mIbLock.tag !== "lock") {
                mIbLock.setImageResource(R.drawable.lock_main)
                mIbLock.tag = "lock"
                mIbLock.layoutParams.width = DensityUtil.dip2px(
                    mContext,
                    24.0f
                )
                mIbLock.visibility = View.VISIBLE
            }
        } else if (mIbLock.tag !== "pay") {
            mIbLock.tag = "pay"
            if (VipButtonConfig.isHidden(mContext)) {
                mIbLock.visibility = View.GONE
            } else {
                mIbLock.setImageResource(R.drawable.anim_crown_gift)
                val drawable = mIbLock.drawable
                if (drawable is AnimationDrawable && !drawable.isRunning) {
                    drawable.start()
                }
                mIbLock.layoutParams.width = DensityUtil.dip2px(
                    mContext,
                    30.0f
                )
            }
        }
        mNativeBanner.setAdFree(UserPrivilege.isAdFree(mContext))
        if (UserPrivilege.isWorldCupHidden(mContext)) {
            // When the privilege hides the world-cup banner, the cached VIP entry ads are dropped
            // as well.
            VipEntry.adCache.clear()
            mVWorldCup.visibility = View.GONE
        }
    }

    /**
     * Called on each resume and on the VIP-update broadcast, so the top bar and activity icons
     * follow privilege changes.
     */
    private fun refreshTopState() {
        refreshLockAndBanner()
        updateActivityIcon()
    }

    /**
     * Works out the icon list on IO: an empty list when ads are off for this user, otherwise the
     * configured icons. It compares that list by equality with the adapter's current one and
     * touches the adapter on the main thread only when they differ.
     */
    private fun updateActivityIcon() {
        CoroutineLauncher.launchIo {
            val showNewBadge = IconStateUtil.hasFlag(mContext, 1)
            val hideIcons = UserPrivilege.isAdFree(mContext) || AdSwitch.isDisabled(mContext)
            val activityIcons: List<ActivityInfoM> = if (hideIcons) {
                ArrayList()
            } else {
                ActivityIconUtil.getActivityIcons(mContext)
            }
            val iconsChanged = mAppAdapter.getActivityIcons() != activityIcons
            CoroutineLauncher.launchMain {
                if (iconsChanged) {
                    mAppAdapter.setActivityIcons(activityIcons, showNewBadge, hideIcons)
                    mAppAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Runs the action at once if the grid is ready, otherwise queues it until it is.
    private fun runWhenGridReady(action: () -> Unit) {
        val listenerManager = mGvUseApp.listenerManager
        if (listenerManager.isReady()) {
            action()
        } else {
            listenerManager.add(action)
        }
    }

    /**
     * Returns false when a permission request code is still set (not -1), or when the stored state
     * is not an "addIcon" request from home. Otherwise it posts the add-icon event to the UI
     * thread and removes the three keys, so the request is handled once. A true result stops the
     * startup chain in `runFirstMatchingAction`.
     */
    private fun handleAddIconIntent(): Boolean {
        if (PermissionState.getRequestCode() != -1) {
            return false
        }
        val permSp = mContext.getSharedPreferences(
            "permissionSp",
            Context.MODE_PRIVATE
        )
        val isHome = permSp.getBoolean("isHome", false)
        val fromStr = permSp.getString("from", "")
        val infoJson = permSp.getString("infoJson", "")
        if (!TextUtils.equals(fromStr, "addIcon") || !isHome) {
            return false
        }
        ThreadUtil.runOnUi {
            sendAddIconEvent(this, infoJson)
        }
        permSp.edit().remove("from").remove("isHome").remove("infoJson").apply()
        return true
    }

    private fun sendAddIconEvent(fragment: MainFragment, payload: String?) {
        // Passes mode 2 and the stored JSON payload, which may be null or empty.
        AddIconHelper.handle(fragment.mContext, 2, payload)
    }

    /**
     * Scrolls so the last used-app cell is fully on screen. Its child index is the add position
     * plus the list size minus 1; for example, add position 1 with 3 apps gives child 3. If the
     * cell's bottom passes the screen height, the view scrolls down by the overflow: y 1900,
     * height 200 and a screen of 2000 give 100. An empty list, or an index beyond the grid's
     * children, does nothing.
     */
    private fun scrollToNewApp() {
        val id = mAppAdapter.getAddPosition(0)
        val useSize = mAppAdapter.getUseAppList().size
        if (useSize == 0) {
            return
        }
        val last = id + useSize - 1

        if (last < mGvUseApp.childCount) {
            mGvUseApp.getChildAt(last)?.let { lastChild ->
                val display = DisplayMetrics().also {
                    mActivity.windowManager.defaultDisplay.getMetrics(it)
                }
                val heightPixels = display.heightPixels
                val loc = IntArray(2)
                lastChild.getLocationOnScreen(loc)
                val rawY = loc[1]
                if (rawY + lastChild.height >= heightPixels) {
                    val delta = rawY - heightPixels + lastChild.height
                    mScrollView.scrollBy(0, delta)
                }
                val barHeight = mTitleBar.height
                // If the cell's top is under the title bar, the view scrolls by a negative amount,
                // the cell's y minus the bar and status bar heights, which moves the content back
                // down.
                if (rawY < barHeight) {
                    val offsetY = rawY - (barHeight + ScreenUtil.getStatusBarHeight(mContext))
                    mScrollView.scrollBy(0, offsetY)
                }
            }
        }
    }

    // Runs, on the main thread, the action of the first pair whose check passes.
    private fun runFirstMatchingAction(vararg checks: Pair<() -> Boolean, (() -> Unit)?>) {
        // `firstOrNull` runs the checks in order on the caller's thread and stops at the first
        // true one, so later checks and their side effects never run. A matching pair with a null
        // action still ends the chain; a non-null action is posted to the main thread.
        val target = checks.firstOrNull { it.first() }
        target?.second?.let { action ->
            CoroutineLauncher.launchMain { action() }
        }
    }

    /**
     * Runs on a background thread from `onResume`. It uses a special permission list when the last
     * installed package is one specific name, and calls `request` only when `findMissing` returns
     * null.
     */
    private fun checkAssistantHelperPermission() {
        if (!AssistantPermission.isSupported(mContext)) return
        var permissions = AssistantPermission.getPermissions(mContext)
        if ("com.android.chrome" == installPkgName) {
            permissions = AssistantPermission.getPermissionsFor(mContext, "com.android.chrome")
        }
        val missing = AssistantPermission.findMissing(mContext, permissions, null)
        if (missing == null) {
            AssistantPermission.request(mContext)
        }
    }

    /**
     * True when the package appears in the type-1 downloaded list; `addInstalledApp` uses this to
     * keep such apps out of the main list.
     */
    private fun isAppInDownloadList(appPackageName: String): Boolean {
        return AppDataSource.getInstance(mContext).getMDownloadedAppList(1).any { dbApp ->
            dbApp.appPackageName == appPackageName
        }
    }

    /**
     * Decides where a newly installed app goes. Clone presence is counted from list -1, and also
     * from list 1 when the main space is counted. `maxSpace` is the grid count plus the main list.
     * VIP users get grid growth; non-VIP users with an existing clone get the next free uid;
     * otherwise the app goes into the main list.
     */
    private fun onAppInstalled(eInfo: AppInfo) {
        installPkgName = eInfo.appPackageName
        if (installPkgName == null) return

        var currentCloneNum =
            if (AppDataSource.getInstance(mContext).getMDownloadedAppList(-1)
                    .any { dbApp ->
                        dbApp.appPackageName == eInfo.appPackageName
                    }) 1 else 0

        if (currentCloneNum == 0 && UserPrivilege.countMainSpace(mContext)) {
            currentCloneNum =
                if (AppDataSource.getInstance(mContext).getMDownloadedAppList(1)
                        .any { dbApp ->
                            dbApp.appPackageName == eInfo.appPackageName
                        }) 1 else 0
        }
        // Example: with 2 grids, `maxSpace` is 3.
        val maxSpace: Int = gridViewContainer.gridViewListSize + 1
        if (UserPrivilege.isVip(mContext)) {
            val totalNum = gridViewContainer.countContains(eInfo) + currentCloneNum
            // Example: the app is in 2 grids and `currentCloneNum` is 1, giving a total of 3,
            // equal to a `maxSpace` of 3. Every space already holds it, so a new grid is added and
            // the app is installed and launched in `nextUid`. Otherwise a grid is still added, but
            // the app is only marked as adding and put into lists, without launching.
            if (maxSpace - totalNum == 0) {
                val nextUid: Int = gridViewContainer.nextUid
                gridViewContainer.addGrid(1)
                addInstalledApp(eInfo, nextUid)
                launchNewApp(eInfo, nextUid, eInfo.path)
            } else {
                gridViewContainer.addGrid(1)
                eInfo.setAdding(true)
                addInstalledApp(eInfo)
            }
        } else if (currentCloneNum != 0) {
            val nextUid: Int = gridViewContainer.findNextUid(
                eInfo.appPackageName
            )
            val appLists = AppDataSource.getInstance(mContext)
                .getMDownloadedAppList(-1, nextUid)
            // A grid is added when the next uid would exceed the spaces (with 2 grids, a `nextUid`
            // of 3 gives 4 > 3), or when that uid's list is empty.
            if (nextUid + 1 > maxSpace || appLists.isEmpty()) {
                gridViewContainer.addGrid(1)
            }
            if (addAppIfAbsent(appLists, eInfo, nextUid)) {
                // Grid indexes are uid minus 1, so uid 1 is grid 0; the grid is redrawn only when
                // the app was actually appended.
                gridViewContainer.refreshGrid(appLists, nextUid - 1)
            }
            gridViewContainer.getGridView(nextUid - 1)?.setAllowScroll(true)
            launchNewApp(eInfo, nextUid, eInfo.path)
        } else {
            onAppAddedToList(eInfo)
        }
    }

    /**
     * Runs on the main thread. The banner is hidden when the privilege or config disables it, or
     * when the list lacks the one package it keys on. When shown, a close time within the same day
     * (compared by day start) leaves visibility as it is. Otherwise the banner becomes visible,
     * with one tracked show, only if it was hidden.
     */
    private fun checkWorldCupBanner(list: List<AppInfo>) {
        CoroutineLauncher.launchMain {
            if (UserPrivilege.isWorldCupHidden(mContext)) {
                mVWorldCup.visibility = View.GONE
            } else if (WorldCupConfig.isDisabled()) {
                mVWorldCup.visibility = View.GONE
            } else {
                val showBanner = list.any { appInfo ->
                    appInfo.appPackageName == "jp.konami.pesam"
                }
                if (showBanner) {
                    val lastTimeStamp = DataStore.worldCupCloseTime().get()
                    if (lastTimeStamp != 0L) {
                        val cal = LocaleUtil.toDayStart(lastTimeStamp, 0)
                        val nowTime = LocaleUtil.toDayStart(System.currentTimeMillis(), 0)
                        if (cal.time == nowTime.time) {
                            return@launchMain
                        }
                    }
                    if (mVWorldCup.visibility == View.GONE) {
                        Analytics.track("da_show_pes_banner", ::countWorldCupShow)
                        mIvWorldCup.setImageResource(R.drawable.world_cup_banner)
                        mVWorldCup.visibility = View.VISIBLE
                        mVWorldCup.setOnClickListener {
                            onWorldCupClick(it)
                        }
                    }
                } else {
                    mVWorldCup.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Increments the stored show counter and returns it as the event's count parameter; it is
     * passed to `Analytics.track` as a function reference.
     */
    private fun countWorldCupShow(): Map<String, Int> {
        val curCount = DataStore.worldCupShowCount().get() + 1
        DataStore.worldCupShowCount().set(curCount)
        return mapOf("count" to curCount)
    }

    /**
     * Tracks the click with its counter and opens the web page at the configured URL.
     */
    private fun onWorldCupClick(view: View) {
        Analytics.track("da_click_pes_banner", ::countWorldCupClick)
        WebViewActivity.start(
            mContext,
            WorldCupConfig.getUrl()
        )
    }

    /**
     * Same pattern as `countWorldCupShow`, but for the stored click counter.
     */
    private fun countWorldCupClick(): Map<String, Int> {
        val curCount = DataStore.worldCupClickCount().get() + 1
        DataStore.worldCupClickCount().set(curCount)
        return mapOf("count" to curCount)
    }

    private fun dismissPopup() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }

    private fun obtainMainHandler(): MainHandler {
        return mainHandlerLazy.value
    }

    /**
     * Does nothing unless the splash is visible. It fades the splash to half alpha over 200 ms. At
     * the end it hides the splash, restores alpha to 1 for any later show, drops the background
     * and disables the splash back callback.
     */
    private fun hideSplash() {
        if (mSplashLayout.visibility == View.VISIBLE) {
            mSplashLayout.animate()
                .alpha(0.5f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        splashCallback.isEnabled = false
                        mSplashLayout.visibility = View.GONE
                        mSplashLayout.alpha = 1.0f
                        mSplashLayout.background = null
                    }
                })
        }
    }

    private fun isSplashVisible(): Boolean {
        return mSplashLayout.visibility == View.VISIBLE
    }

    /**
     * The startup prompt chain runs only when the splash is up at the time of the call, and at
     * most one prompt's action fires. The splash fade starts right away without waiting for the IO
     * work.
     */
    private fun showMain() {
        if (isSplashVisible()) {
            CoroutineLauncher.launchIo {
                runFirstMatchingAction(
                    Pair({ PushIntentHandler.handleIntent(mContext, mActivity.intent) }, null),
                    Pair({ handleAddIconIntent() }, null),
                    Pair({ StartupNotice.showIfNeeded(mActivity) }, null),
                    Pair(
                        { this@MainFragment::mBtnZendesk.isInitialized && mBtnZendesk.visibility == View.VISIBLE },
                        { ZendeskHelper.showGuide(mActivity) }
                    ),
                    Pair(
                        { mAppAdapter.showRecommend && RecommendTip.shouldShow(mActivity) },
                        { runWhenGridReady { GridTipHelper.show(mActivity, mGvUseApp, mAppAdapter) } }
                    ),
                    Pair(
                        { mAppAdapter.canShowGridTip() && GridTipHelper.shouldShow(mActivity) },
                        { runWhenGridReady { GridTipHelper.show(mActivity, mGvUseApp, mAppAdapter) } }
                    )
                )
            }
        }
        hideSplash()
    }

    private fun showLaunchAd() {
        LaunchAdManager.showLaunchAd(mContext)
    }

    /**
     * Sends event 1000 with type 1 when entry came through `onCreate` (`fromDesktopIcon` still
     * true) and type 2 on later resumes.
     */
    private fun reportEntryPoint() {
        val builder = TraceEvent.builder().prepare()
        if (fromDesktopIcon) {
            builder.description("启动双开(从桌面图标进入)").id(1000).type(1).build().send(
                mContext
            )
        } else {
            builder.description("进入主界面(其他途径)").id(1000).type(2).build().send(mContext)
        }
    }

    /**
     * Runs off the main thread through `ThreadUtil.runOnBackground` in `onResume`.
     */
    private fun onResumeTask() {
        checkAssistantHelperPermission()
    }

    /**
     * Looks the app up by package, uid and apk path. A null result stops everything. For a
     * non-zero uid, the grid tagged with that uid is marked for the add animation and
     * `pendingAnimation` is set. The path and package then go to message 1, which starts the
     * background cache build.
     */
    private fun launchNewApp(appInfo: AppInfo, uid: Int, apkPath: String) {
        val instance = AppRepository.getInstance()
        instance.init(mContext)
        val packageName = appInfo.appPackageName
        val app = instance.findApp(
            packageName, uid, false,
            apkPath
        )
        if (app != null) {
            if (uid != 0) {
                val count =
                    gridViewContainer.gridViewListSize
                for (i in 0 until count) {
                    val view = gridViewContainer.getGridView(i)
                    if (Integer.parseInt(view.tag.toString()) == uid) {
                        view.setNeedAddAnimation(true)
                        MainState.setNeedAddAnim(true)
                        pendingAnimation = true
                    }
                }
            }
            val ss = arrayOf(
                app.path,
                app.appPackageName
            )
            val message = obtainMainHandler().obtainMessage(1)
            message.obj = ss
            message.arg1 = uid
            obtainMainHandler().sendMessage(message)
        }
    }

    /**
     * Matches entries by package name only. A missing list or app, or an existing match, returns
     * false and leaves the list unchanged. Otherwise a copy of the app with the given uid is
     * appended and true is returned.
     */
    private fun addAppIfAbsent(
        apps: MutableList<AppInfo>?,
        appInfo: AppInfo?,
        uid: Int
    ): Boolean {
        if (apps == null || appInfo == null) {
            return false
        }
        var exists = false
        for (app in apps) {
            if (app.appPackageName == appInfo.appPackageName) {
                exists = true
                break
            }
        }
        if (!exists) {
            val newApp = AppInfo(appInfo)
            newApp.setUid(uid)
            apps.add(newApp)
        }
        return !exists
    }

    /**
     * Adds to the main list with uid 0. When the app was new, it marks it for highlighting,
     * redraws, and reveals the header on the first app. Launch runs whether or not the app was
     * already listed.
     */
    private fun onAppAddedToList(appInfo: AppInfo) {
        needsRefresh = true
        if (addAppIfAbsent(mAppAdapter.getUseAppList(), appInfo, 0)) {
            AppListAdapter.markNewApp(appInfo.appPackageName)
            mAppAdapter.notifyDataSetChanged()
            if (mFirstRelative.visibility == View.GONE) {
                setFirstRelativeVisibility(View.VISIBLE)
            }
            mAppAdapter.onUseAppAdded()
        }
        launchNewApp(appInfo, 0, appInfo.path)
    }

    /**
     * Only VISIBLE and GONE are applied, and only when the current state differs; any other value,
     * such as INVISIBLE, is ignored.
     */
    fun setFirstRelativeVisibility(flag: Int) {
        if (flag == View.VISIBLE && mFirstRelative.visibility != View.VISIBLE) {
            mFirstRelative.visibility = View.VISIBLE
        } else if (flag == View.GONE && mFirstRelative.visibility != View.GONE) {
            mFirstRelative.visibility = View.GONE
        }
    }

    /**
     * The three unregister calls share one try block, so an exception from an earlier one skips
     * the remaining calls and is only printed.
     */
    private fun unregisterReceivers() {
        try {
            appStateReceiver?.let {
                mContext.unregisterReceiver(it)
            }
            systemDialogReceiver?.let {
                mContext.unregisterReceiver(it)
            }
            refreshReceiver?.let {
                mContext.unregisterReceiver(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs once per add, because it clears `needsRefresh` first. Non-VIP users get a scroll to the
     * new app and its animation. For VIP users, the first-ever add with a non-empty list plays a
     * fly animation from the last main cell, if that cell is adding, to the last cell of grid 0.
     * After the first add, only the running flag is set if any list's last entry is still adding.
     */
    fun refreshIfNeeded() {
        if (!needsRefresh) return
        needsRefresh = false
        if (!UserPrivilege.isVip(mContext)) {
            scrollToNewApp()
            mAppAdapter.playAddAnimation()
        } else {
            val sp = mContext.getSharedPreferences(
                "first_animation",
                Context.MODE_PRIVATE
            )
            val useAppList = mAppAdapter.getUseAppList()
            val notFirst = sp.getBoolean("not_first_animation", false)
            if (!notFirst && useAppList.isNotEmpty()) {
                val useAppGridViewSimple = gridViewContainer.getGridView(0) ?: return
                val id = mAppAdapter.getAddPosition(0)
                // Example: add position 1 and 4 used apps give a count of 5, so the source view is
                // child 4, the last used-app cell.
                val count = id + useAppList.size
                var useAppView: View? = null
                if (useAppList[useAppList.size - 1].isAdding()) {
                    useAppView = mGvUseApp.getChildAt(count - 1)
                }
                val simpleView =
                    useAppGridViewSimple.getChildAt(useAppGridViewSimple.list!!.size - 1)
                if (simpleView != null) {
                    MainState.setAddAnimRunning(true)
                    // `useAppView` may be null here when the last main entry is not adding; the
                    // target is the last child of grid 0.
                    AddAnimationHelper.getInstance().start(
                        mContext,
                        useAppView,
                        simpleView,
                        mScrollView
                    )
                }
            } else if (notFirst) {
                if (useAppList.isNotEmpty() && useAppList[useAppList.size - 1].isAdding()) {
                    MainState.setAddAnimRunning(true)
                } else {
                    for (i in 0 until gridViewContainer.gridViewListSize) {
                        val view = gridViewContainer.getGridView(i)
                        val mList = view.list
                        if (mList != null && mList.isNotEmpty() && mList[mList.size - 1].isAdding()) {
                            MainState.setAddAnimRunning(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both fields take the host activity, so the host must be a `MainActivity` or the cast throws.
     * Because this runs before `onCreate`, `mActivity` is ready for the back-callback registration
     * there. The first-time value is overwritten on every attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = activity as Activity
        mActivity = activity as MainActivity
        mPackageName = context.packageName
        firstStart = false
        SpUtil.putLong(
            mContext,
            "free_vip_sp",
            "user_first_time",
            System.currentTimeMillis()
        )
    }

    /**
     * Any tap first closes the popup. Taps are ignored while an animation runs, and a tap while
     * the guide shows only clears the guide. Otherwise the view's tag selects the action, and a
     * null or unknown tag does nothing.
     */
    override fun onClick(view: View) {
        dismissPopup()

        if (MainState.isAnimating()) {
            return
        }
        if (DataStore.guideShowing().get() as? Boolean == true) {
            DataStore.guideShowing().set(false)
            return
        }
        val tag = view.tag as? String
        when (tag) {
            "advanced" -> {
                // Opens the pay page with entry code 5 and preselects tab 2.
                val intent = NewPayActivity.createIntent(mContext, 5)
                intent.putExtra(
                    "enterTab",
                    2
                )
                mContext.startActivity(intent)
                Analytics.track("da_click_get_vip")
            }
            "login" -> {
                val intent = Intent(mContext, GoogleLoginActivity::class.java)
                startActivity(intent)
                Analytics.track("da_click_menu_login")
            }
            "user_center" -> {
                // Logged-in users go straight to the pay page. Others see login first, with the
                // pay page passed along as the next target.
                if (LoginState.isLoggedIn(mContext)) {
                    NewPayActivity.start(mContext, 11)
                } else {
                    startActivity(
                        GoogleLoginActivity.createIntent(
                            mContext,
                            NewPayActivity::class.java
                        )
                    )
                }
                Analytics.track("da_click_main_page_login")
            }
            "no_ad" -> NewPayActivity.start(mContext, 4)
            "pay" -> {
                VipEntry.open(
                    mActivity,
                    8
                )
                StatReporter.logEvent(
                    mContext, "click_vip_crown"
                )
                val drawable = mIbLock.drawable
                // Setting one-shot on a running crown animation makes it stop after its current
                // cycle, not loop again.
                if (drawable is AnimationDrawable) {
                    if (drawable.isRunning) {
                        drawable.isOneShot = true
                    }
                }
                Analytics.track("da_click_main_page_crown")
            }
            "lock" -> {
                val intent = Intent(
                    mContext,
                    LockAppActivity::class.java
                )
                intent.putExtra(
                    "targetActivity",
                    LockTargetActivity::class.java.name
                )
                startActivity(intent)
                Analytics.track("da_click_main_page_lock")
            }
            "setting" -> {
                mContext.startActivity(
                    Intent(
                        mContext,
                        SettingActivity::class.java
                    )
                )
                Analytics.track("da_click_menu_setting")
            }
            "ic_grade" -> RatingHelper.showRating(
                mActivity
            )
            "feedback" -> {
                startActivity(
                    Intent(
                        mContext,
                        FeedbackActivity::class.java
                    )
                )
                Analytics.track("da_click_menu_feedback")
            }
            "helpcontent" -> {
                startActivity(
                    Intent(
                        mContext,
                        HelpActivity::class.java
                    )
                )
            }
            "about" -> mContext.startActivity(
                Intent(
                    mContext,
                    AboutActivity::class.java
                )
            )
            "edit_over" -> {
                // Unlike `editAppCallback`, this branch only resets the edit index and leaves edit
                // mode unchanged; it then flips the button and redraws the lists.
                MainState.setEditIndex(-1)
                animateMenuButton()
                mAppAdapter.notifyDataSetChanged()
                gridViewContainer.refreshAll(false)
            }
            "ib_menuorcontent" -> showPopupMenu()
            "task_manager" -> {
                mContext.startActivity(
                    Intent(
                        mContext,
                        TaskManagerActivity::class.java
                    )
                )
                Analytics.track("da_click_memory")
            }
            "notification" -> {
                val it = Intent(
                    mContext,
                    NotificationCenterActivity::class.java
                )
                it.setPackage(mPackageName)
                mContext.startActivity(it)
                Analytics.track("da_click_notification")
            }
            "private" -> {
                startActivity(Intent(mContext, PriSettingActivity::class.java))
            }
            "like" -> {
                startActivity(Intent(mContext, LikeUsActivity::class.java))
                Analytics.track("da_click_menu_like_us")
            }
        }
    }

    /**
     * Marks this creation as a fresh entry for `reportEntryPoint` and the resume tips. It then
     * registers the five disabled back callbacks under their keys, using the activity stored in
     * `onAttach`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromDesktopIcon = true
        BackPressRegistry.register(
            mActivity, "select_add",
            selectAddCallback
        )
        BackPressRegistry.register(mActivity, "add_anim", addAnimCallback)
        BackPressRegistry.register(mActivity, "edit_app", editAppCallback)
        BackPressRegistry.register(mActivity, "splash", splashCallback)
        BackPressRegistry.register(
            mActivity, "start_anim",
            startAnimCallback
        )
        MainPageTracker.onCreate(mActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through `LayoutUtil` with the activity context; the supplied inflater and
        // container are not used, so the view is not attached here.
        mView = LayoutUtil.inflate(mContext, R.layout.ly_mainfragment)

        return mView
    }

    /**
     * Tears down in order: receivers, adapter, handler messages, back callbacks, ad managers,
     * banner, and the ad cache. Clearing the handler drops any message 2 still waiting its
     * one-second delay.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
        mAppAdapter.onDestroy()
        obtainMainHandler().removeCallbacksAndMessages(null)
        BackPressRegistry.unregister(selectAddCallback, addAnimCallback, editAppCallback, splashCallback, startAnimCallback)
        BannerAdManager.release(mContext)
        NativeAdManager.release(mContext)
        mNativeBanner.destroy()
        VipEntry.adCache.clear()
    }

    /**
     * Resets edit and page state so a recreated view starts outside edit mode at position 0.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MainState.setEditIndex(-1)
        fromDesktopIcon = false
        EditPageState.position = 0
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        dismissPopup()
        // Clearing the flag means the next `onResume` calls `mAppAdapter.onResume()` again.
        pendingAnimation = false
        mAppAdapter.onPause()
        mNativeBanner.pause()
    }

    /**
     * Runs the permission check in the background. When the splash is already gone, it runs the
     * same prompt chain as `showMain`. It then resumes the adapter unless an add animation is
     * pending, reports the entry, refreshes the top bar, and shows or loads ads.
     */
    override fun onResume() {
        super.onResume()
        ThreadUtil.runOnBackground(this::onResumeTask)
        if (!isSplashVisible()) {
            // The flag is captured here because it is cleared further down this method, while the
            // check lambdas run later on IO. Tips therefore follow the value seen at the start of
            // the resume.
            val showTips = fromDesktopIcon
            CoroutineLauncher.launchIo {
                runFirstMatchingAction(
                    Pair({ PushIntentHandler.handleIntent(mContext, mActivity.intent) }, null),
                    Pair({ handleAddIconIntent() }, null),
                    Pair({ StartupNotice.showIfNeeded(mActivity) }, null),
                    Pair(
                        { showTips && this@MainFragment::mBtnZendesk.isInitialized && mBtnZendesk.visibility == View.VISIBLE },
                        { ZendeskHelper.showGuide(mActivity) }
                    ),
                    Pair(
                        { showTips && mAppAdapter.showRecommend && RecommendTip.shouldShow(mActivity) },
                        { runWhenGridReady { GridTipHelper.show(mActivity, mGvUseApp, mAppAdapter) } }
                    ),
                    Pair(
                        { showTips && mAppAdapter.canShowGridTip() && GridTipHelper.shouldShow(mActivity) },
                        { runWhenGridReady { GridTipHelper.show(mActivity, mGvUseApp, mAppAdapter) } }
                    )
                )
            }
        }

        if (!pendingAnimation) {
            mAppAdapter.onResume()
        }
        reportEntryPoint()
        if (fromDesktopIcon) {
            fromDesktopIcon = false
        }
        refreshTopState()

        // The same field listener is handed over on every resume, so native ad results always
        // reach `updateAppList`.
        BannerAdManager.show(mActivity, mNativeBanner)
        NativeAdManager.load(mActivity, appListListener)
        mNativeBanner.resume()
    }

    override fun onStart() {
        super.onStart()
        mAppAdapter.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Pending image loads are dropped while the screen is not visible.
        ImageLoadQueue.getInstance().clear()
        mAppAdapter.onStop()
    }

    /**
     * Views and receivers are set up first, because both branches use them. Config sync, ad
     * preload and the update check run on IO only when the network is available.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        if (firstStart) {
            Log.e(
                "MainFragment",
                "firstStart"
            )
            showMain()
        } else {
            showLaunchAd()
        }
        if (NetworkHelper.isAvailable()) {
            CoroutineLauncher.launchIo {
                ConfigSyncer.sync(mActivity)
                AdPreloader.preload(mContext, 11)
                UpdateChecker.check(mContext)
            }
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
    }

    companion object {
        /**
         * Shared by all instances of the fragment and reset to false on every attach.
         */
        private var firstStart = false
    }

    /**
     * Shrinks the menu button horizontally to zero over 200 ms, swaps its look, then grows it back
     * over 200 ms. The tag toggles between "ib_menuorcontent" (the 24 dp more icon) and
     * "edit_over" (the done text at wrap-content width), and `onClick` dispatches on that tag.
     */
    fun animateMenuButton() {
        val animatorOut: ObjectAnimator = ObjectAnimator.ofFloat(btMenuContent, "scaleX", 1f, 0f)
        animatorOut.setDuration(200)
        animatorOut.start()
        animatorOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val tag: String = btMenuContent.tag.toString()
                if ("ib_menuorcontent".equals(tag, true)) {
                    val lp = btMenuContent.layoutParams
                    lp.height = DensityUtil.dip2px(mContext, 24.0f)
                    // -2 is `WRAP_CONTENT`, so the button widens to fit the done text.
                    lp.width = -2
                    BackgroundCompat.setBackground(btMenuContent, null)
                    btMenuContent.setBackgroundColor(0)
                    btMenuContent.setText(R.string.menu_over)
                    btMenuContent.tag = "edit_over"
                } else if ("edit_over".equals(tag, true)) {
                    val lp = btMenuContent.layoutParams
                    lp.height = DensityUtil.dip2px(
                        mContext,
                        24.0f
                    )
                    lp.width = DensityUtil.dip2px(
                        mContext,
                        24.0f
                    )
                    btMenuContent.text = ""
                    btMenuContent.setBackgroundResource(R.drawable.icn_more)
                    btMenuContent.tag = "ib_menuorcontent"
                }
                btMenuContent.clearAnimation()
                val animatorIn = ObjectAnimator.ofFloat(
                    btMenuContent,
                    "scaleX",
                    0f,
                    1f
                )
                animatorIn.duration = 200
                animatorIn.start()
            }
        })
    }

    /**
     * Handles four package-prefixed actions: app list changes (install or update), button
     * switches, recommend refresh and save-path updates. A null intent or action is ignored.
     */
    inner class AppStateBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, data: Intent?) {
            if (data == null) return
            val action = data.action ?: return
            if (action == "$mPackageName.action.dlist") {
                val type = data.getIntExtra("type", 0)
                if (type == AppRepository.TYPE_INSTALLED) {
                    // A missing or non-matching app extra returns without changes; otherwise it is
                    // converted and handed to `onAppInstalled`.
                    val appInfo = data.getSerializableExtra("app_info") as SerializableAppInfo? ?: return
                    onAppInstalled(appInfo.toAppInfo(mContext))
                } else if (type == AppRepository.TYPE_UPDATED) {
                    val uid = data.getIntExtra("user", 0)
                    val packageName = data.getStringExtra("pkg")
                    val path = data.getStringExtra("apkPath")
                    if (packageName != null && packageName.isNotEmpty()) {
                        if (uid != 0) {
                            if (s_2.K(
                                    mAppAdapter.getUseAppList(),
                                    { it.isAdding() })
                            ) {
                                loadAppList(mAppAdapter.getUseAppList())
                            }
                        } else {
                            mAppAdapter.notifyDataSetChanged()
                        }
                        refreshOtherGridViews(uid)
                        val instance = AppRepository.getInstance()
                        instance.init(mContext)
                        val app = instance.findApp(
                            packageName,
                            uid,
                            false,
                            path
                        )
                        if (app != null) {
                            val ss = arrayOf(
                                app.path,
                                app.appPackageName
                            )
                            val message =
                                obtainMainHandler().obtainMessage(1)
                            message.obj = ss
                            message.arg1 = uid
                            obtainMainHandler().sendMessage(message)
                        }
                        // The add-animation flag is cleared even when `findApp` returned null.
                        MainState.setAddAnimRunning(false)
                    }
                }
            } else if (action == "$mPackageName.action.switch.button") {
                val flag = data.getIntExtra("behavior", 0)
                val uid = data.getIntExtra("uid", 0)
                // Behavior 1 redraws the main list for uid 0, or grid uid − 1 otherwise, and flips
                // the menu button. Behavior 2 re-reads the recommend setting: it shows the header
                // when recommend is on and hides it when it is off and no used apps exist.
                if (flag == 1) {
                    if (uid == 0) {
                        mAppAdapter.notifyDataSetChanged()
                    } else {
                        gridViewContainer.getGridView(uid - 1)?.refreshItems()
                    }
                    this@MainFragment.animateMenuButton()
                } else if (flag == 2) {
                    mAppAdapter.showRecommend = UserPrivilege.isRecommendEnabled(mContext)
                    if (mAppAdapter.showRecommend) {
                        setFirstRelativeVisibility(View.VISIBLE)
                    } else if (mAppAdapter.getUseAppCount() == 0) {
                        setFirstRelativeVisibility(View.GONE)
                    }
                    mAppAdapter.refreshRecommend()
                }
            } else if (action == "$mPackageName.action.refresh.recommend") {
                // Reloads recommend data; when it arrives, the shared recommend list is replaced
                // and the main list redrawn.
                RecommendLoader.load(mContext) {
                    AppListAdapter.setRecommendList(it)
                    mAppAdapter.notifyDataSetChanged()
                }
            } else if (action == "$mPackageName.action.update.app_save_path") {
                SavePathUpdater.update(
                    data,
                    mAppAdapter,
                    gridViewContainer
                )
            }
        }
    }

    /**
     * Handles VIP changes and app list updates. On a VIP update it refreshes the top bar and, when
     * allowed, shows the grid tip 200 ms after the grid is ready. On an app update the uid extra
     * picks the targets: -1 refreshes both the main list and the grids, 0 only the main list, and
     * any positive uid only the grids.
     */
    inner class RefreshBroadCast : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
            if ("$mPackageName.action.update.vip" == action) {
                refreshTopState()
                if (mAppAdapter.canShowGridTip()) {
                    if (GridTipHelper.shouldShow(mActivity)) {
                        runWhenGridReady {
                            refreshAfterDelay()
                        }
                    }
                }
                RecommendTip.refresh(mActivity)
                GridTipHelper.refresh(mActivity)
            } else if ("$mPackageName.action.update.app" == action) {
                val uid = intent.getIntExtra("uid", -1)
                val needUpdateAdapter = uid == -1 || uid == 0
                val needNotifyChanged = uid == -1 || uid > 0
                if (needUpdateAdapter) {
                    loadAppList()
                }
                if (needNotifyChanged) {
                    gridViewContainer.refreshAll(true)
                }
            }
        }

        /**
         * The 200 ms delay runs on the UI thread after the grid has reported ready.
         */
        private fun refreshAfterDelay() {
            val runnable = Runnable { refreshAppDialog() }
            ThreadUtil.runOnUiDelayed(runnable, 200L)
        }

        private fun refreshAppDialog() {
            GridTipHelper.show(
                mActivity,
                mGvUseApp,
                mAppAdapter
            )
        }
    }

    /**
     * Used by the select-add back callback. It reloads the main list only when the `s_2.K` check
     * with `isAdding` returns true, and always refreshes every grid.
     */
    fun reloadApps() {
        val useAppList = mAppAdapter.getUseAppList()
        val exists = s_2.K(
            useAppList
        ) { appInfo -> appInfo.isAdding() }
        if (exists) {
            loadAppList(useAppList)
        }
        gridViewContainer.refreshAll(true)
    }

    /**
     * Reloads every grid whose uid differs from the one given, and refreshes the matching grid at
     * the end. Each `refreshGrid` that returns true bumps `offset`, so later positions read one
     * index lower. Example: with 3 grids, when index 0 returns true, position 1 reads index 0. Any
     * exception is printed and logged, and the remaining grids are skipped.
     */
    fun refreshOtherGridViews(uid: Int) {
        try {
            var refreshIndex = -1
            var offset = 0
            val count = gridViewContainer.gridViewListSize
            var position = 0
            while (position < count) {
                val index = position - offset
                val gridViewUid = Integer.parseInt(
                    gridViewContainer.getGridView(index).tag.toString()
                )
                if (uid != gridViewUid) {
                    val newData = AppDataSource.getInstance(mContext).getMDownloadedAppList(
                        -1,
                        gridViewUid
                    )
                    if (gridViewContainer.refreshGrid(newData, index)) {
                        offset++
                    }
                } else {
                    refreshIndex = index
                }
                position++
            }
            if (refreshIndex != -1) {
                gridViewContainer.refreshGridAt(refreshIndex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                "MainFragment",
                "refresh Other GridView :$e"
            )
        }
    }

    /**
     * Adds the app to the main list with uid 0 unless it is already in the type-1 downloaded list
     * or already present. It then adds it to each grid's stored list under that grid's uid,
     * redrawing the grids that changed. Scrolling is enabled on the last grid, or on grid
     * `nextUid` − 1 when a uid is given. The loop stops at the first null grid.
     */
    fun addInstalledApp(appInfo: AppInfo, nextUid: Int = -1) {
        needsRefresh = true
        val useAppList = mAppAdapter.getUseAppList()
        val packageName = appInfo.appPackageName ?: return
        if (!isAppInDownloadList(packageName) && addAppIfAbsent(useAppList, appInfo, 0)) {
            AppListAdapter.markNewApp(appInfo.appPackageName)
            mAppAdapter.notifyDataSetChanged()
            if (mFirstRelative.visibility == View.GONE) {
                setFirstRelativeVisibility(View.VISIBLE)
            }
        }
        val count = gridViewContainer.gridViewListSize
        for (i in 0 until count) {
            val gridView = gridViewContainer.getGridView(i) ?: break
            val gridViewUid = Integer.parseInt(gridView.tag.toString())
            val apps = AppDataSource.getInstance(mContext).getMDownloadedAppList(-1, gridViewUid)
            if (addAppIfAbsent(apps, appInfo, gridViewUid)) {
                gridViewContainer.refreshGrid(apps, i)
            }
            if (nextUid == -1) {
                if (i == gridViewContainer.gridViewListSize - 1) {
                    gridView.setAllowScroll(true)
                }
            } else if (i == nextUid - 1) {
                gridView.setAllowScroll(true)
            }
        }
    }

    /**
     * Uses the given list, or the adapter's current used-app list when none is passed, and only
     * feeds it to `checkWorldCupBanner`, which moves to the main thread itself.
     */
    fun loadAppList(appList: List<AppInfo>? = null) {
        CoroutineLauncher.launchIo {
            val apps = appList ?: mAppAdapter.getUseAppList()
            checkWorldCupBanner(apps)
        }
    }
}
