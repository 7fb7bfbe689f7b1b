/*
 * Runs the app's startup work from an Activity. Each entry point first asks AdMobPriceUtil for
 * eCPM info on the calling thread, then schedules the rest on AsyncExecutor after a delay.
 * initOnStart delays the shared initModules list by 2 s and checks the update dialog at once,
 * while startServices separately delays the purchase and VIP refresh and the service start by 2 s.
 * initAfterLaunch does both halves in a single task after 500 ms. Because initModules is shared,
 * an Activity that calls both initOnStart and initAfterLaunch runs the whole module list twice.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Intent
import com.galtenor.kxqp.SmtServService
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdMobPriceUtil
import com.galtenor.kxqp.ads.util.NewAdConfigUtil
import com.galtenor.kxqp.pay.util.ProductConfigUtil
import com.galtenor.kxqp.push.PushManager
import app.upload.DeviceInfoUploader
import java.util.concurrent.TimeUnit
import query.QueryCompletionNotifier
import com.galtenor.kxqp.util.TeInfoReporter

/**
 * 统一管理应用启动阶段的各种初始化调用。
 */
object AppStartupInitializer {

    // ========== initOnStart ==========

    /**
     * 延迟2秒初始化业务模块，并检查是否显示更新弹窗
     */
    @JvmStatic
    fun initOnStart(activity: Activity) {
        // Runs synchronously on the caller's thread, before any delayed work is queued.
        AdMobPriceUtil.queryEcpmInfo(activity)
        // TimeUnit turns 2 seconds into 2000 ms; the lambda keeps the Activity referenced until
        // the delayed task has run.
        AsyncExecutor.runIoDelayed({ initModulesDelayed(activity) }, TimeUnit.SECONDS.toMillis(2))
        // Called right away rather than inside the delayed task, so the update check does not wait
        // for the configs that initModules fetches.
        AppUpdateHelper.Companion.getInstance().checkToShowUpdateDialog(activity)
    }

    /**
     * Forwards to initModules; every call in that list runs one after another on the one delayed
     * task, so a slow call holds back all the calls after it.
     */
    private fun initModulesDelayed(activity: Activity) {
        initModules(activity)
    }

    /**
     * 服务启动
     */
    @JvmStatic
    fun startServices(activity: Activity) {
        // 延迟2秒异步启动服务
        AsyncExecutor.runIoDelayed({ startServicesDelayed(activity) }, TimeUnit.SECONDS.toMillis(2))
    }

    /**
     * Order is expiry check, then local VIP refresh, then service start; all three run inside the
     * task that startServices delayed by 2 s.
     */
    private fun startServicesDelayed(activity: Activity) {
        PurchaseManager.checkExpireStatus(activity)
        LocalVipManager.refreshLocalVip(activity)
        // Any exception from startService, such as Android refusing a background service start, is
        // printed and swallowed, so the VIP steps before it stay done.
        try {
            activity.startService(Intent(activity, SmtServService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ========== initAfterLaunch ==========

    /**
     * 延迟500ms初始化业务模块并启动服务
     */
    @JvmStatic
    fun initAfterLaunch(activity: Activity) {
        // Same synchronous price query as initOnStart, so an app calling both entry points queries
        // twice.
        AdMobPriceUtil.queryEcpmInfo(activity)
        // 500L is in milliseconds, a quarter of the delay used by initOnStart and startServices.
        AsyncExecutor.runIoDelayed({ initAfterLaunchDelayed(activity) }, 500L)
    }

    /**
     * Combines initModules with the steps of startServicesDelayed, in the same order, in one task.
     */
    private fun initAfterLaunchDelayed(activity: Activity) {
        initModules(activity)
        // Passes false as a second argument, which the call in startServicesDelayed omits; nothing
        // else differs between the two sequences.
        PurchaseManager.checkExpireStatus(activity, false)
        LocalVipManager.refreshLocalVip(activity)
        try {
            activity.startService(Intent(activity, SmtServService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ========== 共享：初始化业务模块 ==========

    /**
     * 初始化一系列后台任务
     */
    private fun initModules(activity: Activity) {
        // 日常AB分组信息获取
        ServiceAbUtil.getAbInfoForDaily()
        // 获取uid
        UidCache.loadUid(activity)
        // 获取广告配置
        NewAdConfigUtil.fetchAdConfig(activity)
        // 触发查询是否上传未完成任务
        BlockUploader.getInstance().startUploadCheck(activity)
        // 查询推荐列表信息
        RecommendListUtil.queryRecommendList(activity)
        // 查询下载配置
        ObbUtil.queryDownloadConfig(activity)
        // 上传设备信息
        DeviceInfoUploader.handlePossibleUpload(activity)
        // 查询本地vm配置某些能力
        VmCapFlagManager.getInstance(activity).pullFlagConfig()
        // 获取VA虚拟化的伪装信息
        FakeDeviceInfoManager.refreshIfExpired(activity)
        // 查询功能开关列表
        FunctionSwitchManager.refreshIfStale(activity)
        // 查询完成后回调
        QueryCompletionNotifier.notifyQueryComplete(activity)
        // 检测ip地址是否境外
        IpCountryDetector.refreshIpCountry(activity)

        ApiStateReporter.reportApiStateIfDue(activity)
        // 版本检测升级
        VmUpdateManager.requestUpdate(activity)
        // 动态参数问询(横幅开关等)
        DynamicConfig.requestDynamicInfo(activity)
        // 关于互转广告ab的位置
        AdAbPositionUtil.fetchAbPosition(activity)
        // 上传带化配置文件的信息
        TeInfoReporter.reportTeInfo(activity)
        // 查询商品配置(是否连接谷歌商店)
        ProductConfigUtil.queryProductConfig(activity)
        // 查询activity的图标
        ActivityIconUtil.queryActivity(activity)
        // 查询下载任务积分翻倍等信息
        RewardUtil.pullRewardConfigIfDue(activity)
        // 拉取横幅位图片配置
        ActivityBannerUtil.fetchBannerIfStale(activity)
        // 查询打开app显示的本地广告信息
        LocalSplashUtil.getSplashInfo(activity)
        // 查询插屏广告数据
        AdSocketClientProxy.queryInterstitialAd(activity)
        // 初始化push
        PushManager.initPush(activity)
        // 查询谷歌服务配置
        MicroGUtil.requestMicroGListIfStale()
    }
}
