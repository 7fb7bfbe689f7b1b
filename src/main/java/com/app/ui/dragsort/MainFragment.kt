/*
 * Runs the main screen: a drag-sortable grid of added apps for uid 0, a container of extra grids
 * that each carry their uid as a tag, a title bar with an overflow menu popup, a native banner and
 * guide overlays. An added app enters through a broadcast or onAppInstalled, which place a copy of
 * its AppInfo in the right lists. sendAddAppMessage then posts message 1 to a lazily created
 * handler, which runs addAppInBackground on AsyncExecutor; that posts message 2 one second later
 * to reload lists and auto-start the app. Shared edit and add flags live in AppEditState and are
 * read by onClick and the five back callbacks. onAttach must run first, because onCreate and
 * onCreateView read the context fields it sets; views and the adapter are bound in onViewCreated
 * before onStart and onResume use them.
 */
package com.app.ui.dragsort

import account.GoogleAccountManager
import app.ads.model.NativeIconAdResult
import adsdk.AdPreloader
import adsdk.AdSwitch
import adsdk.BannerAds
import adsdk.NativeIconAds
import adsdk.SplashAd
import app.bi.EventTracker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.app.ui.dragsort.widget.GridViewLayout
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
import com.galtenor.kxqp.ui.OneTapCloneActivity
import com.galtenor.kxqp.ui.PriSettingActivity
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.ActivityIconUtil
import com.galtenor.kxqp.util.CommonUtil
import device.BaseDeviceInfo
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AppAddRecorder
import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.AppStartupInitializer
import com.galtenor.kxqp.util.AssistantPermissionHelper
import com.galtenor.kxqp.util.AutoStartLauncher
import com.galtenor.kxqp.util.BackCallbacks
import com.galtenor.kxqp.util.ConsentFormUtil
import com.galtenor.kxqp.util.DockAnimator
import com.galtenor.kxqp.util.DownloadedAppsLoader
import com.galtenor.kxqp.util.FunctionSwitchManager
import com.galtenor.kxqp.util.GuideHelper
import com.galtenor.kxqp.util.GuideOverlayHelper
import com.galtenor.kxqp.util.HandGuideHelper
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.PayUiUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.PayDialogUtil
import com.galtenor.kxqp.util.PlusClickFlag
import com.galtenor.kxqp.util.PopupTipManager
import com.galtenor.kxqp.util.RecentAppTracker
import com.galtenor.kxqp.util.StateToastHelper
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.AppUpdateHelper
import app.meldara.VipPrefs
import com.galtenor.kxqp.util.ZendeskGuide
import app.manager.AppInfo
import app.manager.AppInfo2
import app.manager.AppStoreNavigator
import app.manager.FeatureGate
import core.JumpSource
import app.manager.ToastHelper
import app.util.text.launchIo
import app.util.text.launchMain
import app.util.text.registerNotExportedReceiver
import com.galtenor.kxqp.util.DensityUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.applist.AppLauncher
import app.applist.AppEditState
import app.applist.AppListManager
import app.applist.ShortcutHelper
import app.prefs.SpManager
import stat.StatReporter
import app.downloaded.AppListManager as DownloadedAppManager
import com.galtenor.kxqp.util.ResourceUtil
import kotlin.math.abs
import ad.event.AdTypeResolver
import com.galtenor.kxqp.util.RewardUtil
import com.galtenor.kxqp.util.VipStatus
import com.galtenor.kxqp.util.ZenDeskSupport
import datastore.DataStoreManager
import com.tellatia.l6v.dragsort.*

class MainFragment : Fragment(), View.OnClickListener {

    // Time in milliseconds of the last add-button click that isDoubleClick accepted, stored as a
    // Double and compared against the current time.
    private var lastClickTime: Double = 0.0

    /**
     * One-shot flag. Set when an app is put into a list and cleared the next time playNewAppAnimation
     * runs.
     */
    private var needRefresh = false
    // Set by sendAddAppMessage when a grid with a non-zero uid is marked for an add animation, and
    // cleared in onPause; while it is true, onResume skips appAdapter.enableAnim().
    private var needAddAnimation = false
    // True from onCreate until the end of the first onResume, and cleared again in onDestroyView.
    // That first resume reads it for the guide conditions and for the launch-source event before
    // clearing it.
    private var launchedFromIcon = false

    // Set in onAttach from the host activity; the cast there requires the host to be MainActivity.
    private lateinit var hostActivity: FragmentActivity
    // Holds the host activity itself, not the application context, so activities started through
    // it run in the host's task.
    private lateinit var appContext: Context
    // Package name of the host, used as the prefix of every custom broadcast action this fragment
    // registers for and matches.
    private lateinit var packageName: String

    // Holds the extra grids. Several methods read a grid's uid from its tag, while others assume
    // the grid for uid n sits at index n - 1.
    private lateinit var gridViewContainer: GridViewLayout
    private lateinit var appAdapter: ShortcutGridAdapter
    private lateinit var gvUseApp: DragSortRecyclerView
    private lateinit var firstRelative: RelativeLayout
    private lateinit var addButton: Button
    private lateinit var menuButton: Button
    private lateinit var lockButton: ImageButton
    private lateinit var titleBar: View
    private lateinit var scrollView: AnimatedScrollView
    private lateinit var rootView: View
    private lateinit var nativeBanner: NativeBanner
    private lateinit var popupWindow: PopupWindow
    private lateinit var zendeskButton: View

    // Package of the last app passed to onAppInstalled. It is stored even when null, and
    // checkAssistantPermission reads it to choose the permission list.
    private var installPkgName: String? = null

    // The three receivers stay null until initReceivers creates and registers them; the null
    // checks there keep a second call from registering them twice.
    private var appStateReceiver: AppStateBroadCast? = null
    private var systemDialogReceiver: HomeKeyReceiver? = null
    private var refreshReceiver: RefreshBroadCast? = null

    // The handler is built on first use. onDestroy calls getMessageHandler, so a handler that was
    // never used gets created there just to be cleared.
    private val handlerLazy = lazy { createMessageHandler() }

    // Message 1 carries [apkPath, pkgName] in obj and the uid in arg1, and hands the add to
    // AsyncExecutor. Message 2 carries pkgName in obj and the uid in arg1, and runs on the
    // handler's thread once the background add is done. Example: obj ["/x/a.apk", "p.q"] with arg1
    // 2 becomes addAppInBackground("p.q", 2, "/x/a.apk", handler).
    private fun createMessageHandler() = LambdaHandler { msg ->
        when (msg.what) {
            1 -> {
                // The safe cast and the size check silently drop a message whose obj is not a
                // two-element array.
                val paths = msg.obj as? Array<String>
                if (paths != null && paths.size == 2) {
                    val apkPath = paths[0]
                    val pkgName = paths[1]
                    val uid = msg.arg1
                    // Here `this` is the handler receiving the message, since it is passed where a
                    // Handler is required. The background add uses it to post message 2 back.
                    val handler = this
                    AsyncExecutor.execute { addAppInBackground(pkgName, uid, apkPath, handler) }
                }
            }
            2 -> {
                // The flag is cleared before reporting, so one plus-button add sends these two
                // events only once.
                if (PlusClickFlag.isActive()) {
                    PlusClickFlag.setActive(false)
                    StatReporter.getInstance().newEvent()
                        .setName("\u70b9\u51fb\u3010+\u3011\u5e76\u5b8c\u6210\u5e94\u7528\u9009\u62e9\u548c\u6dfb\u52a0")
                        .setId(35000).build().send(appContext)
                    AnalyticsTracker.trackEvent(appContext, "via_plus_add_cloned_app")
                }
                // Runs for every message 2, including those posted after a failed add, since
                // addAppInBackground always posts it.
                AppAddRecorder.record()
                val uid = msg.arg1
                // uid 0 reloads the main list from the store; any other uid redraws every extra
                // grid.
                if (uid == 0) updateUseApps()
                else gridViewContainer.updateAll(true)
                AppEditState.setSelectAdd(false)
                // A missing package name becomes an empty string, which is still passed to
                // RecentAppTracker and addAppAfterCheck.
                val pkgName = msg.obj as? String ?: ""
                RecentAppTracker.add(pkgName)
                addAppAfterCheck(uid, pkgName)
            }
        }
    }

    private fun getMessageHandler(): LambdaHandler = handlerLazy.value

    // Callback given to NativeIconAds.load in onResume. Its list is ignored when the user is
    // ad-free or ads are switched off, so no icon ads reach the adapter in those states.
    private val appListListener: (List<NativeIconAdResult>) -> Unit = { list ->
        if (!VipPrefs.isAdFree(appContext) && !AdSwitch.isAdDisabled(appContext)) {
            appAdapter.setNativeIconList(list)
            appAdapter.notifyDataSetChanged()
        }
    }

    // Shrinks the menu button's scaleX from 1 to 0 over 200 ms. At the hidden point it swaps state
    // by tag: "ib_menuorcontent" becomes a text button showing the done label and tagged
    // "edit_over", and "edit_over" goes back to the 24 dp more-icon. It then grows back over 200
    // ms. onClick routes on this tag, so each call flips what the next tap does. A tag matching
    // neither value is left unchanged, and only the scale animation runs.
    fun animateMenuButton() {
        val animator = ObjectAnimator.ofFloat(menuButton, "scaleX", 1f, 0f)
        animator.duration = 200L
        animator.start()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val tag = menuButton.tag.toString()
                if ("ib_menuorcontent".equals(tag, ignoreCase = true)) {
                    val params = menuButton.layoutParams
                    params.height = DensityUtil.dp(appContext, 24f)
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    menuButton.background = null
                    menuButton.setBackgroundColor(Color.TRANSPARENT)
                    menuButton.setText(R.string.menu_over)
                    menuButton.tag = "edit_over"
                } else if ("edit_over".equals(tag, ignoreCase = true)) {
                    val params = menuButton.layoutParams
                    params.height = DensityUtil.dp(appContext, 24f)
                    params.width = DensityUtil.dp(appContext, 24f)
                    menuButton.text = ""
                    menuButton.setBackgroundResource(R.drawable.icn_more)
                    menuButton.tag = "ib_menuorcontent"
                }
                menuButton.clearAnimation()
                val showAnimator = ObjectAnimator.ofFloat(menuButton, "scaleX", 0f, 1f)
                showAnimator.duration = 200L
                showAnimator.start()
            }
        })
    }

    // Leaves app edit mode on back. It clears the edited index and the pending flag, flips the
    // menu button back, and redraws the main grid and every extra grid without reloading them. It
    // is created disabled and runs only after something enables it.
    private val editAppListener = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            AppEditState.setEditAppIndex(-1)
            AppEditState.setPending(false)
            animateMenuButton()
            appAdapter.notifyDataSetChanged()
            gridViewContainer.updateAll(false)
        }
    }

    private val splashListener = object : OnBackPressedCallback(false) {
        // Consumes the back press while enabled.
        override fun handleOnBackPressed() {}
    }

    // Created disabled. When enabled, a back press only clears the add-animation flag in
    // AppEditState.
    private val addAnimListener = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            AppEditState.setAddAnim(false)
        }
    }

    private val startAnimListener = object : OnBackPressedCallback(false) {
        // Consumes the back press while enabled.
        override fun handleOnBackPressed() {}
    }

    // Back during app selection drops every preview entry through closeWithAnim and leaves select
    // mode. It resets DockAnimator only if a transition is running.
    private val selectAddListener = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            closeWithAnim()
            AppEditState.setSelectAdd(false)
            if (DockAnimator.isTransitioning()) DockAnimator.reset()
        }
    }

    // Handles four actions built on the package prefix: app-list changes (dlist), menu-button and
    // recommend switches, recommend refresh, and save-path updates. Actions outside these four
    // fall through every branch and do nothing.
    inner class AppStateBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let { broadcastIntent ->
                val action = broadcastIntent.action ?: return
                // The "type" extra picks one of three list events; any other value, including the
                // default 0 unless it equals one of them, is ignored.
                if (action == "$packageName.action.dlist") {
                    when (broadcastIntent.getIntExtra("type", 0)) {
                        AppListManager.TYPE_APP_INFO -> {
                            // A missing or null app_info extra ends handling here, before
                            // onAppInstalled could record anything.
                            val appInfo = broadcastIntent.getSerializableExtra("app_info") as AppInfo2? ?: return
                            onAppInstalled(appInfo.toAppRecord(appContext))
                        }
                        AppListManager.TYPE_ONE_TAP -> {
                            val pkgName = broadcastIntent.getStringExtra("pkg")
                            updateUseApps()
                            if (!pkgName.isNullOrEmpty()) {
                                AutoStartLauncher.autoStartApp(appContext, 0, pkgName, "one_tap_first")
                            }
                        }
                        // Example with uid 2: preview entries are removed from the main list,
                        // which is reloaded only if one was removed. Every grid except uid 2 is
                        // then refreshed, an entry is built, and message 1 is posted, so
                        // addAppInBackground runs for uid 2. With uid 0 the main grid is only
                        // redrawn.
                        AppListManager.TYPE_ADD_FINISHED -> {
                            val uid = broadcastIntent.getIntExtra("user", 0)
                            val pkgName = broadcastIntent.getStringExtra("pkg")
                            val apkPath = broadcastIntent.getStringExtra("apkPath")
                            if (pkgName.isNullOrEmpty()) return
                            if (uid != 0) {
                                // removeAll returns true only when it removed something, so the
                                // list is reloaded only when a preview entry was actually dropped.
                                if (appAdapter.appList.removeAll { it.isPreToList }) {
                                    updateUseApps(appAdapter.appList)
                                }
                            } else appAdapter.notifyDataSetChanged()
                            refreshOtherGridViews(uid)
                            val listManager = AppListManager.getInstance()
                            listManager.init(appContext)
                            val appRecord = listManager.buildAppEntry(pkgName, uid, false, apkPath)
                            appRecord?.let {
                                val msg = getMessageHandler().obtainMessage(1).apply {
                                    obj = arrayOf(it.path, it.packageName)
                                    arg1 = uid
                                }
                                getMessageHandler().sendMessage(msg)
                            }
                            AppEditState.setSelectAdd(false)
                        }
                    }
                } else if (action == "$packageName.action.switch.button") {
                    val behavior = broadcastIntent.getIntExtra("behavior", 0)
                    val uid = broadcastIntent.getIntExtra("uid", 0)
                    when (behavior) {
                        1 -> {
                            if (uid == 0) appAdapter.notifyDataSetChanged()
                            else gridViewContainer.getGridViewAt(uid - 1)?.notifyData()
                            animateMenuButton()
                        }
                        2 -> {
                            appAdapter.showRecommend = VipPrefs.showRecommend(appContext)
                            when {
                                appAdapter.showRecommend -> setFirstRelativeVisible(View.VISIBLE)
                                appAdapter.appList.size == 0 -> setFirstRelativeVisible(View.GONE)
                            }
                            appAdapter.notifyDataSetChanged()
                        }
                    }
                } else if (action == "$packageName.action.refresh.recommend") {
                    // The fetch answers through a callback. Its list replaces the recommend list
                    // shared through ShortcutGridAdapter's companion, then the main grid is
                    // redrawn.
                    DownloadedAppsLoader.fetchDownloadedAppInfos(appContext) { list ->
                        ShortcutGridAdapter.setRecommendList(list)
                        appAdapter.notifyDataSetChanged()
                    }
                } else if (action == "$packageName.action.update.app_save_path") {
                    AppSavePathManager.handleSavePathIntent(broadcastIntent, appAdapter, gridViewContainer)
                }
            }
        }
    }

    // Reacts to VIP-state and app-list changes by refreshing icons and lists. update.vip also
    // reschedules the recommend guide. update.app picks which lists to reload from its uid extra.
    inner class RefreshBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
            if ("$packageName.action.update.vip" == action) {
                refreshViews()
                if (ShortcutGridAdapter.recommendList.isNotEmpty() && GuideHelper.isGuideEnabled(hostActivity)) {
                    // The guide is shown once the grid is ready and a further 200 ms have passed,
                    // so it always comes after the hideGuideIfShown call two lines below, which
                    // runs at once.
                    runWhenGridReady {
                        AsyncExecutor.postMainDelayed({
                            GuideHelper.showGuide(hostActivity, gvUseApp, appAdapter)
                        }, 200L)
                    }
                }
                HandGuideHelper.getInstance().reset()
                GuideHelper.hideGuideIfShown(hostActivity)
            } else if ("$packageName.action.update.app" == action) {
                // A uid of -1 (also the default when the extra is missing) reloads both the main
                // list and the extra grids. 0 reloads only the main list, and 3 only redraws the
                // extra grids.
                val uid = intent.getIntExtra("uid", -1)
                val refreshMain = uid == -1 || uid == 0
                val refreshGrids = uid == -1 || uid > 0
                if (refreshMain) updateUseApps()
                if (refreshGrids) gridViewContainer.updateAll(true)
            }
        }
    }

    // With no list given, loads the main list from the store on the IO dispatcher. A given list is
    // used as it is. The adapter update, redraw and add guide then run on the main thread, since
    // they touch views.
    fun updateUseApps(appList: List<AppInfo>? = null) {
        launchIo {
            val apps = appList ?: DownloadedAppManager.getInstance(appContext).getMDownloadedAppList(-1, 0)
            launchMain {
                appAdapter.onAppsLoaded(apps)
                appAdapter.notifyDataSetChanged()
                showAddGuide()
            }
        }
    }

    // Acts only once per needRefresh. Non-VIP users get the newest main-grid app scrolled into
    // view and the pending animation cleared. For VIP users, the first time ever (the pref is
    // unset) with a non-empty main list, the hand guide is shown from the last main item to the
    // last item of the first extra grid. Afterwards, select mode is set if the last item of the
    // main list or of any extra grid is a preview entry.
    fun playNewAppAnimation() {
        if (needRefresh) {
            needRefresh = false
            if (!VipPrefs.isVip(appContext)) {
                scrollToNewestApp()
                appAdapter.clearPendingAnim()
            } else {
                val prefs = appContext.getSharedPreferences("first_animation", Context.MODE_PRIVATE)
                val appList = appAdapter.appList
                val notFirstTime = prefs.getBoolean("not_first_animation", false)

                if (!notFirstTime && appList.isNotEmpty()) {
                    val firstGrid = gridViewContainer.getGridViewAt(0)
                    firstGrid?.let {
                        // getPositionOffset(0) is the number of items before the apps. Example: 2
                        // header items and 3 apps give position 5, so child 4 is the last app.
                        val position = appAdapter.getPositionOffset(0) + appList.size
                        val lastApp = appList[appList.size - 1]
                        // The guide starts from the last main item only when it is a preview
                        // entry; otherwise it is passed null.
                        val targetView = if (lastApp.isPreToList) gvUseApp.getChildAt(position - 1) else null
                        val destView = it.getChildAt(it.list.size - 1)
                        // Nothing is shown and select mode stays off when the first extra grid has
                        // no child at its last list index.
                        destView?.let { targetDest ->
                            AppEditState.setSelectAdd(true)
                            HandGuideHelper.getInstance().show(appContext, targetView, targetDest, scrollView)
                        }
                    }
                } else if (notFirstTime) {
                    if (appList.isNotEmpty() && appList[appList.size - 1].isPreToList) {
                        AppEditState.setSelectAdd(true)
                    } else {
                        // Every extra grid is checked even after a match; setting select mode
                        // twice has the same effect as once.
                        for (i in 0 until gridViewContainer.getGridViewListSize()) {
                            val gridApps = gridViewContainer.getGridViewAt(i).list
                            if (gridApps != null && gridApps.isNotEmpty() && gridApps[gridApps.size - 1].isPreToList) {
                                AppEditState.setSelectAdd(true)
                            }
                        }
                    }
                }
            }
        }
    }

    // Scrolls so that the last main-grid app is on screen. Both checks use the top position
    // measured before any scroll. Example: with a screen 2000 px tall, a view at y 1900 and 200 px
    // high ends at 2100 ≥ 2000, so the view scrolls down 100 px. With a 150 px title bar, a 60 px
    // status bar and a view at y 50, it scrolls by 50 - 210 = -160.
    private fun scrollToNewestApp() {
        val headerCount = appAdapter.getPositionOffset(0)
        val useAppSize = appAdapter.appList.size
        if (useAppSize == 0) return
        val lastIdx = headerCount + useAppSize - 1
        // When the last index is not among the grid's current children, the method returns without
        // scrolling.
        if (lastIdx < gvUseApp.childCount) {
            val lastView = gvUseApp.getChildAt(lastIdx) ?: return
            val displayMetrics = DisplayMetrics()
            hostActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenHeight = displayMetrics.heightPixels
            val location = IntArray(2)
            lastView.getLocationOnScreen(location)
            val topY = location[1]
            if (lastView.height + topY >= screenHeight) {
                val deltaY = topY - screenHeight + lastView.height
                scrollView.scrollBy(0, deltaY)
            }
            val titleBarHeight = titleBar.height
            if (topY < titleBarHeight) {
                val deltaY = topY - (titleBarHeight + BaseDeviceInfo.getStatusBarHeight(appContext))
                scrollView.scrollBy(0, deltaY)
            }
        }
    }

    // Removes the preview entries from the main list and reloads it only if one was removed. It
    // then always refreshes every extra grid from the store.
    fun closeWithAnim() {
        val appList = appAdapter.appList
        if (appList.removeAll { it.isPreToList }) updateUseApps(appList)
        gridViewContainer.updateAll(true)
    }

    // Runs before onCreate and onCreateView, which read these fields. The MainActivity cast throws
    // if the fragment is hosted elsewhere. The first-time timestamp is overwritten on every
    // attach.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = activity as Activity
        hostActivity = activity as MainActivity
        packageName = context.packageName
        firstStart = false
        SpManager.putSpLong(appContext, "free_vip_sp", "user_first_time", System.currentTimeMillis())
    }

    // Routes clicks by the view's String tag, after closing any open menu popup. Clicks are
    // ignored while an edit is pending. A showing mask takes the click and is only hidden. A tag
    // that matches no branch, or one that is not a String, does nothing.
    override fun onClick(v: View) {
        dismissMenuPopup()
        if (AppEditState.isPending()) return
        if (DataStore.mainMaskShowing.get()) {
            DataStore.mainMaskShowing.set(false)
            return
        }
        when (v.tag as? String) {
            "no_ad" -> NewPayActivity.start(appContext, 4)
            "lock" -> {
                startActivity(Intent(appContext, LockAppActivity::class.java).apply {
                    putExtra("targetActivity", LockAppActivity2::class.java.name)
                })
                EventTracker.track("da_click_main_page_lock")
            }
            "pay" -> {
                PayDialogUtil.showPayDialog(hostActivity, 8)
                AnalyticsTracker.trackEvent(appContext, "click_vip_crown")
                // Making a running crown animation one-shot lets it stop after its current cycle
                // instead of looping.
                val drawable = lockButton.drawable
                if (drawable is AnimationDrawable && drawable.isRunning) {
                    drawable.isOneShot = true
                }
                EventTracker.track("da_click_main_page_crown")
            }
            "user_center" -> {
                // Logged-in users go straight to the pay screen; others get the login screen with
                // the pay screen class passed on to it.
                if (GoogleAccountManager.isLoggedIn(appContext)) {
                    NewPayActivity.start(appContext, 11)
                } else {
                    startActivity(GoogleLoginActivity.newIntent(appContext, NewPayActivity::class.java))
                }
                EventTracker.track("da_click_main_page_login")
            }
            "advanced" -> {
                val intent = NewPayActivity.newIntent(appContext, 5)
                intent.putExtra("enterTab", 2)
                appContext.startActivity(intent)
                EventTracker.track("da_click_get_vip")
            }
            "task_manager" -> {
                appContext.startActivity(Intent(appContext, TaskManagerActivity::class.java))
                EventTracker.track("da_click_memory")
            }
            "notification" -> {
                appContext.startActivity(Intent(appContext, NotificationCenterActivity::class.java).apply {
                    setPackage(packageName)
                })
                EventTracker.track("da_click_notification")
            }
            "setting" -> {
                appContext.startActivity(Intent(appContext, MoreSettingsActivity::class.java))
                EventTracker.track("da_click_menu_setting")
            }
            "helpcontent" -> startActivity(Intent(appContext, HelpContentActivity::class.java))
            "feedback" -> {
                startActivity(Intent(appContext, FeedbackActivity::class.java))
                EventTracker.track("da_click_menu_feedback")
            }
            "ic_grade" -> AppStoreNavigator.requestInAppReview(hostActivity)
            "about" -> appContext.startActivity(Intent(appContext, AboutActivity::class.java))
            "ib_menuorcontent" -> showMenuPopup()
            "edit_over" -> {
                // Leaves edit mode from the menu button, the same as editAppListener but without
                // clearing the pending flag.
                AppEditState.setEditAppIndex(-1)
                animateMenuButton()
                appAdapter.notifyDataSetChanged()
                gridViewContainer.updateAll(false)
            }
            "private" -> startActivity(Intent(appContext, PriSettingActivity::class.java))
            "like" -> {
                startActivity(Intent(appContext, LikeUsActivity::class.java))
                EventTracker.track("da_click_menu_like_us")
            }
            "login" -> {
                startActivity(Intent(appContext, GoogleLoginActivity::class.java))
                EventTracker.track("da_click_menu_login")
            }
        }
    }

    // Registers the five back callbacks under fixed keys on the host set in onAttach; onDestroy
    // unregisters the same five objects.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchedFromIcon = true
        BackCallbacks.register(hostActivity, "select_add", selectAddListener)
        BackCallbacks.register(hostActivity, "add_anim", addAnimListener)
        BackCallbacks.register(hostActivity, "edit_app", editAppListener)
        BackCallbacks.register(hostActivity, "splash", splashListener)
        BackCallbacks.register(hostActivity, "start_anim", startAnimListener)
        AppStartupInitializer.initOnStart(hostActivity)
    }

    // Stores the inflated root, which every init method and rootView.post in onResume read.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = ResourceUtil.inflateLayout(appContext, R.layout.ly_mainfragment).also { rootView = it }

    // Unregisters receivers first so no broadcast reaches the adapter after it is unregistered.
    // Clearing the handler drops any pending add message, including a delayed message 2. Ad
    // objects and the pay dialog are released last.
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
        appAdapter.unregister()
        getMessageHandler().removeCallbacksAndMessages(null)
        BackCallbacks.unregister(
            selectAddListener, addAnimListener, editAppListener, splashListener, startAnimListener
        )
        BannerAds.release(appContext)
        NativeIconAds.release(appContext)
        nativeBanner.onDestroy()
        PayDialogUtil.dismiss()
    }

    // Resets the edit index and the guide step, and clears launchedFromIcon, so a new view starts
    // outside edit mode.
    override fun onDestroyView() {
        super.onDestroyView()
        AppEditState.setEditAppIndex(-1)
        launchedFromIcon = false
        MainPageState.guideStep = 0
    }

    override fun onDetach() = super.onDetach()

    // Clearing needAddAnimation here lets the next onResume call enableAnim again.
    override fun onPause() {
        super.onPause()
        dismissMenuPopup()
        needAddAnimation = false
        appAdapter.resetItemAlpha()
        nativeBanner.onPause()
    }

    // Evaluates a chain of actions on the IO dispatcher and runs the first whose condition is
    // true. In the first three entries the condition call itself does the work (push intent,
    // add-icon dialog, update prompt) and stops the chain by returning true. The next three show
    // the support guide or the recommend guide, and only on the first resume after onCreate.
    override fun onResume() {
        super.onResume()
        AsyncExecutor.execute { checkAssistantPermission() }
        if (!shouldSkipResumeTasks()) {
            // Captured now because the lambdas run later on IO, after launchedFromIcon is cleared
            // below.
            val isFirstResume = launchedFromIcon
            launchIo {
                runFirstMatchedAction(
                    Pair({ PushIntentHandler.handleIntent(appContext, hostActivity.intent) }, null),
                    Pair({ handleAddIconLaunch() }, null),
                    Pair({ AppUpdateHelper.getInstance().checkAndShow(hostActivity) }, null),
                    Pair(
                        {
                            // The isInitialized check is needed because the support button is
                            // bound only when its switch is on.
                            isFirstResume && this@MainFragment::zendeskButton.isInitialized &&
                                zendeskButton.visibility == View.VISIBLE
                        },
                        { ZendeskGuide.show(hostActivity) }
                    ),
                    Pair(
                        { isFirstResume && appAdapter.showRecommend && GuideHelper.isGuideEnabled(hostActivity) },
                        { runWhenGridReady { GuideHelper.showGuide(hostActivity, gvUseApp, appAdapter) } }
                    ),
                    Pair(
                        { isFirstResume && ShortcutGridAdapter.recommendList.isNotEmpty() && GuideHelper.isGuideEnabled(hostActivity) },
                        { runWhenGridReady { GuideHelper.showGuide(hostActivity, gvUseApp, appAdapter) } }
                    )
                )
            }
        }
        if (!needAddAnimation) appAdapter.enableAnim()
        // Runs while launchedFromIcon still holds its value from onCreate, so the first resume
        // reports type 1 and later ones type 2.
        reportLaunchSource()
        if (launchedFromIcon) {
            launchedFromIcon = false
        }
        refreshViews()
        BannerAds.attach(hostActivity, nativeBanner)
        NativeIconAds.load(hostActivity, appListListener)
        nativeBanner.onResume()
        // Posting delays the add guide until after the next layout pass.
        rootView.post { showAddGuide() }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onDetach in onStop, so the adapter is attached only while the fragment is
        // started.
        appAdapter.onAttach()
    }

    override fun onStop() {
        super.onStop()
        PopupTipManager.getInstance().dismiss()
        appAdapter.onDetach()
    }

    // Order matters: initViews binds the banner, buttons and scroller that later steps and
    // onResume use, and initGridView creates appAdapter before onStart calls it. The subscription
    // observer runs in the view lifecycle scope. Network work is started only when a connection is
    // available.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initReceivers()
        initGridView()
        initLifecycleObserver()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { initObserver() }
        if (firstStart) {
            Log.e("MainFragment", "firstStart")
            onSplashFinished()
        } else showSplashAd()
        if (NetworkHelper.isNetworkAvailable()) {
            launchIo {
                ConsentFormUtil.check(hostActivity)
                AdPreloader.preload(appContext, 11)
                FunctionSwitchManager.refreshIfStale(appContext)
            }
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
    }

    // The support button is bound only if its switch is on, which is checked on IO and applied on
    // main. Until then zendeskButton stays uninitialized.
    private fun initViews() {
        gridViewContainer = rootView.findViewById(R.id.layout_container)
        initAddButton()
        val closeListener = View.OnClickListener { onExitClick() }
        rootView.findViewById<RelativeLayout>(R.id.full_layout).setOnClickListener(closeListener)
        rootView.findViewById<View>(R.id.shadow_view).setOnClickListener(closeListener)
        scrollView = rootView.findViewById(R.id.main_scroller)
        initTopViews()
        initNativeBanner()
        launchIo {
            if (FunctionSwitchManager.isSwitchOn(appContext, ZendeskSwitch::class.java)) {
                launchMain {
                    initView()
                }
            }
        }
    }

    // Clearing the mask flag also hides the shadow view through the flow collected in
    // initLifecycleObserver.
    private fun onExitClick() {
        DataStore.mainMaskShowing.set(false)
    }

    private fun initAddButton() {
        addButton = rootView.findViewById(R.id.add_but)
        addButton.visibility = View.VISIBLE
        addButton.setOnClickListener { onAddButtonClick() }
    }

    // Opens the add screen with a slide animation. A second tap within one second, or a state
    // toast that blocks, stops it. The first tap is recorded in preferences, and the write happens
    // only once.
    private fun onAddButtonClick() {
        if (isDoubleClick()) return
        if (StateToastHelper.showStateToast(appContext)) return
        DataStore.mainMaskShowing.set(false)
        GuideOverlayHelper.resetGuides(appContext)
        val activityOptions = ActivityOptions.makeCustomAnimation(
            appContext, R.anim.slide_left_in, R.anim.slide_left_out
        )
        appContext.startActivity(Intent(appContext, AddGameActivity::class.java), activityOptions.toBundle())
        if (!SpManager.getSpBoolean(appContext, "sundry_config", "has_tap_add_btn", false)) {
            SpManager.putSpBoolean(appContext, "sundry_config", "has_tap_add_btn", true)
        }
        AnalyticsTracker.trackEvent(appContext, "click_plus")
        EventTracker.track("da_click_main_page_add_btn")
    }

    // The pay button is optional in the layout, hence the safe call. Its tag is set to
    // "user_center" so onClick sends it to the login or pay screen.
    private fun initTopViews() {
        // The title is made clickable without an action.
        rootView.findViewById<TextView>(R.id.tv_main_title).setOnClickListener { }
        menuButton = rootView.findViewById<Button>(R.id.ib_menuorcontent).apply {
            setBackgroundResource(R.drawable.icn_more)
            setOnClickListener(this@MainFragment)
        }

        lockButton = rootView.findViewById<ImageButton>(R.id.ib_lock).apply {
            setOnClickListener(this@MainFragment)
        }

        rootView.findViewById<ImageButton>(R.id.ib_pay)?.apply {
            setOnClickListener(this@MainFragment)
            setImageResource(R.drawable.main_vip)
            tag = "user_center"
        }

        titleBar = rootView.findViewById(R.id.menu_top)
    }

    // The VIP discount is added to the banner only for users in the Fr1 test group.
    private fun initNativeBanner() {
        nativeBanner = rootView.findViewById(R.id.nativeBanner)
        PayUiUtil.addPayInfo(appContext, nativeBanner)
        PayUiUtil.bindRemoveAdView(hostActivity, nativeBanner)
        if (AbTestHelper.isFr1()) PayUiUtil.addBannerVipDiscount(hostActivity, nativeBanner)
    }

    // Registers the three non-exported receivers from an IO coroutine. The system-dialog actions
    // go to HomeKeyReceiver. The null checks keep repeat calls from registering twice.
    private fun initReceivers() {
        launchIo {
            if (appStateReceiver == null) {
                appStateReceiver = AppStateBroadCast()
                appContext.registerNotExportedReceiver(appStateReceiver, IntentFilter().apply {
                    addAction("$packageName.action.dlist")
                    addAction("$packageName.action.refresh.recommend")
                    addAction("$packageName.action.switch.button")
                    addAction("$packageName.action.update.app_save_path")
                })
            }
            if (systemDialogReceiver == null) {
                systemDialogReceiver = HomeKeyReceiver()
                appContext.registerNotExportedReceiver(systemDialogReceiver, IntentFilter().apply {
                    addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
                    addAction("com.android.systemui.recents.action.SHOW_GESTURE_VIEW")
                })
            }
            if (refreshReceiver == null) {
                refreshReceiver = RefreshBroadCast()
                appContext.registerNotExportedReceiver(refreshReceiver, IntentFilter().apply {
                    addAction("$packageName.action.update.vip")
                    addAction("$packageName.action.update.app")
                })
            }
        }
    }

    // Collection restarts each time the fragment reaches STARTED and stops below it, so the shadow
    // view follows the mask flag only while the fragment is visible.
    private fun initLifecycleObserver() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            this@MainFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                DataStore.mainMaskShowing.asFlow().collect { showing ->
                    rootView.findViewById<View>(R.id.shadow_view).visibility =
                        if (showing) View.VISIBLE else View.GONE
                }
            }
        }
    }

    // The layout listener runs on every layout of the main grid. With the tutorial shown it checks
    // the guides directly; otherwise it goes through showAddGuide, which waits for the grid to be
    // ready. The adapter is assigned after the listener is added, and showAddGuide's isInitialized
    // checks cover layouts that come before that.
    private fun initGridView() {
        firstRelative = rootView.findViewById(R.id.first_relative)
        gvUseApp = rootView.findViewById<DragSortRecyclerView>(R.id.gv_useapp).apply {
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (GuideOverlayHelper.isTutorialShown()) {
                    GuideOverlayHelper.checkAndShowGuides(hostActivity, gvUseApp, appAdapter, addButton)
                }
                if (!GuideOverlayHelper.isTutorialShown()) {
                    showAddGuide()
                }
            }
        }
        gvUseApp.setSplitLineColor(ContextCompat.getColor(appContext, R.color.priv_main_color_bg))
        appAdapter = ShortcutGridAdapter(appContext)
        appAdapter.showRecommend = VipPrefs.showRecommend(appContext)
        gvUseApp.setAdapter(appAdapter)
        updateUseApps()
    }

    // Runs the action at once if the grid's listener manager reports ready; otherwise queues it
    // there.
    private fun runWhenGridReady(action: () -> Unit) {
        val manager = gvUseApp.listenerManager
        if (manager.isReady()) action() else manager.add(action)
    }

    // Called from layout, broadcasts and posted callbacks that can come before the grid, adapter
    // or add button is bound, so it does nothing until all three are set.
    private fun showAddGuide() {
        if (::gvUseApp.isInitialized && ::appAdapter.isInitialized && ::addButton.isInitialized) {
            runWhenGridReady { GuideOverlayHelper.checkAndShowGuides(hostActivity, gvUseApp, appAdapter, addButton) }
        }
    }

    // popupWindow is set only by showMenuPopup, so this does nothing before the first menu opens.
    private fun dismissMenuPopup() {
        if (::popupWindow.isInitialized) {
            popupWindow.dismiss()
        }
    }

    // Builds a new popup on every call and places it just below the title bar, 8 dp in from the
    // right, or from the left in RTL layouts. Example: a title bar at screen y 60 and 150 px tall
    // gives a y offset of 210. The advanced and login rows are hidden for advanced VIP or
    // logged-in users.
    private fun showMenuPopup() {
        val popupView = ResourceUtil.inflateLayout(appContext, R.layout.lyl_setting).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).apply {
            animationStyle = R.style.popwin_anim_style
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isFocusable = true
            isOutsideTouchable = false
        }
        val location = IntArray(2)
        titleBar.getLocationOnScreen(location)
        val yOffset = location[1] + (titleBar.bottom - titleBar.top)
        popupWindow.showAtLocation(
            hostActivity.window.decorView,
            (if (CommonUtil.isRtlLayout()) Gravity.LEFT else Gravity.RIGHT) or Gravity.TOP,
            DensityUtil.dp(appContext, 8f), yOffset
        )
        setMenuItem(popupView, R.id.leftmenu_advanced, "advanced", !VipPrefs.isAdvancedVip(appContext))
        setMenuItem(popupView, R.id.tv_login, "login", !GoogleAccountManager.isLoggedIn(appContext))
        setMenuItem(popupView, R.id.leftmenu_feedback, "feedback")
        setMenuItem(popupView, R.id.leftmenu_encourage, "ic_grade")
        setMenuItem(popupView, R.id.leftmenu_task_manager, "task_manager")
        setMenuItem(popupView, R.id.leftmenu_notification, "notification")
        setMenuItem(popupView, R.id.leftmenu_setting, "setting")
        setMenuItem(popupView, R.id.tv_pri_space, "private")
        setMenuItem(popupView, R.id.tv_like_us, "like")
        EventTracker.track("da_click_main_page_menu")
    }

    // The tag and click listener go on the TextView's parent, so the whole row is clickable. An id
    // missing from the layout is skipped. With show false the row is hidden, and only the task
    // manager row is also forced visible when shown.
    private fun setMenuItem(popupView: View, id: Int, tag: String, show: Boolean = true) {
        popupView.findViewById<TextView>(id)?.run {
            (parent as ViewGroup).apply {
                if (show) {
                    if ("task_manager" == tag) this.visibility = View.VISIBLE
                    this.tag = tag
                    setOnClickListener(this@MainFragment)
                } else this.visibility = View.GONE
            }
        }
    }

    private fun refreshViews() {
        updateLockIcon()
        updateActivityIcons()
    }

    // Reads reward, ad-free and activity data on IO, then applies it on main. No activity icons
    // are loaded when the user is ad-free or ads are off. The change flag compares lists by
    // equality with the adapter's current list.
    private fun updateActivityIcons() {
        launchIo {
            val showIcon = RewardUtil.checkNeedToShowReward(appContext, 1)
            val hideIcons = VipPrefs.isAdFree(appContext) || AdSwitch.isAdDisabled(appContext)
            val activities: List<ActivityInfoM> =
                if (hideIcons) ArrayList() else ActivityIconUtil.getActivityInfoList(appContext)
            val iconsChanged = appAdapter.activityList != activities
            launchMain {
                updateActivityIcon(showIcon, iconsChanged, activities, hideIcons)
            }
        }
    }

    // With lock enabled, shows the 24 dp lock icon tagged "lock". Otherwise it tags the button
    // "pay" and hides it when FeatureGate blocks it, or else starts the 30 dp animated crown. The
    // tag check skips the setup when the button already shows that state. It then syncs the
    // banner's ad-free flag and closes the pay dialog for paid users.
    private fun updateLockIcon() {
        lockButton.apply {
            if (VipPrefs.isLockEnabled(appContext)) {
                if (tag !== "lock") {
                    setImageResource(R.drawable.lock_main)
                    tag = "lock"
                    layoutParams.width = DensityUtil.dp(appContext, 24f)
                    visibility = View.VISIBLE
                }
            } else if (tag !== "pay") {
                tag = "pay"
                if (FeatureGate.isBlocked(appContext)) visibility = View.GONE
                else {
                    setImageResource(R.drawable.anim_crown_gift)
                    val drawable = drawable
                    if (drawable is AnimationDrawable && !drawable.isRunning) drawable.start()
                    layoutParams.width = DensityUtil.dp(appContext, 30f)
                }
            }
        }
        nativeBanner.setAdFree(VipPrefs.isAdFree(appContext))
        if (VipPrefs.isPaid(appContext)) PayDialogUtil.dismiss()
    }

    // A click within 1000 ms of the last accepted one is rejected, and a rejected click does not
    // move the timestamp. Example: clicks at 10000, 10600 and 11100 ms give accept, reject,
    // accept, since 11100 is compared with 10000.
    private fun isDoubleClick(): Boolean {
        val now = System.currentTimeMillis().toDouble()
        if (abs(now - lastClickTime) < 1000.0) {
            return true
        }
        lastClickTime = now
        return false
    }

    // Always false, so onResume always runs the action chain.
    private fun shouldSkipResumeTasks(): Boolean = false

    // Acts only when the jump source is -1. A pending add-icon request saved with from "addIcon"
    // and isHome true shows the shortcut dialog on main, and its three keys are removed so it
    // fires once. Returning true stops the resume chain.
    private fun handleAddIconLaunch(): Boolean {
        if (JumpSource.getJumpSource() == -1) {
            val prefs = appContext.getSharedPreferences("permissionSp", Context.MODE_PRIVATE)
            val isHome = prefs.getBoolean("isHome", false)
            val from = prefs.getString("from", "")
            val jsonInfo = prefs.getString("infoJson", "")
            if (TextUtils.equals(from, "addIcon") && isHome) {
                AsyncExecutor.runOnMain { ShortcutPermissionHelper.showShortcutDialog(appContext, 2, jsonInfo) }
                prefs.edit().remove("from").remove("isHome").remove("infoJson").apply()
                return true
            }
        }
        return false
    }

    // Reached whether the splash ad closes, fails or is skipped, so the one-tap offer and the add
    // guide always follow.
    private fun onSplashFinished() {
        EventTracker.track("da_main_page_ad_finish")
        OneTapCloneActivity.showIfEligible(appContext)
        showAddGuide()
    }

    // getAndSet(false) reads and clears the shared flag in one step, so the splash ad is shown at
    // most once until the flag is set again.
    private fun showSplashAd() {
        if (MainActivity.needShowSplash.getAndSet(false)) {
            SplashAd.show(
                hostActivity,
                onClose = { onSplashFinished() },
                onFailed = { onSplashFinished() }
            )
        } else {
            onSplashFinished()
        }
    }

    // Sends event 1000 with type 1 when the fragment was just created and type 2 otherwise.
    private fun reportLaunchSource() {
        if (launchedFromIcon) {
            StatReporter.getInstance().newEvent()
                .setName("\u542f\u52a8\u53cc\u5f00(\u4ece\u684c\u9762\u56fe\u6807\u8fdb\u5165)")
                .setId(1000).setType(1).build().send(appContext)
        } else {
            StatReporter.getInstance().newEvent()
                .setName("\u8fdb\u5165\u4e3b\u754c\u9762(\u5176\u4ed6\u9014\u5f84)")
                .setId(1000).setType(2).build().send(appContext)
        }
    }

    // Runs on AsyncExecutor, off the main thread. It starts the pre-start request only when the
    // assistant is installed and getNoPermissionList returns null for the chosen list. The list is
    // the default one, unless the last installed package equals the literal package name, which
    // gets its own list.
    private fun checkAssistantPermission() {
        if (AssistantPermissionHelper.isAssistantInstalled(appContext)) {
            var permissions = AssistantPermissionHelper.getDefaultPermissions(appContext)
            if ("com.android.chrome" == installPkgName) {
                permissions = AssistantPermissionHelper.getPermissionList(appContext, "com.android.chrome")
            }
            if (AssistantPermissionHelper.getNoPermissionList(appContext, permissions, null) == null) {
                AssistantPermissionHelper.startPreStartRequest(appContext)
            }
        }
    }

    // Conditions are evaluated in order on the calling thread, and evaluation stops at the first
    // that returns true. Its action, if not null, runs on main. Example: with conditions false,
    // true, true, only the second pair's action runs, and the third condition is never called.
    private fun runFirstMatchedAction(vararg pairs: Pair<() -> Boolean, (() -> Unit)?>) {
        pairs.firstOrNull { (condition, _) -> condition() }?.let { (_, action) ->
            action?.let { launchMain { it() } }
        }
    }

    // Checks the list the store returns for argument 1 for a matching package name.
    private fun isAppInstalled(pkgName: String) = DownloadedAppManager.getInstance(appContext)
        .getMDownloadedAppList(1)
        .any { it.packageName == pkgName }

    // Places a newly installed app. Example for VIP with 2 extra grids: totalApps is 3, and if
    // both grids and the main list already hold the app, contained is 3, so a new grid is added
    // and the app goes into it under the next uid. Otherwise a grid is added and the app goes in
    // as a preview entry. Non-VIP apps already in the store go to the next free uid for their
    // package. Apps not yet present go to the main grid.
    private fun onAppInstalled(app: AppInfo) {
        val pkgName = app.packageName
        installPkgName = pkgName
        if (pkgName == null) return
        var isAppInstalled = DownloadedAppManager.getInstance(appContext)
            .getMDownloadedAppList(-1).any { it.packageName == app.packageName }

        // The list for argument 1 is also checked only when multi-space is enabled.
        if (!isAppInstalled && VipPrefs.isMultiSpaceEnabled(appContext)) {
            isAppInstalled = DownloadedAppManager.getInstance(appContext)
                .getMDownloadedAppList(1).any { it.packageName == app.packageName }
        }
        val totalApps = gridViewContainer.getGridViewListSize() + 1

        if (VipPrefs.isVip(appContext)) {
            val containedApps = gridViewContainer.countMatching(app) + if (isAppInstalled) 1 else 0
            if (totalApps - containedApps == 0) {
                val nextUid = gridViewContainer.getNextUid()
                gridViewContainer.addGridViews(1)
                addAppToGrid(app, nextUid)
                sendAddAppMessage(app, nextUid, app.path)
            } else {
                gridViewContainer.addGridViews(1)
                app.setPreToList(true)
                addAppToGrid(app)
            }
        } else if (isAppInstalled) {
            val freeUid = gridViewContainer.nextIndexFor(app.packageName)
            val allApps = DownloadedAppManager.getInstance(appContext).getMDownloadedAppList(-1, freeUid)
            // Example: with 2 extra grids (totalApps 3), freeUid 3 gives 4 > 3, so a grid is added
            // first. A grid is also added when the store has no apps for that uid.
            if (freeUid + 1 > totalApps || allApps.isEmpty()) {
                gridViewContainer.addGridViews(1)
            }
            // The copy is stored under freeUid, and the grid at index freeUid - 1 is refreshed
            // only if the app was newly appended.
            if (appendIfAbsent(allApps, app, freeUid)) gridViewContainer.refreshData(allApps, freeUid - 1)
            val targetGv = gridViewContainer.getGridViewAt(freeUid - 1)
            targetGv?.allowScroll = true
            sendAddAppMessage(app, freeUid, app.path)
        } else refreshAppFromInstall(app)
    }

    // Reloads every extra grid except the one for uid from the store. A true result from
    // refreshData is counted as a removed grid, so later indexes shift left by that count. Example
    // with grids 1, 2 and 3 and uid 3: if grid 1's refresh returns true, the next pass reads index
    // 0, which now holds grid 2. Exceptions are logged and swallowed.
    fun refreshOtherGridViews(uid: Int) {
        try {
            var removedCount = 0
            var targetIndex = -1
            val gridCount = gridViewContainer.getGridViewListSize()
            for (i in 0 until gridCount) {
                val position = i - removedCount
                val gridUid = gridViewContainer.getGridViewAt(position).tag.toString().toInt()
                if (uid != gridUid) {
                    val list = DownloadedAppManager.getInstance(appContext).getMDownloadedAppList(-1, gridUid)
                    if (gridViewContainer.refreshData(list, position)) removedCount++
                } else {
                    targetIndex = position
                }
            }
            // Only when a grid for uid was found is the container told to scroll to the add
            // position.
            if (targetIndex != -1) {
                gridViewContainer.setNeedScrollToAddPosition(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("MainFragment", "refresh Other GridView :$e")
        }
    }

    // Builds an entry and posts message 1 with [path, package] and the uid. For a non-zero uid it
    // first marks the matching grid and the shared flags for the add animation. When buildAppEntry
    // returns null, nothing is posted and no flags are set.
    private fun sendAddAppMessage(app: AppInfo, uid: Int, apkPath: String) {
        val listManager = AppListManager.getInstance()
        listManager.init(appContext)
        val appRecord = listManager.buildAppEntry(app.packageName, uid, false, apkPath)

        appRecord?.let {
            if (uid != 0) {
                for (i in 0 until gridViewContainer.getGridViewListSize()) {
                    val grid = gridViewContainer.getGridViewAt(i)
                    if (grid.tag.toString().toInt() == uid) {
                        grid.setNeedAddAnimation(true)
                        AppEditState.setAddAnim(true)
                        needAddAnimation = true
                    }
                }
            }
            val msg = getMessageHandler().obtainMessage(1).apply {
                obj = arrayOf(it.path, it.packageName)
                arg1 = uid
            }
            getMessageHandler().sendMessage(msg)
        }
    }

    // Adds the app to the main grid under uid 0. When it was absent, it is removed from the
    // recommendations, the header is shown and the animation is enabled. The add message is sent
    // even when the app was already listed.
    private fun refreshAppFromInstall(app: AppInfo) {
        needRefresh = true
        if (appendIfAbsent(appAdapter.appList, app, 0)) {
            ShortcutGridAdapter.removeRecommended(app.packageName)
            appAdapter.notifyDataSetChanged()
            if (firstRelative.visibility == View.GONE) {
                setFirstRelativeVisible(View.VISIBLE)
            }
            appAdapter.enableAnim()
        }
        sendAddAppMessage(app, 0, app.path)
    }

    // Appends the app to the main list only if it is in neither the main list nor the argument-1
    // store list. It then appends a copy tagged with each grid's uid to every grid that lacks it.
    // Scrolling is allowed on the last grid when nextUid is -1, otherwise on the grid at nextUid -
    // 1. A null grid ends the loop.
    fun addAppToGrid(app: AppInfo, nextUid: Int = -1) {
        needRefresh = true
        val appList = appAdapter.appList
        val pkgName = app.packageName ?: return
        if (!isAppInstalled(pkgName) && appendIfAbsent(appList, app, 0)) {
            ShortcutGridAdapter.removeRecommended(app.packageName)
            appAdapter.notifyDataSetChanged()
            if (firstRelative.visibility == View.GONE) {
                setFirstRelativeVisible(View.VISIBLE)
            }
        }
        val gridCount = gridViewContainer.getGridViewListSize()
        for (index in 0 until gridCount) {
            val gridContainer = gridViewContainer.getGridViewAt(index) ?: break
            val gridId = gridContainer.tag.toString().toInt()
            val appsList = DownloadedAppManager.getInstance(appContext).getMDownloadedAppList(-1, gridId)
            if (appendIfAbsent(appsList, app, gridId)) {
                gridViewContainer.refreshData(appsList, index)
            }
            if (nextUid == -1) {
                if (index == gridViewContainer.getGridViewListSize() - 1) {
                    gridContainer.allowScroll = true
                }
            } else if (index == nextUid - 1) {
                gridContainer.allowScroll = true
            }
        }
    }

    // Runs on an AsyncExecutor thread. It installs the app into the uid's space and, on success,
    // updates the history entry, marks the first add done and adds default shortcuts. Whether or
    // not the add succeeded, it clears the grid's add-animation flag and posts message 2 after one
    // second.
    private fun addAppInBackground(pkgName: String, uid: Int, apkPath: String, handler: Handler) {
        val eventMap = HashMap<String, Any>()
        eventMap["package_name"] = pkgName
        eventMap["add_space"] = uid
        eventMap["add_type"] = 1
        AnalyticsTracker.trackEvent(appContext, "add_app", eventMap)

        val hasObb = ObbUtil.hasObbFile(appContext, apkPath)
        val success = AppLauncher.getInstance().addApp(
            appContext, uid, pkgName, apkPath, hasObb, true, true, true
        )
        if (success) {
            val listManager = AppListManager.getInstance()
            // Blocked packages get a toast and are pre-started straight after the add.
            if (AppListManager.isBlockedPackage(appContext, pkgName)) {
                ToastHelper.showToastResId(appContext, R.string.prestart_in_install)
                AppLauncher.getInstance().preStartApp(appContext, apkPath, pkgName, uid)
            }
            if (listManager.existsInAppListForUser(pkgName, 1, 0, uid)) {
                val historyExtra = HashMap<String, String>()
                historyExtra["savepath"] = apkPath
                historyExtra["dstatus"] = "1"
                // The stored type is 6 when an OBB file is present and 5 otherwise.
                historyExtra["gtype"] = (if (hasObb) 6 else 5).toString()
                listManager.editAppListDetail("", pkgName, historyExtra, uid)
            }

            // Marks the first add as done, so playNewAppAnimation no longer plays the dock animation.
            val prefs = appContext.getSharedPreferences("first_animation", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("not_first_animation", false)) {
                prefs.edit().putBoolean("not_first_animation", true).apply()
            }
            ShortcutHelper.getInstance().addShareAppsDefault(appContext, uid, pkgName)
            if (ShortcutHelper.getInstance().shouldAddShortcut(pkgName, appContext)) {
                ShortcutHelper.getInstance().addGoogleGamesForSlot(appContext, uid)
            }
        }
        // Removing any pending message 2 first means rapid adds collapse into one reload, carrying
        // the package and uid of the latest add.
        handler.removeMessages(2)
        val message = handler.obtainMessage(2)
        message.obj = pkgName
        message.arg1 = uid
        var i = 0
        while (i < gridViewContainer.getGridViewListSize()) {
            val gridView = gridViewContainer.getGridViewAt(i)
            if (gridView.tag.toString().toInt() == uid) gridView.setNeedAddAnimation(false)
            i++
        }
        handler.sendMessageDelayed(message, 1000L)
    }

    // For an extra space on a non-VIP account while the one-time free start is still unused: Fp
    // test users have it consumed and see the trial dialog instead of a start. Others get the app
    // started at once, and the flag stays unused. Every other case starts the app only if
    // auto-start is enabled.
    private fun addAppAfterCheck(uid: Int, packageName: String) {
        if (uid > 0 && !VipPrefs.isVip(appContext)) {
            if (SpManager.getSpBoolean(appContext, "pay_config", "one_time_free_start", true)) {
                if (AbTestHelper.isFp()) {
                    SpManager.putSpBoolean(appContext, "pay_config", "one_time_free_start", false)
                    PayDialogUtil.showFreeTrialDialog(hostActivity)
                    return
                }
                AutoStartLauncher.autoStartApp(appContext, uid, packageName, "add_page_auto")
                return
            }
        }
        AutoStartLauncher.autoStartAppIfEnabled(appContext, uid, packageName, "add_page_auto")
    }

    // Only VISIBLE and GONE are acted on, and only when they differ from the current state;
    // INVISIBLE or any other value leaves the header unchanged.
    fun setFirstRelativeVisible(flag: Int) {
        firstRelative.run {
            if (flag == View.VISIBLE && visibility != View.VISIBLE) {
                visibility = View.VISIBLE
                return
            }
            if (flag == View.GONE && visibility != View.GONE) visibility = View.GONE
        }
    }

    // One try covers all three calls, so an exception from the first skips the other two. The
    // fields keep their receivers afterwards.
    private fun unregisterReceivers() {
        try {
            appStateReceiver?.let(appContext::unregisterReceiver)
            systemDialogReceiver?.let(appContext::unregisterReceiver)
            refreshReceiver?.let(appContext::unregisterReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Adds a copy of the app tagged with uid only when no entry has the same package name, so the
    // original AppInfo is not changed. Returns true only when it added. Example: a list holding
    // "a" plus app "b" gives true and a size of 2; the same call again gives false. A null list or
    // null app gives false.
    private fun appendIfAbsent(list: MutableList<AppInfo>?, app: AppInfo?, uid: Int): Boolean {
        var shouldAdd = false
        if (list != null && app != null) {
            shouldAdd = list.none { it.packageName == app.packageName }
            if (shouldAdd) {
                val copy = AppInfo(app).apply { setUid(uid) }
                list.add(copy)
            }
        }
        return shouldAdd
    }

    private suspend fun checkShowDialog(message: () -> Unit) {
        message.invoke()
    }

    private fun getUseApp(appList: List<AppInfo>?) {
        val loadedApps = appList ?: DownloadedAppManager.getInstance(appContext).getMDownloadedAppList(-1, 0)
        launchIo {
            appAdapter.onAppsLoaded(loadedApps)
            appAdapter.notifyDataSetChanged()
        }
        val oldRecommendList = ShortcutGridAdapter.recommendList.toList()
        DownloadedAppsLoader.fetchAppInfos(appContext, loadedApps) { newList ->
            if (oldRecommendList != newList) {
                ShortcutGridAdapter.setRecommendList(newList)
                appAdapter.notifyDataSetChanged()
            }
            showAddGuide()
        }
    }

    // Collects subscription state for the view lifecycle scope it is launched in, and passes each
    // emitted value to showCancelPayDialog.
    private suspend fun initObserver() {
        DataStoreManager.getSubsProductIdState().collect {
            val payLog = { "initObserver: userCancelPayDialog ${AdTypeResolver.adType()}" }
            RewardUtil.showCancelPayDialog(hostActivity, it)
        }
    }

    // Binds the support button, opens the request list on tap, and shows it; it is called only
    // when the support switch is on.
    private fun initView() {
        zendeskButton = rootView.findViewById(R.id.btn_zendesk)
        zendeskButton.setOnClickListener { v: View? ->
            ZenDeskSupport.showRequestList(appContext)
        }
        zendeskButton.visibility = View.VISIBLE
    }

    // Applies the icon results on the main thread. The reward flag, the activity list and clearing
    // the native icons each mark the top area as changed, and a change in the VIP display does
    // too. The adapter is redrawn once, and only if something changed.
    private fun updateActivityIcon(
        needShowReward: Boolean,
        updateActivityList: Boolean,
        activityList: List<ActivityInfoM>,
        clearNativeIcons: Boolean
    ) {
        var needRefreshTopArea = false
        if (appAdapter.setNeedShowReward(needShowReward)) {
            needRefreshTopArea = true
        }
        if (updateActivityList) {
            appAdapter.setActivityList(activityList)
            needRefreshTopArea = true
        }
        if (clearNativeIcons) {
            if (appAdapter.nativeIconList.isNotEmpty()) {
                appAdapter.setNativeIconList(ArrayList())
                needRefreshTopArea = true
            }
        }
        val showVip = !VipStatus.isVipBlocked(appContext)
        val hasVipChange = appAdapter.setShowVip(showVip)
        if (needRefreshTopArea || hasVipChange) {
            appAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        private var firstStart = false
    }

}
