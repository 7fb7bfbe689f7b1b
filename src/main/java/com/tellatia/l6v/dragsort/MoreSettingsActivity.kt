/*
 * Runs the settings screen. initViews tags each row with a number and registers the activity as
 * its click listener, and onClick maps that number to a screen opened with a slide animation plus
 * an analytics event. The private-zone row instead flips the toggle view, the in-memory flag and
 * the stored VipStatus value together. That change reaches the rest of the app only by a broadcast
 * in onStop, sent only when the flag differs from the last snapshot. onResume shows or hides the
 * account deletion row from VipPrefs.
 */
package com.tellatia.l6v.dragsort

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import app.bi.EventTracker
import app.util.text.invisible
import app.util.text.setSafeClickListener
import app.util.text.visible
import app.meldara.VipPrefs

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.AccountDeletionActivity
import com.galtenor.kxqp.ui.CollectLogsActivity
import com.galtenor.kxqp.ui.SubManagerActivity
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.VipStatus
import com.ads.vip.PrivateToggleView
import com.app.ui.dragsort.HelpContentActivity

/**
 * 设置界面
 */
class MoreSettingsActivity : BaseFragmentActivity() {
    private lateinit var mContext: Context

    private lateinit var mPrivateToggle: PrivateToggleView
    private var initialPrivateEnabled = false  // 初始状态
    /**
     * Starts equal to initialPrivateEnabled and is flipped by each tap on the private-zone row.
     */
    private var privateEnabled = false         // 当前状态
    private lateinit var privateZoneLayout: RelativeLayout
    private lateinit var mRlAccountDeletion: View

    override fun onClick(v: View) {
        // The tag set by bindClickableView is read back as text and parsed, so it has to be an
        // integer.
        val tag = v.tag.toString().toInt()
        when (tag) {
            1 -> {
                startActivity(
                    Intent(this, TaskManagerActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
                EventTracker.trackEvent("da_click_memory")
            }

            2 -> {
                startActivity(
                    Intent(this, HelpContentActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
            }

            3 -> {
                startActivity(
                    Intent(this, FeedbackActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
            }

            // The about and update rows share one destination and one event.
            4, 5 -> {
                startActivity(
                    Intent(this, AboutActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
                EventTracker.trackEvent("da_click_settings_about")
            }

            6 -> {
                // The view, the flag and the stored setting change in one step, so they stay in
                // step with each other.
                mPrivateToggle.toggle()
                privateEnabled = !privateEnabled
                VipStatus.setToggle(mContext, privateEnabled)
                // The event records the state after the tap, for example "on" when it goes from
                // off to on.
                EventTracker.trackEventWith("da_click_private_zone") {
                    mapOf("switch" to if (privateEnabled) "on" else "off")
                }
            }

            7 -> {
                startActivity(
                    Intent(this, SubManagerActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
                EventTracker.trackEvent("da_click_subscription_management")
            }

            8 -> {
                startActivity(
                    Intent(this, CollectLogsActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
                EventTracker.trackEvent("da_click_collect_logs")
            }

            9 -> {
                startActivity(
                    Intent(this, AccountDeletionActivity::class.java),
                    ActivityOptions.makeCustomAnimation(
                        this, R.anim.slide_left_in, R.anim.slide_left_out
                    ).toBundle()
                )
                EventTracker.trackEvent("da_click_account_deletion")
            }
        }
    }

    private fun initViews() {
        mContext = this
        findViewById<TextView>(R.id.tv_title).setText(R.string.setting)
        // The back button has no tag and does not go through onClick.
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        bindClickableView<View>(R.id.rl_task_manager, 1)
        bindClickableView<View>(R.id.rl_faqs, 2)
        bindClickableView<View>(R.id.rl_feedback, 3)
        bindClickableView<View>(R.id.rl_about, 4)
        bindClickableView<View>(R.id.rl_update, 5)
        privateZoneLayout = bindClickableView(
            R.id.set_private, 6
        )

        bindClickableView<View>(R.id.rl_subscription_manager, 7)
        bindClickableView<View>(R.id.rl_collect_logs, 8)
        mPrivateToggle = findViewById(R.id.private_toggle)
        // Keeps the toggle from handling its own taps, leaving state changes to the row's onClick
        // branch.
        mPrivateToggle.isClickable = false

        // This snapshot is what onStop compares against. onStop refreshes it after a broadcast,
        // so it holds the value the home was last told.
        initialPrivateEnabled = VipStatus.isToggleOn(mContext)
        mPrivateToggle.setOpenOn(initialPrivateEnabled)
        privateEnabled = initialPrivateEnabled

        // Bound with the other rows, but its visibility is set in onResume.
        mRlAccountDeletion = bindClickableView(R.id.rl_account_deletion, 9)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_setting)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // 根据标志显示或隐藏账号注销入口
        if (VipPrefs.isVipFlagSet(mContext)) mRlAccountDeletion.visible()
        else mRlAccountDeletion.invisible()
    }


    override fun onStop() {
        super.onStop()
        // Nothing is broadcast if the net state is unchanged since the last broadcast, for example
        // after toggling twice.
        if (initialPrivateEnabled != privateEnabled) {
            // The action name is built from the package name, and setPackage limits delivery to
            // receivers in this package.
            val intent = Intent(mContext.packageName + ".action.switch.button")
            intent.putExtra("behavior", 2)
            intent.setPackage(mContext.packageName)
            mContext.sendBroadcast(intent)
            // Resetting the snapshot means a later stop with no new taps sends nothing.
            initialPrivateEnabled = privateEnabled
        }
    }

    /**
     * T is inferred from the caller, as with the RelativeLayout field; the tag stored here is the
     * key onClick switches on.
     */
    private fun <T : View> bindClickableView(id: Int, tag: Int): T {
        val view = findViewById<T>(id)
        view?.run {
            this.tag = tag
            setSafeClickListener(this@MoreSettingsActivity)
        }
        return view!!
    }

    companion object
}
