/*
 * Routes each launch: a push payload in the intent is handed to PushResolveActivity and the splash
 * closes, otherwise startInit uses DataStore flags set by MainActivity to open it at once or run
 * first-launch setup. The setup records new-user statistics, marks the user as new, shows the
 * splash layout and the privacy dialog. Both agreement callbacks open MainActivity one second
 * later through launchMainAndFinish. The first agreement also starts identifier, attribution,
 * network and BI work on an IO thread. The active-user statistic is uploaded in the background and
 * retried on later launches until an upload reports success.
 */
package com.app.ui.dragsort

import app.bi.BiManager
import app.bi.EventTracker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import attribution.galdelia.GaldeliaManager
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.push.PushResolveActivity
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BasePaddingActivity
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AssistantPermissionHelper
import com.galtenor.kxqp.util.BiPublicParams
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.FirstLaunchStats
import com.galtenor.kxqp.util.IdentifierUtils
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.NewUserHelper
import com.galtenor.kxqp.util.NewUserVersionHelper
import com.galtenor.kxqp.util.ApkPathHelper as PluginUtil
import com.galtenor.kxqp.util.PrivacyDialog
import com.galtenor.kxqp.util.RecommendListUtil
import com.galtenor.kxqp.util.ServiceAbUtil
import com.galtenor.kxqp.util.SingularTracker
import com.galtenor.kxqp.util.StartupHotAppListUtil
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.TiktokInitializer
import app.util.text.isTrue
import app.prefs.SpManager
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SplashActivity : BasePaddingActivity() {
    companion object {
    }

    /** 当前 Activity 上下文 */
    private lateinit var appContext: Context

    /** 为 true 时在 onStop 中结束当前页面 */
    private var finishOnStop = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = this
        DataStore.init(this)
        val pushData = PushData.parseFromIntent(intent)
        if (!pushData.isEmpty()) {
            PushResolveActivity.resolve(this.appContext, pushData, 2)
            // finishSelf finishes only while CommonUtil.isActivityAlive reports the activity
            // alive.
            finishSelf(42)
        } else {
            AnalyticsTracker.trackEvent(appContext, "enter_app_from_desktop")
            startInit()
        }
    }

    /**
     * Posted Runnables run themselves instead of going through handleMessage, so the delayed steps
     * below do not depend on onMainMessage.
     */
    private val delayHandler = LambdaHandler { msg: Message -> onMainMessage(this, msg) }

    private fun onMainMessage(handler: Handler, msg: Message) {
    }

    private fun startInit() {
        val mainEntered = DataStore.mainEntered().get()
        // mainEntered is set once MainActivity builds its fragment, so every launch after the
        // first main screen skips setup.
        if (mainEntered) {
            MainActivity.start(appContext)
            finishSelf(643)
        } else {
            // This runs on each launch that has not yet reached the main screen, and uploads only
            // while no upload has succeeded.
            reportNewUser(this)

            val initialized = DataStore.firstInitDone().get()
            // The setup block runs only until firstInitDone is set, which ensureDefaults in
            // MainActivity does together with mainEntered.
            if (!initialized) {
                NewUserVersionHelper.initNewUserVersion(appContext)
                FirstLaunchStats.recordFirstInTime(appContext)
                AnalyticsTracker.trackEvent(appContext, "new_users")

                val isNewUser = PluginUtil.isNewUser(appContext, 0)
                if (isNewUser) {
                    val ret = AssistantPermissionHelper.uninstallSocialApps(appContext)
                    // Only a null result starts the chain: prepareData after 200 ms, then loadData
                    // 200 ms later. Example: a null return at t=0 gives the pre-start request at
                    // 200 ms and the second uninstallSocialApps call at 400 ms.
                    if (ret == null) {
                        delayHandler.postDelayed({ prepareData() }, 200)
                    }
                }

                SpManager.putSpBoolean(appContext, "hello", "new_usr", true)
                DataStore.onNewUserInit()
                // The layout is set only in this first-launch branch, just before the privacy
                // dialog appears over it.
                setContentView(R.layout.layout_splash_page)
                showPolicy()
            }
        }
    }

    private fun prepareData() {
        AssistantPermissionHelper.startPreStartRequest(appContext)
        delayHandler.postDelayed({ loadData() }, 200)
    }

    private fun loadData() {
        AssistantPermissionHelper.uninstallSocialApps(appContext)
    }

    private fun reportNewUser(context: Context) {
        val uploaded = DataStore.activeUploaded().get()
        if (!uploaded) {
            AsyncExecutor.executeStatistic { uploadActiveStat(context) }
        }
    }

    private fun uploadActiveStat(context: Context) {
        val ret = StatisticsManager.getInstance(context)?.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, ServiceAbUtil.getAbTestType(), true)
        // The uploaded flag and its time are stored only on a true result, so a failed upload is
        // tried again on the next launch that reaches reportNewUser.
        if (ret.isTrue()) {
            DataStore.activeUploaded().put(true)
            DataStore.activeUploadTime().put(System.currentTimeMillis())
        }
    }

    private fun showPolicy() {
        PrivacyDialog.showPrivacyDialog(
            appContext,
            object : PrivacyDialog.PrivacyCallback {
                override fun onAgreed() {
                    // The main screen is scheduled first, so its one-second timer runs alongside
                    // the IO work below and does not wait for it.
                    scheduleMainLaunch()

                    // This IO block runs only on fresh agreement; onAlreadyAgreed schedules the
                    // main screen and nothing else.
                    AsyncExecutor.executeIo {
                        IdentifierUtils.getGAid(appContext)

                        SingularTracker.initSingular(appContext)

                        GaldeliaManager.startAttribution(DataStore.attributionConfig())

                        val helper = NetworkHelper.getInstance()
                        helper.init(appContext)

                        // The attribute callback is registered before BiManager.start, and
                        // forwards each attribute map to BiPublicParams.
                        BiManager.setAttrCallback { attrs: HashMap<String, Any> -> uploadPublicParams(attrs) }
                        BiManager.start(application, this@SplashActivity)
                        NewUserHelper.init()
                        StartupHotAppListUtil.startInit(appContext)
                        RecommendListUtil.loadList(appContext, true)
                        TiktokInitializer.startTrack()
                    }
                    EventTracker.track("da_agree_policy")
                }

                override fun onAlreadyAgreed() {
                    scheduleMainLaunch()
                }

                private fun uploadPublicParams(attrs: HashMap<String, Any>) {
                    BiPublicParams.schedulePublicParamsUploadNoSuspend(attrs)
                }
            },
        )

        EventTracker.track("da_policy_page")
    }

    /** 启动主界面并完成当前页面 */
    private fun launchMainAndFinish() {
        MainActivity.start(appContext)
        // The flag is set before finishSelf, so if the alive check skips finish() here, onStop
        // still finishes the splash when MainActivity covers it.
        finishOnStop = true
        finishSelf(595)
    }

    fun finishSelf(line: Int) {
        if (CommonUtil.isActivityAlive(this)) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        if (finishOnStop) {
            // Clearing the flag first makes this finish run once per launchMainAndFinish.
            finishOnStop = false
            finishSelf(3110)
        }
    }

    fun scheduleMainLaunch() {
        // Posts launchMainAndFinish to the main thread after TimeUnit converts one second to 1000
        // ms; agreeing at t=0 opens MainActivity at about t=1000 ms.
        AsyncExecutor.postMainDelayed({ launchMainAndFinish() }, TimeUnit.SECONDS.toMillis(1))
    }
}
