/*
 * Decides where an app launch goes. A launch carrying push data is handed to PushResolveActivity.
 * A launch from the launcher icon records statistics, then either opens the main screen at once
 * or, while the "nav" preference is unset, runs first-open tracking and shows the splash layout
 * with the privacy-rights dialog. The "guide_viewed" preference, read into mGuided in onCreate,
 * gates both the A/B style draw and the new-user markers. Leaving through startMain launches the
 * main screen after one second and arms mStopToFinish so onStop tries finishing again.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.push.FirebaseMessageUtil
import com.galtenor.kxqp.push.PushResolveActivity
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.util.AddDataBuildUtil
import com.galtenor.kxqp.util.AdjustUtil
import com.galtenor.kxqp.util.AssistantHelper
import com.galtenor.kxqp.util.CommonDataUtil
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.FirstActiveStatisticUtil
import com.galtenor.kxqp.util.GAUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.PrivacyRightsUtil
import com.galtenor.kxqp.util.RecommendListUtil
import com.galtenor.kxqp.util.ServiceAbUtil
import com.galtenor.kxqp.util.ThreadPool
import com.galtenor.kxqp.util.UmengAgentUtil
import com.galtenor.kxqp.util.VersionLimitUtil
import com.galtenor.multiaccount.export.R
import com.galtenor.kxqp.provider.AppContextHolder
import com.app.common.helper.MainActivityLauncher
import com.app.common.helper.SharedPrefsUtil
import java.util.Random
import java.util.concurrent.TimeUnit

class StartActivity : Activity() {

    /**
     * Set by startMain after the main screen is launched; onStop consumes and clears it so a later
     * stop does not finish again.
     */
    private var mStopToFinish: Boolean = false
    private lateinit var mContext: Context
    /**
     * Main-looper handler with no message handling of its own, used only to post the delayed
     * pre-start and uninstall steps in initStart.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {}
    /**
     * True once the guide was viewed; when true, setABTest does nothing and initStart skips the
     * new-user markers.
     */
    private var mGuided: Boolean = false

    companion object {
        private const val TAG = "StartActivity"
        /**
         * Constant true, so onCreate always calls setABTest before routing the launch.
         */
        private const val AB_TEST = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d(TAG, "onCreate: ")
        mContext = this@StartActivity
        mGuided = SharedPrefsUtil.getBooleanSpValue(mContext, "hello", "guide_viewed", false)

        if (AB_TEST)
            setABTest()

        val intent = intent

        // Push payload built from the launching intent; when enterWithPush accepts it, the desktop
        // statistics and initStart are skipped entirely.
        val pushData = PushData.buildPushData(intent)
        val enterWithPush = FirebaseMessageUtil.enterWithPush(pushData)
        if (enterWithPush) {
            PushResolveActivity.startActivity(mContext, pushData, 2)
            // The number passed to finishSelf is only written to the log to tell the calling sites
            // apart.
            finishSelf(42)
        } else {
            // Desktop-launch event with primary keys 1000 and 1, sent through buildImmediate
            // before initStart runs.
            val builder = StatisticsBuilder.getInstance().builder()
                .setDescription("启动双开(从桌面图标进入)")
                .setPriKey1(1000)
                .setPriKey2(1)
                .setIntKey0()
            builder.buildImmediate(mContext)

            GAUtil.trackEvent(mContext, "enter_app_from_desktop")
            initStart()
        }
    }

    private fun initStart() {
        LogUtil.d(TAG, "initStart: ")
        // An unset "nav" flag (default false) takes the first-open path; once it is true the
        // activity just forwards to the main screen and finishes.
        val isNav = SharedPrefsUtil.getBooleanSpValue(mContext, "hello", "nav", false)
        LogUtil.d(TAG, "mIsNav=$isNav")
        if (!isNav) {
            VersionLimitUtil.setNewUserVersion(mContext)
            FirstActiveStatisticUtil.firstInTime(mContext)
            GAUtil.trackEvent(mContext, "new_users")
            AdjustUtil.trackEvent(AdjustUtil.EVENT_FIRST_OPEN)

            val newUser = CommonDataUtil.isNewUser(mContext, 0)
            LogUtil.d(TAG, "initStart: newUser = $newUser")
            if (newUser) {
                val uninstallApp = AssistantHelper.uninstallApp(mContext)
                LogUtil.d(TAG, "initStart: $uninstallApp")
                // A null result from uninstallApp starts a chain on the main looper: 200 ms later
                // preStartBit32Apk runs, and 200 ms after that uninstallApp is called again.
                if (uninstallApp == null) {
                    mHandler.postDelayed({
                        AssistantHelper.preStartBit32Apk(mContext)
                        mHandler.postDelayed({
                            AssistantHelper.uninstallApp(mContext)
                        }, 200)
                    }, 200)
                }
            }

            // new_usr and the new-user time are recorded only while the guide has not been viewed.
            if (!mGuided) {
                SharedPrefsUtil.setBooleanSpValue(mContext, "hello", "new_usr", true)
                DataStore.setNewUserTime()
            }
            // The splash layout stays on screen under the privacy dialog until one of its
            // callbacks leaves the activity.
            setContentView(R.layout.layout_splash_page)
            showPrivacyRightDialog()
        } else {
            startMainActivity()
            finishSelf(643)
        }
    }

    private fun showPrivacyRightDialog() {
        val privacyRightsUtil = PrivacyRightsUtil.getInstance()
        // onContinue and onClickAgree both leave through startMain; only agreeing also starts the
        // background app-list, network-callback and hot-package loading plus UmengAgentUtil.init,
        // while refusing just finishes.
        privacyRightsUtil.showPrivacyRightDialog(mContext, object : PrivacyRightsUtil.Callback {
            override fun onContinue() {
                startMain()
            }

            override fun onClickAgree() {
                startMain()
                ThreadPool.io {
                    AddDataBuildUtil.getAppInfoList(mContext)
                    val networkHelper = NetworkHelper.getInstance()
                    networkHelper.registerNetworkCallback(mContext)
                    RecommendListUtil.getHotPackages(mContext, true)
                }
                UmengAgentUtil.init(mContext)
            }

            override fun onClickRefuse() {
                finishSelf(601)
            }
        })

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil.d(TAG, "onNewIntent: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy: ")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume: ")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d(TAG, "onStop: ")
        if (mStopToFinish) {
            mStopToFinish = false
            finishSelf(3110)
        }
    }

    private fun setABTest() {
        if (!mGuided) { // 第一次安装显示ab测试数据
            val preferences = getSharedPreferences("global_config", Context.MODE_PRIVATE)
            val defDisplayStyle = preferences.getInt("defDisplayStyle", -1)
            val ab = true
            LogUtil.d(TAG, "setABTest: $ab mGuided = $mGuided defDisplayStyle:$defDisplayStyle")
            // -1 means no style is stored yet, so an already stored style is never replaced here.
            if (defDisplayStyle == -1) {
                // Fallback style used when getWeightedIndex returns -1; if AB_ARR_FOR_HELLO is
                // empty nothing is stored, so the draw is tried again on the next launch while
                // mGuided stays false.
                var defStyle = 103
                if (AppContextHolder.AB_ARR_FOR_HELLO.isNotEmpty()) {
                    val index = getWeightedIndex()
                    if (index != -1) {
                        defStyle = AppContextHolder.AB_ARR_FOR_HELLO[index].abCode
                    }

                    LogUtil.d(TAG, "setABTest: defDisplayStyle:$defStyle")
                    preferences.edit().putInt("defDisplayStyle", defStyle).apply()
                    val abGroup = ServiceAbUtil.abGroupCache
                    DataStore.abTestType.setValue(abGroup)
                }
            }
            // Runs on every launch while the guide is unviewed, even when a style was already
            // stored.
            checkSent(mContext)
        }
    }

    /**
     * Picks an entry with probability proportional to its weight by drawing next from [0,
     * size*1000) and subtracting weight*total per entry. With weights 0.3 and 0.7, total is 2000;
     * a draw of 900 passes the first entry's 600, leaves 300, and 300 < 1400 returns 1. If the
     * weights sum below 1, a draw can exceed them all and -1 is returned.
     */
    private fun getWeightedIndex(): Int {
        val random = Random()
        val randomNum = AppContextHolder.AB_ARR_FOR_HELLO.size
        val total = randomNum * 1000
        var next = random.nextInt(total).toDouble()
        for ((i, num) in AppContextHolder.AB_ARR_FOR_HELLO.withIndex()) {
            val weight = num.weight * total
            if (next < weight) {
                return i
            }
            next -= weight
        }
        return -1
    }

    private fun checkSent(context: Context) {
        // FIRST_SENT in the UPLOADTIME preferences makes the basic-info upload a one-time step.
        val preferences = context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE)
        var firstSent = preferences.getBoolean("FIRST_SENT", false)
        LogUtil.d(TAG, "onPost   jsonString: newUserStatistic checkSent: $firstSent")
        if (!firstSent) {
            ThreadPool.statistic {
                val statisticsManager = StatisticsManager.getInstance(context)
                // Read again on the statistic thread so that a send completed after the first
                // check is not repeated.
                firstSent = preferences.getBoolean("FIRST_SENT", false)
                LogUtil.d(TAG, "onPost   jsonString: newUserStatistic run: $firstSent, $statisticsManager")
                if (statisticsManager != null && !firstSent) {
                    val boolean = statisticsManager.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, ServiceAbUtil.abGroupCache, true)
                    LogUtil.d(TAG, "onPost   jsonString: newUserStatistic checkSent = $boolean")
                    if (boolean) {
                        // Keeps an existing UPDATA_TIME and stores the current time only when none
                        // is saved; FIRST_SENT is set only after the upload returns true, so a
                        // failed upload is retried on a later launch.
                        val upTime = preferences.getLong("UPDATA_TIME", System.currentTimeMillis())
                        preferences
                            .edit().putLong("UPDATA_TIME", upTime).putBoolean("FIRST_SENT", true).apply()
                    }
                }
            }
        }
    }

    fun finishSelf(line: Int) {
        LogUtil.d(TAG, "finishSelf: line = $line isFinishing = $isFinishing")
        // finish is called only when CommonUtil.activityLegal accepts this activity; otherwise the
        // call only logs.
        if (CommonUtil.activityLegal(this)) {
            finish()
        }
    }

    fun startMain() {
        // One-second delay on the main thread before launching; setting mStopToFinish lets onStop
        // retry finishing if this finishSelf call does not finish.
        ThreadPool.mainDelayed({
            MainActivityLauncher.startActivity(mContext)
            mStopToFinish = true
            finishSelf(595)
        }, TimeUnit.SECONDS.toMillis(1))
    }

    /**
     * Launches without delay and does not arm mStopToFinish, unlike startMain.
     */
    private fun startMainActivity() {
        MainActivityLauncher.startActivity(mContext)
    }
}
