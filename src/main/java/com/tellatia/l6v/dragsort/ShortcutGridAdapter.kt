/*
 * Drives a home-screen style grid of equal square cells that mixes cloned apps, recommended apps
 * to add, promotional activity icons, native icon ads and single tiles for VIP, the privacy zone,
 * rewards and adding apps. Every count, view type and section-local index is derived on demand
 * from the visibility flags and backing lists via getItemCountOfType, so any change to a flag or
 * list only shows after a rebind, which onLoadFinished posts to the main thread. Tapping a
 * recommended app runs addAppInternal, which installs on an IO thread under a wake lock and then
 * posts ANIM_CALLBACK to mainHandler to finish the dock animation and try an auto start. The
 * global edit-mode flag in DataStore triggers full rebinds through a listener registered at
 * construction, which unregister must remove.
 */
package com.tellatia.l6v.dragsort

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.PowerManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import app.ads.model.NativeIconAdResult
import app.applist.AppLauncher
import app.applist.AppListManager
import app.applist.EditGuideStore
import app.applist.ShortcutHelper
import app.bi.EventTracker
import com.galtenor.kxqp.util.DensityUtil
import app.dragsort.ShortcutPopup
import app.manager.AppInfo
import app.manager.AppInfo2
import app.manager.AppListCallback
import app.manager.AppStoreNavigator
import app.manager.ToastHelper
import app.upload.DeviceInfoUploader
import app.version.DeviceInfo2
import stat.StatReporter
import app.util.text.launchIo
import app.util.text.launchMain
import app.util.text.moveElement
import app.util.text.runIgnoringExceptions
import app.util.text.startActivityWithAnim

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.ActivityInfoM
import com.galtenor.kxqp.model.RewardPlace
import com.galtenor.kxqp.platforms.AddGameActivity
import com.galtenor.kxqp.platforms.AddPriGameActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.LockAppActivity
import com.galtenor.kxqp.ui.NewPayActivity
import com.galtenor.kxqp.ui.PriActivity
import com.galtenor.kxqp.ui.RewardActivity
import com.galtenor.kxqp.ui.WebViewActivity
import com.galtenor.kxqp.util.ApkFileUtil
import com.galtenor.kxqp.util.ActivityIconUtil
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AppActionDialogs
import com.galtenor.kxqp.util.AppReportUtil
import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.AppTipDialogHelper
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.AutoStartLauncher
import com.galtenor.kxqp.util.CacheSupportHelper
import com.galtenor.kxqp.util.ClonedAppManager
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.DockAnimator
import com.galtenor.kxqp.util.FirstLaunchStats
import com.galtenor.kxqp.util.GuideHelper
import com.galtenor.kxqp.util.GuideOverlayHelper
import com.galtenor.kxqp.util.HandGuideHelper
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.ImageLoader
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.PackageStatsTracker
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.PayDialogUtil
import com.galtenor.kxqp.util.PrivateAppUpdater
import com.galtenor.kxqp.util.ReferCache
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.RewardGuideHelper
import com.galtenor.kxqp.util.RewardUtil
import com.galtenor.kxqp.util.SlotConfig
import com.galtenor.kxqp.util.StateToastHelper
import com.galtenor.kxqp.util.StatisticCounter
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.VipStatus

/**
 * Adapter positions are the concatenation of sections in itemTypeList order (VIP, privacy,
 * activities, ads, apps, recommended, reward, add). Each section's size comes from getItemCountOfType,
 * and a position maps to a section-local index by subtracting getPositionOffset of its type.
 */
class ShortcutGridAdapter(mContext: Context) : RecyclerView.Adapter<ShortcutGridAdapter.ItemHolder>(), AppListCallback {
    /**
     * Holds the view-type ids, the handler message codes and the recommended list; being in the
     * companion, the list is shared by every adapter instance.
     */
    companion object {
        /**
         * View type ids returned by getItemViewType; their numeric values play no part in display
         * order, which comes only from itemTypeList.
         */
        private const val ITEM_APP = 0
        private const val ITEM_RECOMMEND = 1
        private const val ITEM_ADD = 2
        private const val ITEM_PRIVACY = 3
        private const val ITEM_REWARD = 4
        private const val ITEM_ACTIVITY = 5
        private const val ITEM_VIP = 6
        private const val ITEM_AD = 7

        /**
         * Message codes for mainHandler: ANIM_CALLBACK carries the outcome of an add attempt,
         * ADD_APP_INSTALLED carries a package name to retry once the VM is initialised.
         */
        private const val ANIM_CALLBACK = 1
        private const val ADD_APP_INSTALLED = 3

        // 各类型在列表中的显示顺序
        private val itemTypeList = intArrayOf(ITEM_VIP, ITEM_PRIVACY, ITEM_ACTIVITY, ITEM_AD, ITEM_APP, ITEM_RECOMMEND, ITEM_REWARD, ITEM_ADD)

        /**
         * Backs the ITEM_RECOMMEND section; it is mutated in place by the companion setters and by
         * recommended-cell taps, so each change needs a rebind before positions match again.
         */
        @JvmField
        var recommendList: MutableList<AppInfo2> = ArrayList()

        // 是否有App正在添加
        private var isAddingApp = false

        /**
         * Linear scan comparing package names with TextUtils.equals; an empty list or no match
         * yields false.
         */
        fun isRecommended(pkg: String): Boolean {
            var ret = false
            val iter = recommendList.iterator()
            while (iter.hasNext()) {
                val appInfo2 = iter.next()
                if (TextUtils.equals(appInfo2.packageName, pkg)) {
                    ret = true
                    break
                }
            }
            return ret
        }

        /**
         * Removes only the first entry whose package matches and returns the result of that
         * removal; any later duplicates stay in the list.
         */
        fun removeRecommended(pkg: String): Boolean {
            val iter = recommendList.iterator()
            while (iter.hasNext()) {
                val appInfo2 = iter.next()
                if (TextUtils.equals(appInfo2.packageName, pkg)) {
                    return recommendList.remove(appInfo2)
                }
            }
            return false
        }

        /**
         * A null argument leaves the current contents untouched, while an empty list clears them;
         * the same list instance is refilled, so holders of a reference to recommendList see the
         * new contents.
         */
        fun setRecommended(recommended: List<AppInfo2>?) {
            if (recommended != null) {
                recommendList.clear()
                recommendList.addAll(recommended)
            }
        }

        /**
         * Static alias so Java callers can reach setRecommended without going through the
         * companion.
         */
        @JvmStatic
        fun setRecommendList(list: List<AppInfo2>?) = setRecommended(list)
    }

    /**
     * All inflation, intents and toasts use this context; onVipClick casts it to Activity, so the
     * VIP tile needs an Activity context.
     */
    val context: Context = mContext
    /**
     * The ITEM_APP section; refilled by onAppsLoaded, reordered by moveItem and shrunk by
     * onAppLongClickCallback, none of which notifies by itself.
     */
    val appList: MutableList<AppInfo> = ArrayList()
    @JvmField
    var editMode: Boolean = false
    @JvmField
    var showPrivacyEntry: Boolean = false
    var showRecommend: Boolean = true
    private var showAddButton: Boolean = false
    private var addButtonHeight = -1
    /**
     * Cleared on the first VIP tap so later binds do not restart the crown animation.
     */
    private var animateVip = true
    private var showRewardEntry = false
    /**
     * Initial VIP visibility is taken once, at construction, from VipStatus.isVipBlocked;
     * afterwards only setShowVip changes it.
     */
    private var showVipEntry: Boolean = !VipStatus.isVipBlocked(mContext)
    /**
     * The last app cell bound while DockAnimator was animating, kept with its AppInfo so
     * clearPendingAnim can play the add animation on it.
     */
    private var pendingView: View? = null
    private var pendingInfo: AppInfo? = null
    private val shortcutPopup by lazy { ShortcutPopup() }
    /**
     * Lazily created main-thread handler; ANIM_CALLBACK reads arg1 (1 success, 2 failure) and the
     * package from the message bundle, and ADD_APP_INSTALLED reads the package from msg.obj.
     */
    private val mainHandler by lazy {
        LambdaHandler { msg: Message ->
            when (msg.what) {
                ANIM_CALLBACK -> {
                    val data: Bundle? = msg.data
                    // A missing bundle counts as failure, so no update broadcast is sent in that
                    // case.
                    val complete: Boolean = (data != null && data.getInt("arg1") == 1)
                    val pkg: String = data?.getString("pkg", "") ?: ""
                    if (complete) {
                        AppSavePathManager.sendUpdateBroadcast(context, 0)
                    }
                    DockAnimator.notifySuccess(complete)

                    // Runs whether or not the add succeeded; the launcher decides on its own
                    // whether the package can start.
                    AutoStartLauncher.autoStartAppIfEnabled(context, 0, pkg, "recommend_auto")
                }
                ADD_APP_INSTALLED -> {
                    val packageName: String = (msg.obj as? String) ?: ""
                    if (packageName.isNotEmpty()) {
                        // Passing check=false skips the VM-initialised gate, so a delayed retry is
                        // attempted at most once per request.
                        addAppInternal(context, packageName, PackageUtil.getApkSourcePath(context, packageName), false)
                    }
                }
            }
        }
    }
    /**
     * Lock held while an add runs on the IO thread; a new add releases any leftover lock before
     * acquiring its own, and both the success and error paths release and null it.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var isUnregistered = false
    // 活动
    val activityList: MutableList<ActivityInfoM> = ArrayList()
    val nativeIconList: MutableList<NativeIconAdResult> = ArrayList()

    /**
     * Ignores the boolean it receives and always rebinds the whole grid; this exact lambda
     * instance must be handed to removeListener in unregister.
     */
    private val dataListener: (Boolean) -> Unit = { onLoadFinished() }

    init {
        // Registration at construction means DataStore keeps this adapter reachable until
        // unregister is called.
        DataStore.editMode().addListener(dataListener)
    }

    /**
     * Integer division of the screen width by SLOT_COUNT gives the side of every square cell; for
     * example a 1080 px wide screen with 5 slots gives 216 px, and any remainder pixels are
     * dropped.
     */
    private val iconSize: Int = DeviceInfo2.getDisplayMetrics2(mContext).widthPixels / SlotConfig.SLOT_COUNT

    fun onAttach() {

    }

    fun enableAnim() {
        DockAnimator.setAnimating(true)
    }

    fun onScrollIdle() {

    }

    /**
     * Converts an adapter position to an appList index and lowers that app's scale, which
     * bindAppHolder applies as alpha; with an app offset of 3, position 5 dims appList[2], and
     * positions outside the app section are ignored. A rebind is needed to see it.
     */
    fun dimItem(index: Int) {
        (index - getPositionOffset(ITEM_APP)).takeIf {
            it in 0 until appList.size
        }?.also {
            appList[it].scale = 0.3f
        }
    }

    fun onScrollStart() {

    }

    /**
     * Restores full opacity for every app; like dimItem it changes data only and needs a rebind.
     */
    fun resetItemAlpha() {
        appList.forEach {
            it.scale = 1f
        }
    }

    /**
     * Both arguments are adapter positions inside the app section; they are shifted by the section
     * offset before reordering appList, and no notify is sent here.
     */
    fun moveItem(from: Int, to: Int) {
        val offset = getPositionOffset(ITEM_APP)
        appList.moveElement(from - offset, to - offset)
    }

    /**
     * The identity check matters: when given appList itself, clear() would empty the source before
     * addAll and wipe the section. No notify is sent; onLoadFinished handles that.
     */
    override fun onAppsLoaded(appList: List<AppInfo>) {
        if (appList !== this.appList) {
            this.appList.clear()
            this.appList.addAll(appList)
        }
    }

    /**
     * Posts a full notifyDataSetChanged to the main thread so it can be called from IO callbacks
     * and DataStore listeners alike.
     */
    override fun onLoadFinished() {
        launchMain {
            notifyDataSetChanged()
        }
    }

    /**
     * Opens the delete confirmation with this adapter as callback and the live appList, so a
     * confirmed delete acts on the list the grid shows.
     */
    override fun onAppClicked(appInfo: AppInfo) {
        ClonedAppManager.showDeleteConfirmDialog(
            context,
            this,
            appList,
            appInfo
        )
    }

    /**
     * Same identity guard as onAppsLoaded, so passing activityList itself leaves it intact; no
     * rebind is triggered.
     */
    fun setActivityList(activityList: List<ActivityInfoM>) {
        if (activityList !== this.activityList) {
            this.activityList.clear()
            this.activityList.addAll(activityList)
        }
    }

    /**
     * Same identity guard for the ad section; the ad views themselves are attached to cells at
     * bind time.
     */
    fun setNativeIconList(nativeIconList: List<NativeIconAdResult>) {
        if (nativeIconList !== this.nativeIconList) {
            this.nativeIconList.clear()
            this.nativeIconList.addAll(nativeIconList)
        }
    }

    fun setShowAddButton(show: Boolean) {
        showAddButton = show
    }

    fun setRecommendVisible(show: Boolean) {
        showRecommend = show
    }

    /**
     * 设置是否需要显示奖励入口
     */
    fun setNeedShowReward(show: Boolean): Boolean {
        // Returns true only when the flag actually changed, letting the caller skip a rebind
        // otherwise.
        if (showRewardEntry != show) {
            showRewardEntry = show
            return true
        }
        return false
    }

    fun getNeedShowReward(): Boolean {
        return showRewardEntry
    }

    /**
     * 设置是否需要显示VIP入口
     */
    fun setShowVip(show: Boolean): Boolean {
        // Returns true only on a real change; the VIP tile sits at position 0 when shown, so a
        // change shifts every other section.
        if (showVipEntry != show) {
            showVipEntry = show
            return true
        }
        return false
    }

    /**
     * Only acts while DockAnimator is animating and a pending cell was captured; it plays the add
     * animation once on that cell and drops the reference so it does not replay.
     */
    fun clearPendingAnim() {
        if (DockAnimator.isAnimating()) {
            pendingView?.also {
                mainHandler.removeMessages(2)
                // The cast holds because every UseHolder stores itself in its view's tag during
                // construction.
                val holder = it.tag as UseHolder
                DockAnimator.playAddAnimation(context, it, holder.hintView, holder.nameView, holder.frontView, pendingInfo)
                pendingView = null
            }
        }
    }

    fun getItemCountPublic(): Int {
        return getItemCount()
    }

    /**
     * Sum of every section size; every other position computation must agree with this total.
     */
    override fun getItemCount(): Int {
        var count = 0
        // 获取总条数
        itemTypeList.forEach {
            count += getItemCountOfType(it)
        }
        return count
    }

    /**
     * Ids follow the position, not the item, so an item moved or removed takes a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // 获取该位置的ViewType
    override fun getItemViewType(position: Int): Int {
        // Walks the running section totals and returns the first section whose end exceeds the
        // position; with counts VIP 1, privacy 0, activities 2, ads 0, apps 3, position 4 is past
        // 3 after activities and below 6 after apps, so it is ITEM_APP. A position at or beyond
        // getItemCount throws.
        var count = 0
        // 判断view类型
        itemTypeList.forEach {
            count += getItemCountOfType(it)
            if (position < count) {
                return it
            }
        }
        throw IllegalStateException("UnKnow type: $position")
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Dispatches on the holder's concrete class; each holder class is created for exactly one
        // view type in onCreateViewHolder.
        when {
            holder is NewBadgeHolder -> {
                bindRecommendHolder(holder, position, holder.itemView)
            }
            holder is AddHolder -> {
                bindAddButton(holder.itemView)
            }
            holder is RewardHolder -> {
                // The reward place is looked up on every bind; when it is null the layout's
                // default icon and name remain and the tap handler is still installed.
                val rewardPlace = RewardUtil.findRewardPlace(context, 1)
                rewardPlace?.also { place ->
                    val iconUrl = place.iconUrl ?: ""
                    ImageLoader.loadUrl(context, iconUrl, R.drawable.icon_award_vip, holder.iconView)
                    if (!TextUtils.isEmpty(place.iconName)) {
                        holder.nameView.text = place.iconName
                    }
                }

                holder.itemView.setOnClickListener {
                    onRewardClick(rewardPlace, it)
                }
            }
            holder is UseHolder -> {
                val appInfo = getItemAt(position) as AppInfo
                // Copies the pre-selection state into the holder before bindAppHolder reads it to
                // choose background and click behaviour.
                holder.selected = appInfo.isPreToList
                bindAppHolder(holder, position, holder.itemView)
            }
            holder is PrivacyHolder -> {
                bindPrivacyHolder(holder.itemView)
            }
            holder is ActivityHolder -> {
                bindActivityHolder(holder, position, holder.itemView)
            }
            holder is VipHolder -> {
                val vipIcon = holder.iconView.drawable
                val animationDrawable =
                    if (vipIcon is AnimationDrawable) {
                        vipIcon
                    } else {
                        null
                    }
                // The crown animation starts only if the drawable really is an AnimationDrawable,
                // animateVip is still set and it is not already running, so rebinds do not restart
                // it.
                if (animateVip && animationDrawable != null && !animationDrawable.isRunning) {
                    animationDrawable.start()
                }
                holder.itemView.setOnClickListener {
                    onVipClick(animationDrawable, it)
                }
            }
            holder is SpaceHolder -> {
                // The ad result owns a single view that may still sit in a previous cell, so it is
                // detached from its old parent before being added here, since a View can have only
                // one parent.
                val adResult = getItemAt(position) as NativeIconAdResult
                val adView = adResult.adView
                setItemBackground(adView)
                val rootView = adView.findViewById<View>(R.id.root_relative)
                val textView = adView.findViewById<View>(R.id.tv_title)
                // Forces the ad's root container to the same square size as every other cell.
                rootView.layoutParams = rootView.layoutParams.also {
                    it.width = iconSize
                    it.height = iconSize
                }
                adView.parent?.let {
                    (it as ViewGroup).removeView(adView)
                }
                (holder.itemView as? ViewGroup)?.let {
                    it.removeAllViews()
                    it.addView(adView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                }

                // Taps anywhere on the ad view are forwarded as a click on its title view; if the
                // title is absent the tap does nothing.
                adView.setOnClickListener {
                    performClickOn(textView, it)
                }
            }
        }
    }

    private fun performClickOn(textView: View?, v: View) {
        textView?.performClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // App, recommended, add and privacy cells share item_use_icon, reward, activity and VIP
        // cells share item_activity_icon, and ad cells start as an empty RelativeLayout filled at
        // bind time.
        val view = when (viewType) {
            ITEM_APP, ITEM_RECOMMEND, ITEM_ADD, ITEM_PRIVACY ->
                LayoutInflater.from(context).inflate(R.layout.item_use_icon, parent, false)
            ITEM_REWARD, ITEM_ACTIVITY, ITEM_VIP ->
                LayoutInflater.from(context).inflate(R.layout.item_activity_icon, parent, false)
            ITEM_AD -> {
                RelativeLayout(context)
            }
            else ->
                throw IllegalStateException("UnKnow type: $viewType")
        }
        // Every cell, whatever its layout, becomes an iconSize square.
        view.layoutParams = RecyclerView.LayoutParams(iconSize, iconSize)
        return when (viewType) {
            ITEM_APP -> UseHolder(view)
            ITEM_RECOMMEND -> NewBadgeHolder(view)
            ITEM_ADD -> AddHolder(view)
            ITEM_PRIVACY -> PrivacyHolder(view)
            ITEM_REWARD -> RewardHolder(view)
            ITEM_ACTIVITY -> ActivityHolder(view)
            ITEM_VIP -> VipHolder(view)
            ITEM_AD -> SpaceHolder(view)
            else ->
                throw IllegalStateException("UnKnow type: $viewType")
        }
    }

    private fun sizeOf(list: List<*>?): Int {
        return list?.size ?: 0
    }

    private fun getItemCountOfType(type: Int): Int {
        // The app, activity and ad sections depend only on their list sizes, recommendations also
        // need showRecommend, and the other four are single tiles switched by flags; an unknown
        // type throws.
        return when (type) {
            ITEM_APP -> sizeOf(appList)
            ITEM_RECOMMEND -> if (showRecommend) sizeOf(recommendList) else 0
            ITEM_ADD -> if (showAddButton) 1 else 0
            ITEM_PRIVACY -> if (showPrivacyEntry) 1 else 0
            ITEM_REWARD -> if (showRewardEntry) 1 else 0
            ITEM_ACTIVITY -> sizeOf(activityList)
            ITEM_VIP -> if (showVipEntry) 1 else 0
            ITEM_AD -> sizeOf(nativeIconList)
            else -> throw IllegalStateException("Unexpected type: $type")
        }
    }

    private fun setItemBackground(v: View) {
        v.setBackgroundResource(R.drawable.dr_leftmenu_item)
    }

    /**
     * Returns the element for list-backed sections using position minus the section offset, and
     * null for single tiles, so callers must cast only for the matching type.
     */
    private fun getItemAt(position: Int): Any? {
        val type = getItemViewType(position)
        return when (type) {
            ITEM_APP -> appList[position - getPositionOffset(type)]
            ITEM_RECOMMEND -> recommendList[position - getPositionOffset(type)]
            ITEM_ACTIVITY -> activityList[position - getPositionOffset(type)]
            ITEM_AD -> nativeIconList[position - getPositionOffset(type)]
            else -> null
        }
    }

    private fun bindAppHolder(holder: UseHolder, position: Int, itemView: View) {
        val appInfo = getItemAt(position) as AppInfo
        // Scale doubles as the alpha value: 1 normally, 0.3 after dimItem.
        itemView.alpha = appInfo.scale

        // While an add animation runs, the last app cell is taken as the newly added app and
        // remembered for clearPendingAnim.
        if (DockAnimator.isAnimating() && position - getPositionOffset(ITEM_APP) == appList.size - 1) {
            pendingView = itemView
            pendingInfo = appInfo
        }

        holder.nameView.text = appInfo.appName
        IconLoader.showIconFromApp(context, appInfo, holder.iconView)
        // A pre-selected app hides its front overlay and uses the pressed colour; otherwise the
        // normal overlay and background are restored, which recycled cells need.
        if (holder.selected) {
            holder.frontView.visibility = View.GONE
            itemView.setBackgroundColor(ResourceUtil.getColor2(context, R.color.app_main_press_multiple))
        } else {
            holder.frontView.visibility = View.VISIBLE
            setItemBackground(itemView)
        }

        // isPackageSupported is true for a package the check found unsupported (as the other grids read it).
        val unsupported = CacheSupportHelper.isPackageSupported(context, appInfo.packageName)
        if (unsupported) {
            holder.maskView.visibility = View.VISIBLE
        } else {
            holder.maskView.visibility = View.GONE
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            // Decides whether a tap should launch; every early false means the tap was consumed by
            // another action such as a plugin check, a pending add, a state toast or a delete
            // dialog.
            private fun canClick(): Boolean {
                if (appInfo.isArm64 && !Bit32InstallHelper.isB64Installed(context)) { // 检查是否安装 插件包
                    return false
                }

                // A pre-selected app is not launched: the hand guide is reset and a broadcast with
                // the app's user, package, ABI and path is sent, restricted to this app's own
                // package by setPackage, followed by the add animation.
                if (holder.selected) {
                    HandGuideHelper.getInstance().reset()
                    // Clearing the flag makes the next bind show the cell in its normal state.
                    appInfo.isPreToList = false

                    val dlistIntent = Intent(context.packageName + ".action.dlist")
                        .putExtra("type", AppListManager.dlistType)
                        .putExtra("user", appInfo.uid)
                        .putExtra("pkg", appInfo.packageName)
                        .putExtra("isArm64", appInfo.isArm64)
                        .putExtra("apkPath", appInfo.path)
                        .setPackage(context.packageName)
                    context.sendBroadcast(dlistIntent)
                    DockAnimator.playAddAnimation(context, holder.rootView, holder.hintView, holder.nameView, holder.frontView, appInfo)
                    return false
                }
                // 如果禁用，不允许任何操作
                if (StateToastHelper.showStateToast(context)) {
                    return false
                }
                // Global edit mode consumes every tap; only when the instance editMode is also set
                // does it open the delete confirmation.
                if (DataStore.editMode().get()) {
                    if (editMode) {
                        ClonedAppManager.showDeleteConfirmDialog(
                            context,
                            this@ShortcutGridAdapter,
                            appList,
                            appInfo
                        )
                    }
                    return false
                }

                val args = HashMap<String, Any>().apply {
                    put("package_name", appInfo.packageName)
                    put("add_space", appInfo.uid)
                }
                AnalyticsTracker.trackEvent(context, "click_launch_clone_app", args)

                // Outside instance edit mode the launch proceeds only if the multi-app check
                // passes; its callback removes the app from the grid when told the app was
                // removed.
                if (!editMode) {
                    return AppActionDialogs.getInstance().ensureMultiAppInstalled(context, appInfo) {
                        onAppLongClickCallback(appInfo, it)
                    }
                }
                return true
            }

            override fun onClick(v: View) {
                if (canClick()) {
                    // The update check runs first and calls back to launch: the private zone
                    // launcher in edit mode, the normal launcher otherwise.
                    PrivateAppUpdater.handleStartUpdate(context, appInfo, editMode) {
                        if (editMode) {
                            AutoStartLauncher.launchPrivateZone(context, appInfo)
                        } else {
                            val refer = ReferCache.getHelperInstance(context).getRefer(appInfo.uid, appInfo.packageName)
                            // Only the first launch that has a stored refer and no stored count
                            // sets the statistic limit from that refer's path code.
                            if (refer.isNotEmpty() && !StatisticCounter.getInstance(context).hasStoredCount(appInfo.uid, appInfo.packageName)) {
                                StatisticCounter.setLimit(ReferCache.toPathCode(refer))
                                StatisticCounter.setCurrentPackage(appInfo.packageName)
                                FirstLaunchStats.recordFirstAddStartTime(context)
                            }
                            AutoStartLauncher.launchApp(context, appInfo, "click_icon")
                        }
                    }
                }
            }
        })

        // The position hint shows only while the edit guide has never been shown; the edit-mode
        // branch below may then replace its image.
        if (EditGuideStore.getShownCount() == 0) {
            holder.editView.setImageResource(R.drawable.edit_icon_position_hint)
            holder.editView.visibility = View.VISIBLE
        } else {
            holder.editView.visibility = View.GONE
        }

        // Animations are cleared in the non-edit branch because recycled cells would otherwise
        // keep shaking.
        if (editMode) {
            if (DataStore.editMode().get()) {
                holder.editView.setImageResource(R.drawable.icon_dele)
                holder.editView.visibility = View.VISIBLE
                holder.iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
                holder.editView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
            } else {
                holder.editView.setImageResource(R.drawable.icon_dele)
                holder.editView.visibility = View.GONE
                holder.editView.clearAnimation()
                holder.iconView.clearAnimation()
            }
        }

        itemView.isLongClickable = true
        // Long presses are always consumed, even when no menu is shown.
        itemView.setOnLongClickListener {
            onAppLongClick(unsupported, position, appInfo, it)
        }
    }

    /**
     * Called by the multi-app check; on removal the app leaves appList and the grid is rebound.
     */
    private fun onAppLongClickCallback(appInfo: AppInfo, removed: Boolean) {
        if (removed) {
            appList.remove(appInfo)
            onLoadFinished()
        }
    }

    private fun onAppLongClick(unsupported: Boolean, position: Int, appInfo: AppInfo, view: View): Boolean {
        // 如果禁用，不允许任何操作
        if (!unsupported && !StateToastHelper.showStateToast(context)) {
            shortcutPopup.showMenu(
                context,
                view,
                position,
                appInfo,
                this,
                editMode
            )
        }
        return true
    }

    private fun bindAddButton(itemView: View) {
        // 无法解析添加页面时不显示+号
        val intent = Intent(context, AddGameActivity::class.java)
        // The add tile is hidden when the add screen cannot be resolved.
        val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER)
        if (resolveInfo == null) {
            itemView.visibility = View.GONE
        }
        itemView.setOnClickListener {
            // In edit mode a tap on the add tile only leaves edit mode, and the listener rebinds
            // the grid.
            if (DataStore.editMode().get()) {
                DataStore.editMode().set(false)
                return@setOnClickListener
            }
            // 如果禁用，不允许任何操作
            if (StateToastHelper.showStateToast(context)) {
                return@setOnClickListener
            }

            val addGameIntent: Intent
            // A PriActivity host opens the private add screen; any other context opens the normal
            // add screen, resets the guide overlays and reports different events.
            if (context is PriActivity) {
                addGameIntent = Intent(context, AddPriGameActivity::class.java)
                StatReporter.getInstance().newEvent().setName("点击私密空间主界面添加按钮").setId(97000).setType(3).build().send(context)
            } else {
                addGameIntent = Intent(context, AddGameActivity::class.java)
                GuideOverlayHelper.resetGuides(context)
                AnalyticsTracker.trackEvent(context, "click_plus")
                EventTracker.trackEvent("da_click_main_page_add_btn")
            }
            // NEW_TASK allows the start even when the context is not an Activity.
            addGameIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivityWithAnim(addGameIntent, R.anim.zoom_in, R.anim.zoom_out)
        }

        if (addButtonHeight == -1) {
            // The result is cached once, and -1 means not yet measured.
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            addButtonHeight = itemView.measuredHeight
        }
    }

    private fun bindRecommendHolder(holder: NewBadgeHolder, position: Int, itemView: View) {
        // Recommended cells reset icon, name and badge to visible on every bind, since
        // animateAddedIcon hides them during its animation.
        val appInfo2 = getItemAt(position) as AppInfo2

        IconLoader.showIconFromInfo(context, appInfo2, holder.iconView)
        holder.nameView.text = appInfo2.appName
        holder.iconView.visibility = View.VISIBLE
        holder.nameView.visibility = View.VISIBLE
        holder.hintView.visibility = View.VISIBLE

        // Delete badge and shake depend only on the global edit mode here, unlike app cells, which
        // also need the instance flag.
        if (DataStore.editMode().get()) {
            holder.deleteView.setImageResource(R.drawable.icon_dele)
            holder.deleteView.visibility = View.VISIBLE
            holder.iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
            holder.deleteView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
        } else {
            holder.deleteView.setImageResource(R.drawable.icon_dele)
            holder.deleteView.visibility = View.GONE
            holder.deleteView.clearAnimation()
            holder.iconView.clearAnimation()
        }

        // Long-pressing a recommendation enters global edit mode unless the state toast blocks it.
        itemView.setOnLongClickListener {
            onRecommendLongClick(it)
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            private fun canClick(): Boolean {
                // In edit mode a tap removes this recommendation from the shared list and rebinds
                // instead of adding.
                if (DataStore.editMode().get()) {
                    recommendList.remove(appInfo2)
                    onLoadFinished()
                    return false
                }
                // 如果禁用，不允许任何操作
                if (StateToastHelper.showStateToast(context)) {
                    return false
                }
                // The package must be installed on the device to be cloned; otherwise a toast is
                // shown and the tap ends.
                val installed = PackageUtil.getPackageInfo(context, appInfo2.packageName) != null
                if (!installed) {
                    Toast.makeText(context, R.string.uninstall, Toast.LENGTH_SHORT).show()
                }
                return installed
            }

            override fun onClick(v: View) {
                if (canClick()) {
                    // Device info for the package is posted on the IO executor before any tip
                    // dialog, so it is sent even if the user then cancels.
                    AsyncExecutor.executeIo {
                        DeviceInfoUploader.postDeviceInfo(context, appInfo2.packageName)
                    }
                    AppTipDialogHelper.showTipOrInvoke(context, appInfo2) {
                        onRecommendClick(v)
                    }
                }
            }

            private fun onRecommendClick(clickedView: View) {
                // Sets the tracking code before the add flow so later install reporting sees it.
                Bit32InstallHelper.trackingCode = 2
                val pkg = appInfo2.packageName
                val params = AppReportUtil.buildAppReport(context, 0, pkg)
                StatReporter.getInstance().newEvent().setName("点击主界面推荐位").setId(112000).setParams(params).build().send(context)
                AnalyticsTracker.trackEvent(context, "click_recommended")
                // The first lambda runs when the package may proceed and the second, empty one is
                // the cancel path; proceeding then goes through checkCanStart before the add and
                // the animation.
                CacheSupportHelper.showNotSupportDialog(
                    context,
                    appInfo2.packageName,
                    {
                        Bit32InstallHelper.getInstance().checkCanStart(context, appInfo2.toAppRecord(context)) {
                            mainHandler.removeMessages(2)
                            // Goes through the check=true path, so the add waits for VM
                            // initialisation if needed.
                            addApp(context, pkg, PackageUtil.getApkSourcePath(context, pkg))
                            animateAddedIcon(context, clickedView, holder.hintView, holder.iconView, holder.nameView, appInfo2)
                        }
                    }, {})
            }
        })
    }

    private fun animateAddedIcon(
        context: Context,
        clickedView: View,
        holderPoint: ImageView,
        holderLogo: ImageView,
        holderName: TextView,
        appInfo2: AppInfo2
    ) {
        // Hides the clicked cell's badge, icon and name so only the animated copy is visible;
        // showIconViews restores them when the swap animation ends.
        holderPoint.visibility = View.GONE
        holderLogo.visibility = View.GONE
        holderName.visibility = View.GONE
        val parentView = clickedView.parent as ViewGroup?
        parentView?.let {
            // Uses getPositionOffset(ITEM_RECOMMEND), the first cell after the apps, as a child
            // index of the parent; this matches the adapter position only while the first laid-out
            // child is position 0. A null child skips the animation and leaves the views hidden
            // until the next bind.
            val toView = it.getChildAt(getPositionOffset(ITEM_RECOMMEND))
            toView?.also { targetView ->
                DockAnimator.playSwapAnimation(
                    context,
                    clickedView,
                    targetView,
                    appInfo2
                ) {
                    showIconViews(holderPoint, holderLogo, holderName)
                }
            }
        }
    }

    private fun showIconViews(
        holderPoint: ImageView,
        holderLogo: ImageView,
        holderName: TextView
    ) {
        // Restores the three views hidden by animateAddedIcon.
        holderPoint.visibility = View.VISIBLE
        holderLogo.visibility = View.VISIBLE
        holderName.visibility = View.VISIBLE
    }

    private fun addApp(context: Context, pkg: String, apkPath: String) {
        // Entry point for user-initiated adds, always subject to the VM initialisation check.
        addAppInternal(context, pkg, apkPath, true)
    }

    @SuppressLint("InvalidWakeLockTag")
    private fun addAppInternal(context: Context, pkg: String, apkPath: String, check: Boolean) {
        // If the VM is not ready, any earlier queued retry is dropped and this package is retried
        // 2500 ms later, so only the latest request survives.
        if (check && !InitHelper.isVmInited()) {
            mainHandler.removeMessages(ADD_APP_INSTALLED)
            val msg = mainHandler.obtainMessage(ADD_APP_INSTALLED)
            msg.obj = pkg
            mainHandler.sendMessageDelayed(msg, 2500L)
            return
        }

        // A second request while an add is running is dropped without feedback; the flag is
        // cleared at the end of the IO task on both paths.
        if (isAddingApp) {
            return
        }
        isAddingApp = true
        val listManager = AppListManager.getInstance().also {
            it.init(context)
        }
        // Start time used to hold the completion message until at least about one second after the
        // add began.
        val startTime = System.currentTimeMillis()
        AsyncExecutor.executeIo {
            var addSuccess = false
            try {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Releases a lock left by an earlier add before taking a new one.
                wakeLock?.also {
                    runIgnoringExceptions {
                        it.release()
                    }
                    wakeLock = null
                }
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on during the add, and ON_AFTER_RELEASE
                // keeps it on briefly after release.
                val lock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                    "AppShortcutGridAdapter"
                )
                runIgnoringExceptions {
                    lock.acquire()
                }
                wakeLock = lock
                FirstLaunchStats.recordFirstAddStartTime(context)
                StatisticCounter.setLimit(2)
                StatisticCounter.setCurrentPackage(pkg)
                PackageStatsTracker.recordStop(pkg)

                val params = HashMap<String, Any>().apply {
                    put("package_name", pkg)
                    put("add_space", 0)
                    put("add_type", 4)
                }
                AnalyticsTracker.trackEvent(this.context, "add_app", params)
                EventTracker.trackEventWith("da_add_cloned_app") { buildAddAppParams(pkg) }
                val hasObb = ObbUtil.hasObb(this.context, apkPath)
                // The add runs synchronously on this IO thread; its result decides the shortcut
                // work and the success flag sent to the handler.
                addSuccess = AppLauncher.getInstance()
                    .addApp(this.context, 0, pkg, apkPath, hasObb, true, true, true)
                // An existing entry matched by existsInAppListOfType(pkg, 1, 0) is removed from
                // the app list before a fresh entry is built for the same package.
                if (listManager.existsInAppListOfType(pkg, 1, 0)) {
                    listManager.removeFromAppList(pkg, false)
                }
                val appEntry = listManager.buildAppEntry(pkg, 0, false, apkPath)
                if (addSuccess) {
                    ShortcutHelper.getInstance().addShareAppsDefault(context, 0, pkg)
                    if (ShortcutHelper.getInstance().shouldAddShortcut(pkg, context)) {
                        ShortcutHelper.getInstance().addGoogleGames(context)
                    }
                    if (AppListManager.isBlockedPackage(context, pkg)) {
                        AppLauncher.getInstance().preStartAppByName(context, appEntry.path, pkg)
                    }
                }
                // Any pending completion message is replaced, so only the latest add reports.
                mainHandler.removeMessages(ANIM_CALLBACK)
                val msg = mainHandler.obtainMessage(ANIM_CALLBACK)
                msg.data = Bundle().apply {
                    putInt("arg1", if (addSuccess) 1 else 2)
                    putString("pkg", pkg)
                }
                val interval = System.currentTimeMillis() - startTime
                // Posts immediately when the add took over 1000 ms, otherwise waits a full extra
                // 1000 ms: an add of 300 ms reports at about 1300 ms, one of 1500 ms reports at
                // once.
                mainHandler.sendMessageDelayed(msg, if (interval > 1000L) 0L else 1000L)
                runIgnoringExceptions {
                    lock.release()
                }
                wakeLock = null
            } catch (e: Exception) {
                e.printStackTrace()
                wakeLock?.also {
                    runIgnoringExceptions {
                        it.release()
                    }
                    wakeLock = null
                }
                mainHandler.removeMessages(ANIM_CALLBACK)
                val msg = mainHandler.obtainMessage(ANIM_CALLBACK)
                msg.data = Bundle().apply {
                    putInt("arg1", if (addSuccess) 1 else 2)
                    putString("pkg", pkg)
                }
                val interval = System.currentTimeMillis() - startTime
                mainHandler.sendMessageDelayed(msg, if (interval > 1000L) 0L else 1000L)
            }
            // Runs on the worker thread after either path, letting the next add through.
            isAddingApp = false
        }
    }

    private fun onRewardClick(rewardPlace: RewardPlace?, itemView: View?) {
        // The click event is reported only when a reward place exists, yet the reward screen still
        // opens without one.
        if (rewardPlace != null) {
            EventTracker.trackEvent("da_click_rewarded_icon")
        }

        // A missing network stops the tap with a toast before throttling and navigation.
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastHelper.showToastResId(context, R.string.network_error)
            return
        }

        if (CommonUtil.isThrottled()) return

        val intent = RewardActivity.createIntent(context, 1)
        context.startActivityWithAnim(intent, R.anim.slide_left_in, R.anim.slide_left_out)
        RewardGuideHelper.markGuideShown(context)
    }

    private fun onVipClick(animationDrawable: AnimationDrawable?, itemView: View?) {
        // Setting isOneShot on a running animation lets it stop after the current cycle, and
        // animateVip=false keeps rebinds from restarting it.
        animateVip = false
        if (animationDrawable != null && animationDrawable.isRunning) {
            animationDrawable.isOneShot = true
        }
        AnalyticsTracker.trackEvent(context, "click_icon_vip_crown")
        PayDialogUtil.showPayDialog(context as Activity, 17)
        EventTracker.trackEvent("da_click_main_page_vip_gif")
    }

    private fun onPrivacyClick(itemView: View) {
        // As with the add tile, a tap in edit mode only leaves edit mode.
        if (DataStore.editMode().get()) {
            DataStore.editMode().set(false)
            return
        }
        // 如果禁用，不允许任何操作
        if (StateToastHelper.showStateToast(context)) {
            return
        }
        // Buyers go to the lock screen, which is told to continue to PriActivity; others get the
        // pay screen, and the guide is marked never to show again.
        if (VipStatus.isVipPurchased(context)) {
            // 使用私密空间
            val intent = Intent(context, LockAppActivity::class.java)
            intent.putExtra("targetActivity", PriActivity::class.java.name)
            intent.putExtra("from", 1)
            context.startActivity(intent)
        } else {
            // 跳转VIP界面
            GuideHelper.setGuideNeverShowAgain(context)
            NewPayActivity.launch(context, 2)
        }

        // Reported after either branch, but not when edit mode or the state toast ended the tap
        // early.
        AnalyticsTracker.trackEvent(context, "click_privacy_space")
        EventTracker.trackEvent("da_click_main_page_private_zone")
    }

    private fun bindPrivacyHolder(itemView: View) {
        itemView.setOnClickListener {
            onPrivacyClick(it)
        }
    }

    private fun onRecommendLongClick(itemView: View?): Boolean {
        // 如果禁用，不允许任何操作
        if (!StateToastHelper.showStateToast(context)) {
            DataStore.editMode().set(true)
        }
        return true
    }

    private fun bindActivityHolder(holder: ActivityHolder, position: Int, itemView: View) {
        val activityInfoM = getItemAt(position) as ActivityInfoM
        holder.nameView.text = activityInfoM.name

        // The red dot shows only for a name that is non-empty after trimming and when
        // isNoticePointShown returns true for the game id.
        val isRedHint = if (TextUtils.isEmpty(activityInfoM.name)) {
            false
        } else {
            val name = activityInfoM.name!!.trim()
            name.isNotEmpty() && ActivityIconUtil.isNoticePointShown(context, activityInfoM.gameId)
        }
        holder.hintView.visibility = if (isRedHint) View.VISIBLE else View.GONE
        // The GIF is shown instead of the static image only when a GIF URL exists and
        // shouldShowGif allows it; the static image is loaded in both cases.
        val isGif = !TextUtils.isEmpty(activityInfoM.gifUrl) && ActivityIconUtil.shouldShowGif(context, activityInfoM.gameId)
        ImageLoader.loadImage(context, activityInfoM.imageUrl, R.drawable.default_icon, holder.iconView)

        if (isGif) {
            ImageLoader.loadGif(context, activityInfoM.gifUrl, R.drawable.default_icon, holder.gifView)
            holder.gifView.visibility = View.VISIBLE
            holder.iconView.visibility = View.GONE
        } else {
            holder.gifView.visibility = View.GONE
            holder.iconView.visibility = View.VISIBLE
        }

        // signType 1 shows the ad marker; any other value hides it.
        if (activityInfoM.signType == 1) {
            holder.signView.visibility = View.VISIBLE
            holder.signView.setImageResource(R.drawable.ad_sign)
        } else {
            holder.signView.visibility = View.GONE
        }

        itemView.setOnClickListener {
            // Throttled taps are ignored before any state is recorded.
            if (CommonUtil.isThrottled()) {
                return@setOnClickListener
            }

            ActivityIconUtil.markClicked(context, activityInfoM.gameId)
            // A tap records the notice point through ActivityIconUtil and hides the dot at once
            // without a rebind.
            if (isRedHint) {
                ActivityIconUtil.setNoticePointShown(context, activityInfoM.gameId)
                holder.hintView.visibility = View.GONE
            }
            // After a tap the GIF is swapped back to the static icon for this cell.
            if (holder.gifView.visibility == View.VISIBLE) {
                holder.gifView.visibility = View.GONE
                holder.iconView.visibility = View.VISIBLE
            }

            // Type 1 opens the app store for clickPkg, 2 an in-app web page, 3 the pay screen and
            // 4 an external view intent; other types navigate nowhere but are still reported.
            when (activityInfoM.type) {
                1 -> AppStoreNavigator.openAppStore(context, activityInfoM.clickPkg)
                2 -> WebViewActivity.open(context, activityInfoM.clickUrl)
                3 -> NewPayActivity.launch(context, 22)
                4 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(activityInfoM.clickUrl)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Type 4 falls back to the in-app web view when no activity resolves the URL,
                    // and a failed start shows a toast instead of crashing.
                    if (CommonUtil.isIntentResolvable(context, intent)) {
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastHelper.showToast(context, "Permission denied")
                        }
                    } else {
                        WebViewActivity.open(context, activityInfoM.clickUrl)
                    }
                }
            }

            StatReporter.getInstance().newEvent().setName("Icon位点击").setId(134000).setType(1)
                .setParams(
                    JsonBuilder.create().initJson().put("game_id", activityInfoM.gameId)
                        .toJsonString()
                ).build().send(context)

            val args = HashMap<String, Any>().apply {
                put("icon_id", activityInfoM.gameId)
                put("icon_name", activityInfoM.name ?: "")
            }
            AnalyticsTracker.trackEvent(context, "icon_click", args)
        }
    }

    /**
     * Adds the ad marker and GIF views to the base icon views and stores itself in the view tag.
     */
    inner class ActivityHolder(view: View) : BaseIconHolder(view) {
        val signView: ImageView
        val gifView: ImageView
        init {
            signView = view.findViewById<View>(R.id.iv_sign) as ImageView
            gifView = view.findViewById<View>(R.id.item_app_icon_gif) as ImageView
            view.tag = this
        }
    }

    inner class RewardHolder(view: View) : BaseIconHolder(view) {

        init {
            view.tag = this
        }
    }

    /**
     * The crown animation drawable, 55 dp width and label are set once per holder;
     * onBindViewHolder only starts the animation and sets the tap handler.
     */
    inner class VipHolder(view: View) : BaseIconHolder(view) {

        init {
            iconView.setImageResource(R.drawable.anim_icon_crown_gift)
            iconView.layoutParams.width = DensityUtil.dp2px(context, 55f)
            nameView.setText(R.string.get_vip)
            view.tag = this
        }
    }

    /**
     * Fixed icon, label and corner marker for the privacy tile; binding only installs the tap
     * handler.
     */
    inner class PrivacyHolder(view: View) : AppIconHolder(view) {

        init {
            iconView.setImageResource(R.drawable.icn_sz)
            nameView.setText(R.string.priv_sz)
            signView.setBackgroundResource(R.drawable.corner_pre)
            view.tag = this
        }
    }

    /**
     * The plus image is set as the icon's background, not its image.
     */
    inner class AddHolder(view: View) : BaseIconHolder(view) {

        init {
            iconView.setBackgroundResource(R.drawable.icn_add)
            nameView.setText(R.string.add)
            view.tag = this
        }
    }

    /**
     * The "new" badge image is set once; bindRecommendHolder toggles visibility on each bind.
     */
    inner class NewBadgeHolder(view: View) : AppIconHolder(view) {

        init {
            hintView.setImageResource(R.drawable.point_new)
            hintView.visibility = View.VISIBLE
            view.tag = this
        }
    }

    /**
     * Adds the unsupported-app mask and the pre-selection state used by bindAppHolder.
     */
    inner class UseHolder(view: View) : AppIconHolder(view) {
        @JvmField
        var selected = false

        val maskView: RelativeLayout

        init {
            maskView = view.findViewById<View>(R.id.rl_item_mask) as RelativeLayout
            // The front overlay image is set only for holders created while the instance editMode
            // is false; holders made in edit mode keep the layout's default.
            if (!editMode) {
                frontView.setImageResource(R.drawable.icon_front)
            }
            view.tag = this
        }
    }

    /**
     * The cell's params become an iconSize square of RelativeLayout type.
     */
    inner class SpaceHolder(view: View) : ItemHolder(view) {

        init {
            view.layoutParams = RelativeLayout.LayoutParams(iconSize, iconSize)
        }
    }

    /**
     * Common base type so one adapter type parameter covers every cell kind.
     */
    open inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Shared lookups for cells with icon, name and hint dot; the inflated layout must contain
     * root_relative, item_app_icon, item_app_name and hint_point, or the casts fail.
     */
    open inner class BaseIconHolder(view: View) : ItemHolder(view) {
        private val rootView: RelativeLayout
        val iconView: ImageView
        val nameView: TextView
        val hintView: ImageView

        init {
            rootView = view.findViewById<View>(R.id.root_relative) as RelativeLayout
            iconView = view.findViewById<View>(R.id.item_app_icon) as ImageView
            nameView = view.findViewById<View>(R.id.item_app_name) as TextView
            hintView = view.findViewById<View>(R.id.hint_point) as ImageView
            rootView.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            setItemBackground(view)
        }
    }

    /**
     * Richer lookups for app-style cells; besides the base ids the layout must contain item_front,
     * delete_item, edit_item and iv_sign.
     */
    open inner class AppIconHolder(view: View) : ItemHolder(view) {
        val rootView: RelativeLayout
        val iconView: ImageView
        val frontView: ImageView
        val nameView: TextView
        val hintView: ImageView
        val deleteView: ImageView
        val editView: ImageView
        val signView: ImageView
        init {
            rootView = view.findViewById<View>(R.id.root_relative) as RelativeLayout
            iconView = view.findViewById<View>(R.id.item_app_icon) as ImageView
            frontView = view.findViewById<View>(R.id.item_front) as ImageView
            nameView = view.findViewById<View>(R.id.item_app_name) as TextView
            hintView = view.findViewById<View>(R.id.hint_point) as ImageView
            deleteView = view.findViewById<View>(R.id.delete_item) as ImageView
            editView = view.findViewById<View>(R.id.edit_item) as ImageView
            signView = view.findViewById<View>(R.id.iv_sign) as ImageView
            rootView.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            setItemBackground(view)
        }
    }

    /**
     * 获取类型对应Adapter列表中的起始索引
     */
    fun getPositionOffset(viewType: Int): Int {
        // Sums the sizes of all sections before the requested type, so a hidden section still has
        // a valid offset; with VIP 1, privacy 0, activities 2 and ads 0, ITEM_APP starts at 3. An
        // unknown type throws.
        var offset = 0
        for (type in itemTypeList) {
            if (viewType == type) {
                return offset
            }
            offset += getItemCountOfType(type)
        }
        throw IllegalStateException("Unexpected type: $viewType")
    }

    fun unregister() {
        // Removes the same listener instance added in init, so DataStore no longer rebinds or
        // holds this adapter.
        isUnregistered = true
        DataStore.editMode().removeListener(dataListener)
    }

    fun onDetach() {

    }

    /**
     * Built only when the tracker invokes the lambda, on the add worker thread; refer is always
     * "recommend" and the binary field reports 64 or 32 from the package's ABI.
     */
    private fun buildAddAppParams(pkg: String) = mapOf(
        "refer" to "recommend",
        "is_first" to if (FirstLaunchStats.isFirstAdd(context)) "yes" else "no",
        "package_name" to pkg,
        "clone_name" to PackageUtil.getApkLabel(context, pkg),
        "cloned_vercode" to PackageUtil.getVersionCode(context, pkg),
        "cloned_vername" to PackageUtil.getVersionName(context, pkg),
        "cloned_binary" to if (ApkFileUtil.isArm64App(context, pkg)) "64" else "32"
    )
}
