/*
 * Shows a popup listing the apps inside the virtual space that can take the incoming share intent,
 * then hands the intent to the one the user picks. onCreate gathers (activity, user id, name,
 * icon) entries through collectShareInfos, shows them in a four-column grid and slides the popup
 * in. Tapping an item sends a copy of the incoming intent to that activity under its user id and
 * finishes. A touch that no child view consumes slides the popup out and finishes. If nothing
 * matches, a toast is shown and the activity closes.
 */
package com.tellatia.l6v

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.downloaded.AppListManager
import app.util.text.gone
import app.util.text.orEmptyList
import app.util.text.visible
import app.manager.PlatformBridge
import app.manager.ToastHelper

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.ImageLoader
import com.galtenor.kxqp.util.VipStatus

import java.util.Objects

/**
 * Popup that lists the apps inside the virtual space which can receive the incoming share intent.
 */
class ShareCenterActivity : BaseActivity(), DialogInterface.OnCancelListener {
    /**
     * This view starts gone and becomes visible only when the slide-in animation ends.
     * onTouchEvent checks that visibility, so a touch during the slide-in does not dismiss the
     * popup.
     */
    private lateinit var mPopupView: View
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.share_center_main)
        mPopupView = findViewById(R.id.lv_popup)
        mPopupView.gone()

        // The virtual environment is initialised here, before collectShareInfos queries app lists
        // and activities through it.
        if (!InitHelper.isVmInited()) {
            InitHelper.vmInit(mContext)
        }

        val infoSet = collectShareInfos()
        // With no entries the popup is never shown: the user gets a toast and the activity
        // finishes.
        if (infoSet.isEmpty()) {
            ToastHelper.showToastResId(this, R.string.no_share_apps)
            finish()
        } else {
            val rv = findViewById<RecyclerView>(R.id.gv_share_center)
            rv.layoutManager = GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false)
            rv.adapter = ShareAdapter(infoSet)
            mPopupView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_ok_in).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        mPopupView.visible()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            })
        }
    }

    private fun collectShareInfos(): Set<ShareInfo> {
        val infoSet: MutableSet<ShareInfo> = LinkedHashSet()
        // During a VIP trial every user id from PlatformBridge is searched; otherwise only user 0
        // is searched.
        var userIds: List<Int> = if (VipStatus.isVipTrial(mContext)) {
            PlatformBridge.getInstance().getUserIds()
        } else {
            listOf<Int>(0)
        }

        // The query intent copies only the action and type of the incoming intent, so activities
        // are matched on those two alone.
        val intent = Intent(getIntent().action)
        intent.type = getIntent().type
        // WeChat's image share activity is matched separately with a wildcard type
        val wechatImgIntent = Intent(getIntent().action)
        wechatImgIntent.type = "*/*"
        wechatImgIntent.setPackage(PACKAGE_NAME_WECHAT)

        for (userId in userIds) {
            val appInfos = AppListManager.getInstance(this)
                .loadAppList(-1, userId)
            val resolveInfos =
                PlatformBridge.getInstance().queryIntentActivities(this, userId, intent)
                    .orEmptyList().toList()

            for (appInfo in appInfos) {
                // Only the first matching activity per app is taken, so an app with several share
                // targets yields one entry.
                val ri = resolveInfos.find { appInfo != null && it.activityInfo.packageName == appInfo.packageName }
                if (ri != null) {
                    // The LinkedHashSet keeps entries in order of user, then app list order. Since
                    // equality is uid plus app name, a WeChat entry added here makes the
                    // ShareImgUI entry at 180 for the same user a no-op.
                    infoSet.add(ShareInfo(ri, userId, appInfo.appName, appInfo.iconPath))
                }
            }

            val wechatApp =
                appInfos.find { PACKAGE_NAME_WECHAT == it.packageName }
            if (wechatApp != null) {
                val wxActs =
                    PlatformBridge.getInstance().queryIntentActivities(this, userId, wechatImgIntent)
                val wxImgAct = wxActs?.find { SHARE_ACTIVITY_NAME == it.activityInfo.name }
                if (wxImgAct != null) {
                    infoSet.add(
                        ShareInfo(
                            wxImgAct,
                            userId,
                            wechatApp.appName,
                            wechatApp.iconPath
                        )
                    )
                }
            }
        }

        return infoSet
    }

    override fun onCancel(dialog: DialogInterface) {
        finish()
    }

    /**
     * The views are configured once per holder here; binding only changes the name, the icon and
     * the click listener.
     */
    private inner class ShareItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        val root: LinearLayout
        val appIcon: ImageView
        private val notInstalledMark: ImageView
        private val newMark: ImageView
        private val deleteMark: ImageView

        private val shortcutMark: ImageView

        val appNameView: TextView
        private val front: ImageView

        init {
            root = v.findViewById(R.id.share_root)
            appIcon = v.findViewById(R.id.share_item_app_icon)
            notInstalledMark = v.findViewById(R.id.share_app_not_install)
            newMark = v.findViewById(R.id.share_app_new_icon)
            deleteMark = v.findViewById(R.id.share_delete_markView)

            shortcutMark = v.findViewById(R.id.share_shortcut_markView)

            appNameView = v.findViewById(R.id.share_item_app_name)
            front = v.findViewById(R.id.share_item_front)

            v.setBackgroundResource(R.drawable.dr_light_bg)
            front.setImageResource(R.drawable.front)
            front.visible()

            appNameView.visible()
            root.isClickable = true
            root.isLongClickable = true

            deleteMark.setImageResource(R.drawable.app_operate_selector)
            shortcutMark.setImageResource(R.drawable.app_operate_selector)
            appNameView.visible()
            appIcon.visible()
            appNameView.setTextColor(
                ResourcesCompat.getColor(
                    mContext.getResources(),
                    R.color.app_text_color,
                    null
                )
            )
        }
    }

    private inner class ShareAdapter(infoSet: Set<ShareInfo>) :
        RecyclerView.Adapter<ShareItemHolder>() {
        /**
         * The set is copied into a list so positions index the entries in their insertion order.
         */
        private val items: ArrayList<ShareInfo> = ArrayList()

        init {
            items.clear()
            items.addAll(infoSet)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemHolder {
            val view: View = LayoutInflater.from(mContext)
                .inflate(R.layout.share_app_item, parent, false)
            return ShareItemHolder(view)
        }

        override fun onBindViewHolder(holder: ShareItemHolder, position: Int) {
            val root = holder.root
            val shareInfo = items[position]
            // The listener captures the position at bind time and uses it to look up the entry on
            // click.
            root.setOnClickListener { view: View? ->
                this.onItemClicked(
                    this,
                    position,
                    this@ShareCenterActivity,
                    view
                )
            }
            holder.appNameView.text = shareInfo.getAppName()
            ImageLoader.loadIntoView(
                mContext,
                shareInfo.getIconPath(),
                R.drawable.default_icon,
                holder.appIcon
            )
        }

        private fun onItemClicked(
            adapter: ShareAdapter,
            position: Int,
            activity: ShareCenterActivity,
            view: View?
        ) {
            // finish() runs right after launchItem returns, while the actual send is still queued
            // through AsyncExecutor.executeAfterInit.
            adapter.launchItem(position)
            activity.finish()
        }

        fun launchItem(position: Int) {
            val shareInfo = items[position]
            // forward the original share intent to the chosen activity inside the virtual space
            val launchIntent = Intent(getIntent())
            launchIntent.setComponent(
                ComponentName(
                    shareInfo.getResolveInfo().activityInfo.applicationInfo.packageName,
                    shareInfo.getResolveInfo().activityInfo.name
                )
            )
            // FLAG_ACTIVITY_FORWARD_RESULT passes any result back to whoever started this activity
            // rather than to this activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
            AsyncExecutor.executeAfterInit {
                startIntentSafely(
                    shareInfo,
                    launchIntent
                )
            }
        }

        private fun startIntentSafely(
            shareInfo: ShareInfo,
            launchIntent: Intent
        ) {
            try {
                // getUid() holds the user id the entry was found under, so the intent is started
                // for that user.
                PlatformBridge.getInstance().getIntentResult(shareInfo.getUid(), launchIntent)
            } catch (ignored: Exception) {
                // Failures are only printed; the activity has already finished, so the user sees
                // no error.
                ignored.printStackTrace()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_MASK strips the pointer index bits, so a down event from any pointer matches.
        // Activity.onTouchEvent only receives touches that no view consumed, such as taps outside
        // the popup.
        when (event.action and MotionEvent.ACTION_MASK) {
            // The isFinishing check stops a second tap from starting the slide-out again while the
            // first one runs.
            MotionEvent.ACTION_DOWN -> if ((mPopupView.visibility == View.VISIBLE) && !isFinishing) {
                mPopupView.startAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.bottom_ok_out).apply {
                        setAnimationListener(object :
                            Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                            }

                            override fun onAnimationEnd(animation: Animation) {
                                mPopupView.gone()
                                finish()
                            }

                            override fun onAnimationRepeat(animation: Animation) {
                            }
                        })
                    })
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * uid here is the virtual space user id passed from collectShareInfos, not an app uid.
     */
    private inner class ShareInfo(
        private var resolveInfo: ResolveInfo,
        private var uid: Int,
        private var appName: String,
        private var iconPath: String
    ) {
        fun getResolveInfo(): ResolveInfo {
            return resolveInfo
        }

        fun getUid(): Int {
            return uid
        }

        fun getAppName(): String {
            return appName
        }

        fun getIconPath(): String {
            return iconPath
        }

        /**
         * Equality ignores the resolve info and the icon, so two entries for the same app name
         * under the same user count as one in the set.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is ShareInfo) return false
            return uid == o.uid && appName == o.appName
        }

        override fun hashCode(): Int {
            return Objects.hash(uid, appName)
        }
    }

    companion object {
        private const val PACKAGE_NAME_WECHAT = "com.tencent.mm"
        private const val SHARE_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareImgUI"
    }
}
