/*
 * Runs a screen where the user watches reward videos and redeems the accumulated count for timed
 * VIP rights under one or two rules. onCreate validates the place and rules, binds the views and
 * fills the static texts; onResume pulls user data at most about hourly, and each successful pull
 * refreshes counters, stage progress and the first-run rule dialog. Watching a video loads an ad,
 * reports the reward, then pulls again. Redeeming exchanges the count through LocalVipManager and
 * closes the screen after the congratulation dialog. userData stays null until the first
 * successful pull, so watch and redeem checks fail before then.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import ad.cache.RewardAdManager
import app.ads.model.AdError2
import app.bi.EventTracker
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.prefs.SpManager
import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
import app.util.text.gone
import app.util.text.orEmptyList
import app.util.text.centerDialogFullWidth
import com.galtenor.kxqp.model.RewardGetVipBean
import com.galtenor.kxqp.model.RewardPlace
import com.galtenor.kxqp.model.RewardRule
import com.galtenor.kxqp.model.RewardRuleInfo
import com.galtenor.kxqp.model.RewardUserData
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.HtmlLinkBuilder
import com.galtenor.kxqp.util.LocalVipManager
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.RewardUtil
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import kotlin.math.max

class RewardActivityFp2 : BaseActivity() {
    private lateinit var mContext: Context

    private lateinit var place: RewardPlace
    private lateinit var ruleInfo: RewardRuleInfo
    private lateinit var lowRewardRule: RewardRule
    private lateinit var highRewardRule: RewardRule

    private var userData: RewardUserData? = null

    private lateinit var videoLimitText: TextView
    private lateinit var rule1Text: TextView
    private lateinit var rule2Text: TextView
    private lateinit var ruleTime1Text: TextView
    private lateinit var ruleTime2Text: TextView
    private lateinit var getVip1Button: View
    private lateinit var getVip2Button: View
    private lateinit var rule1CheckBox: View
    private lateinit var rule2CheckBox: View
    private lateinit var clRule1: View
    private lateinit var clRule2: View

    private lateinit var reward1Container: View
    private lateinit var reward2Container: View
    private lateinit var reward3Container: View
    private lateinit var reward4Container: View
    private lateinit var reward5Container: View
    private lateinit var reward6Container: View
    private lateinit var stage1Text: TextView
    private lateinit var stage2Text: TextView
    private lateinit var stage3Text: TextView
    private lateinit var stage4Text: TextView
    private lateinit var stage5Text: TextView
    private lateinit var stage6Text: TextView
    private lateinit var number1Text: TextView
    private lateinit var number2Text: TextView
    private lateinit var number3Text: TextView
    private lateinit var number4Text: TextView
    private lateinit var number5Text: TextView
    private lateinit var number6Text: TextView

    private lateinit var progressBar: ProgressBar
    /**
     * Number of progress steps: 5 with two rules, set to 2 by initRewardTexts when only one rule
     * exists; it sets progressBar.max and makes calcRewardStage use only its first-half formula.
     */
    private var maxStages = 5
    /**
     * False while no data has been pulled or watchLimit is zero or negative.
     */
    private fun canWatchVideo(): Boolean {
        return userData?.watchLimit?.let { it > 0 } ?: false
    }

    /**
     * The click is reported whether or not a video is allowed, so the tracked event also counts
     * clicks that hit the daily limit.
     */
    private fun tryWatchVideo(refer: String) {
        reportWatchClick(refer)
        if (canWatchVideo()) {
            watchVideo(refer)
        } else {
            showToast(R.string.daily_limit_try_again_tomorrow)
        }
    }

    /**
     * True only when data is loaded, the rule is present and the redeemable count covers the
     * rule's videoNum; for example, leftExchange 10 against videoNum 10 passes.
     */
    private fun canRedeem(rewardRule: RewardRule?): Boolean {
        return userData?.let {
            rewardRule?.videoNum?.let { videoNum ->
                it.leftExchange >= videoNum
            }
        } ?: false
    }

    /**
     * The preference flag defaults to true and is cleared before the dialog is shown, so the rules
     * dialog appears once per stored preferences, on the first successful pull.
     */
    private fun showRuleDialogIfNeeded() {
        val spSession = "reward_config"
        val spKey = "show_rule"
        val defValue = true
        if (SpManager.getSpBoolean(mContext, spSession, spKey, defValue)) {
            SpManager.putSpBoolean(mContext, spSession, spKey, false)
            runOnUiThread { showRegulation() }
        }
    }

    /**
     * Reads place, so initRewardRules must have succeeded first.
     */
    private fun hideInvalidRewardViews() {
        val viewGroup1 = findViewById<View>(R.id.iv_more_multi) to findViewById<View>(R.id.tv_more_multi)
        val viewGroup2 = findViewById<View>(R.id.iv_no_ad) to findViewById<View>(R.id.tv_no_ad)
        val viewGroup3 = findViewById<View>(R.id.iv_private) to findViewById<View>(R.id.tv_private)
        val viewGroup4 = findViewById<View>(R.id.iv_vip_lock) to findViewById<View>(R.id.tv_vip_lock)
        val viewGroupList = listOf(viewGroup1, viewGroup2, viewGroup3, viewGroup4)
        // 需要保留显示的视图组, 其余全部隐藏
        val visibleViewGroupList = ArrayList<Pair<View, View>>()
        // rights 1 keeps all four icon/label pairs, 2 keeps no-ad, 3 keeps more-multi, 4 keeps
        // private; any other value hides every pair.
        when (place.rights) {
            1 -> visibleViewGroupList.addAll(viewGroupList)
            2 -> visibleViewGroupList.add(viewGroup2)
            3 -> visibleViewGroupList.add(viewGroup1)
            4 -> visibleViewGroupList.add(viewGroup3)
            else -> {
                //全隐藏
            }
        }
        for (viewGroup in viewGroupList.minus(visibleViewGroupList.toSet())) {
            viewGroup.first.gone()
            viewGroup.second.gone()
        }
    }

    /**
     * A disabled row marks the chosen rule; enabling the other row lets it be tapped to switch.
     */
    private fun selectRule1() {
        clRule1.isEnabled = false
        clRule2.isEnabled = true

        rule1CheckBox.isEnabled = false
        rule2CheckBox.isEnabled = true
    }

    private fun selectRule2() {
        clRule2.isEnabled = false
        clRule1.isEnabled = true

        rule2CheckBox.isEnabled = false
        rule1CheckBox.isEnabled = true
    }

    /**
     * Returns false, which closes the screen, when the place or rule info is missing, the rule
     * list is empty, any rule has a non-positive videoNum or rightsTime, or the place is reported
     * unavailable.
     */
    private fun initRewardRules(): Boolean {
        val place = RewardUtil.getRewardPlace(mContext, getPlaceId()) ?: return false
        this.place = place

        ruleInfo = RewardUtil.getOrLoadRewardRuleInfo(mContext) ?: return false

        val rules = ruleInfo.rules.orEmptyList().toList()
        if (rules.isEmpty()) {
            return false
        }
        for (rule in rules) {
            if (rule.videoNum <= 0 || rule.rightsTime <= 0) {
                return false
            }
        }

        // With one rule, or with all rules sharing the same videoNum, minBy and maxBy both return
        // the first such rule, so low and high are the same object and isSingleRewardRule is true.
        lowRewardRule = rules.minBy { it.videoNum }
        highRewardRule = rules.maxBy { it.videoNum }
        return RewardUtil.isRewardPlaceAvailable(mContext, getPlaceId())
    }

    /**
     * -1 when the launching intent carries no place_id.
     */
    private fun getPlaceId(): Int {
        return intent.getIntExtra("place_id", -1)
    }

    /**
     * On success the congratulation dialog's callback refreshes data and finishes the screen; on
     * failure the screen stays open and data is pulled again so the counts shown match the server.
     */
    private fun redeemReward(rewardRule: RewardRule, refer: String) {
        reportRedeemClick(rewardRule, refer)
        showLoading(R.string.loading)
        val bean = RewardGetVipBean(ruleInfo.eventId, place.rights, rewardRule.ruleId, rewardRule.videoNum, rewardRule.rightsTime)
        LocalVipManager.exChangeLocalVipFromReward(mContext, bean, {
            hideLoadingDialog()
            runOnUiThread {
                RewardUtil.showCongratulationDialogFp2(mContext, rewardRule.rightsTime) {
                    pullData()
                    finish()
                }
            }
            reportRedeemSuccess(rewardRule, refer)
        }, {
            hideLoadingDialog()
            showToast(R.string.claim_failed_try_again)
            pullData()
        })
    }

    /**
     * Code 0 means the event is offline and closes the screen; code 2 has its own message; every
     * other code shows a network error.
     */
    private fun onPullError(errorCode: Int) {
        when (errorCode) {
            0 -> {
                showToast(R.string.reward_event_offline)
                finish()
            }
            2 -> showToast(R.string.reward_get_vip_error2)
            else -> showToast(R.string.network_error_later)
        }
    }

    /**
     * Click targets are told apart in onClick by their integer tag: 1 back, 2 watch, 3 low rule, 4
     * high rule, 5 rules dialog.
     */
    private fun initViews() {
        findViewById<View>(R.id.iv_back).let {
            it.tag = 1
            it.setOnClickListener(this)
        }
        findViewById<View>(R.id.tv_watch_video).let {
            it.setOnClickListener(this)
            it.tag = 2
        }
        findViewById<View>(R.id.btn_regulation).let {
            it.tag = 5
            it.setOnClickListener(this)
        }
        hideInvalidRewardViews()
        reward1Container = findViewById(R.id.reward_1)
        reward2Container = findViewById(R.id.reward_2)
        reward3Container = findViewById(R.id.reward_3)
        reward4Container = findViewById(R.id.reward_4)
        reward5Container = findViewById(R.id.reward_5)
        reward6Container = findViewById(R.id.reward_6)
        stage1Text = findViewById(R.id.reward_1_stage)
        stage2Text = findViewById(R.id.reward_2_stage)
        stage3Text = findViewById(R.id.reward_3_stage)
        stage4Text = findViewById(R.id.reward_4_stage)
        stage5Text = findViewById(R.id.reward_5_stage)
        stage6Text = findViewById(R.id.reward_6_stage)
        number1Text = findViewById(R.id.reward_1_number)
        number2Text = findViewById(R.id.reward_2_number)
        number3Text = findViewById(R.id.reward_3_number)
        number4Text = findViewById(R.id.reward_4_number)
        number5Text = findViewById(R.id.reward_5_number)
        number6Text = findViewById(R.id.reward_6_number)

        ruleTime1Text = findViewById(R.id.tv_rule1_time)
        ruleTime2Text = findViewById(R.id.tv_rule2_time)
        rule1Text = findViewById(R.id.tv_rule1)
        rule2Text = findViewById(R.id.tv_rule2)

        getVip1Button = findViewById(R.id.tv_get_vip1)
        getVip1Button.let {
            it.tag = 3
            it.setOnClickListener(this)
        }
        getVip2Button = findViewById(R.id.tv_get_vip2)
        getVip2Button.let {
            it.tag = 4
            it.setOnClickListener(this)
        }
        rule1CheckBox = findViewById(R.id.tv_rule1_checkbox)
        rule2CheckBox = findViewById(R.id.tv_rule2_checkbox)

        clRule1 = findViewById(R.id.cl_rule1)
        // Rule 1 starts as the selected row.
        clRule1.isEnabled = false
        clRule1.setOnClickListener {
            selectRule1()
        }

        clRule2 = findViewById(R.id.cl_rule2)
        clRule2.setOnClickListener {
            selectRule2()
        }

        videoLimitText = findViewById(R.id.tv_video_limit)
        progressBar = findViewById(R.id.reward_progress)
    }

    /**
     * A loaded or cached ad leads to requestVideoReward; a claim-failed error gets its own
     * message, other errors a generic load failure.
     */
    private fun watchVideo(refer: String) {
        showLoading(R.string.loading)
        RewardAdManager.loadCacheOrPull(context = this, onSuccess = {
            hideLoadingDialog()
            requestVideoReward(refer)
        }, onError = {
            hideLoadingDialog()
            showToast(
                if (it == AdError2.claimFailedError()) {
                    R.string.claim_failed_try_again
                } else {
                    R.string.video_load_failed_try_again
                }
            )
        })
    }

    /**
     * Set in onCreate after rule validation, so showLoading is only valid once onCreate has passed
     * that check.
     */
    private lateinit var pdUtil: ProgressDialogManager
    private var loadingDialog: Dialog? = null
    /**
     * Success stamps lastPullTime, which checkDailyRefresh compares against; errors leave it
     * unchanged, so the next resume retries.
     */
    private fun pullData() {
        showLoading(R.string.loading)
        RewardUtil.pullRewardUserDataPublic(mContext, object : RewardUtil.RewardUserCallback {
            override fun onSuccess2(data: RewardUserData?) {
                lastPullTime = System.currentTimeMillis()
                hideLoadingDialog()
                updateUserData(data)
                showRuleDialogIfNeeded()
            }

            override fun onError(errorCode: Int) {
                hideLoadingDialog()
                onPullError(errorCode)
            }
        })
    }

    private var lastPullTime = 0L
    /**
     * Called from every onResume. lastPullTime starts at 0, so the first resume always pulls.
     */
    private fun checkDailyRefresh() {
        val currentTime = System.currentTimeMillis()
        val addTime = currentTime - lastPullTime
        // 一小时内且同一天已拉取过, 不再刷新
        if (addTime.absoluteValue < TimeUnit.HOURS.toMillis(1)) {
            val dayStartTime = CommonUtil.getDayStartTime(currentTime, 0).time
            if (lastPullTime in dayStartTime..(dayStartTime + TimeUnit.DAYS.toMillis(1))) {
                return
            }
        }
        pullData()
    }

    /**
     * Reports the watched video; success pulls fresh counts so the new redeemable total and stages
     * appear, failure only shows a toast.
     */
    private fun requestVideoReward(refer: String) {
        showLoading(R.string.loading)
        RewardUtil.reportRewardPublic(mContext, object : RewardUtil.RewardReportCallback {
            override fun onSuccess() {
                hideLoadingDialog()
                pullData()
                reportRewardGranted(refer)
            }

            override fun onError(errorCode: Int) {
                hideLoadingDialog()
                showToast(R.string.claim_failed_try_again)
            }
        })
    }

    private fun showToast(resId: Int) {
        ToastHelper.showToastResId(mContext, resId)
    }

    /**
     * Any existing loading dialog is dismissed before a new one is created, so loadingDialog
     * always refers to the one on screen; nothing is shown if the context is no longer alive.
     */
    private fun showLoading(msg: Int) {
        runOnUiThread {
            if (CommonUtil.isContextAlive(mContext)) {
                loadingDialog?.dismissDialogSafely()
                loadingDialog = pdUtil.showProgressInternal(mContext, mContext.getString(msg), false, null).apply {
                    centerDialogFullWidth()
                }
            }
        }
    }

    /**
     * When the place has no rule text, the dialog keeps the layout's own content; otherwise the
     * text is converted to HTML and links are made clickable.
     */
    private fun showRegulation() {
        val dialog = Dialog(mContext, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflateLayout(mContext, R.layout.dialog_reward_rugulation)
        dialog.setContentView(view)
        val textView = view.findViewById<TextView>(R.id.tv_reward_regulations_content)
        val regulation = place.ruleText
        if (regulation != null && !TextUtils.isEmpty(regulation)) {
            textView.movementMethod = LinkMovementMethod.getInstance()
            val htmlText = RewardActivity.toHtmlText(regulation)
            textView.text = HtmlLinkBuilder(htmlText).toSpannable(mContext)
        }
        dialog.centerDialogFullWidth()
        dialog.showDialogSafely()
    }


    /**
     * 根据可兑现次数, 与以及两个级别的所需视频次数, 初算出当前进度.
     * @param leftExchange 可兑现次数
     * @param firstVideoCount 初级奖励需要的视频次数
     * @param secondVideoCount 高级奖励需要的视频次数
     * @return 等级
     */
    fun calcRewardStage(leftExchange: Int, firstVideoCount: Int, secondVideoCount: Int): Int {
        if (firstVideoCount == 0 || secondVideoCount == 0) {//invalid input
            return 0
        }
        if (leftExchange <= 0) {
            return 0
        }
        if (maxStages == 2 || leftExchange <= firstVideoCount) {//first half
            val allStage = leftExchange * 2 / firstVideoCount
            return (allStage.coerceAtMost(2)) + 1
        }
        val left = leftExchange - firstVideoCount
        val secondStageTotal = secondVideoCount - firstVideoCount
        val allStage = (left * 3 / secondStageTotal).coerceAtMost(3) + 2
        return allStage + 1
    }

    /**
     * Compares with ==, so two rules that are equal by equals also count as single.
     */
    fun isSingleRewardRule(): Boolean {
        return lowRewardRule == highRewardRule
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped before the tag is read.
        if (CommonUtil.isThrottled()) {
            return
        }
        // Every view routed here must carry a numeric tag, or the parse throws.
        val tag = v.tag.toString().toInt()
        when (tag) {
            1 -> {//返回
                finish()
            }
            2 -> {//看视频
                tryWatchVideo("watch_ad_bottom")
            }
            3, 4 -> {//立即兑换
                val rewardRule = if (tag == 3) {
                    selectRule1()
                    lowRewardRule
                } else {
                    selectRule2()
                    highRewardRule
                }
                val refer = if (tag == 4) "get_bottom_72h" else "get_bottom_24h"
                if (canRedeem(rewardRule)) {
                    // The high rule, or the only rule, is redeemed directly; the low button with
                    // two rules first opens a choice dialog showing both rules and the current
                    // count.
                    if (isSingleRewardRule() || tag == 4) {
                        redeemReward(rewardRule, refer)
                    } else {
                        reportRedeemClick(rewardRule, "get_bottom_24h")
                        val score = (userData?.leftExchange ?: 0)
                        // In the dialog, picking the high rule redeems it only if the count covers
                        // it and otherwise sends the user to watch; any other pick redeems the low
                        // rule.
                        RewardUtil.showExchangeDialogFp2(mContext, lowRewardRule, highRewardRule, score) { rule: RewardRule ->
                            if (rule == highRewardRule) {
                                if (canRedeem(rule)) {
                                    redeemReward(rule, "redeem_bottom_72h")
                                } else {
                                    tryWatchVideo("redeem_bottom_72h")
                                }
                            } else {
                                redeemReward(rewardRule, "redeem_bottom_24h")
                            }
                        }
                    }
                } else {
                    // Not enough count for the tapped rule leads to the watch flow, which may
                    // still stop at the daily limit.
                    tryWatchVideo(refer)
                }
            }
            5 -> {//规则说明
                showRegulation()
                EventTracker.trackEvent("da_click_howtouse")
            }
        }
    }

    /**
     * Order matters: rules must load before initViews hides reward views by place.rights, and
     * views must be bound before initRewardTexts writes to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_reward_fp2)
        // On a failed check the method returns before pdUtil and the views are set, and onDestroy
        // only touches the still-null loadingDialog.
        if (!initRewardRules()) {
            ToastHelper.showToast(mContext, "Config error")
            finish()
            return
        }

        pdUtil = ProgressDialogManager.getInstance()
        initViews()
        initRewardTexts()

        RewardAdManager.cacheAdIfNeeded(this)
    }

    /**
     * Dismisses the dialog here because hideLoadingDialog does nothing once the activity is
     * finishing.
     */
    override fun onDestroy() {
        loadingDialog?.dismissDialogSafely()
        super.onDestroy()
    }

    /**
     * Posted to the UI thread because network callbacks may arrive on another thread.
     */
    private fun hideLoadingDialog() {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            val dialog = loadingDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismissDialogSafely()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkDailyRefresh()
    }

    /*…………………………………………………………… 数据刷新后, 界面UI刷新 …………………………………………………………*/
    fun initRewardTexts() {

        // A single rule hides the second rule row and reward slots 4 to 6 and limits progress to
        // two steps.
        if (isSingleRewardRule()) {
            clRule2.gone()
            maxStages = 2
            reward4Container.gone()
            reward5Container.gone()
            reward6Container.gone()
        }
        progressBar.max = maxStages
        // Slots 3 and 6 show the hours granted by the low and high rule, the same labels as the
        // two rule rows.
        val anyRight = mContext.getString(R.string.any_hours, RewardUtil.formatRightTime(lowRewardRule.rightsTime))
        number3Text.text = anyRight
        ruleTime1Text.text = anyRight
        val anyMoreRight = mContext.getString(R.string.any_hours, RewardUtil.formatRightTime(highRewardRule.rightsTime))
        number6Text.text = anyMoreRight
        ruleTime2Text.text = anyMoreRight
    }

    /**
     * isEnabled 为false 时表示该进度已完成.
     */
    private fun updateRewardStages(userData: RewardUserData) {
        // 根据当前可兑现次数, 推算出对应进度
        val enableRedeemStage = calcRewardStage(userData.leftExchange, lowRewardRule.videoNum, highRewardRule.videoNum)
        // Stage 0 and stage 1 both give progress 0.
        progressBar.progress = (enableRedeemStage - 1).coerceAtLeast(0)
        val redeemViews = listOf(number1Text, number2Text, number3Text, number4Text, number5Text, number6Text)
        redeemViews.forEachIndexed { index, textView ->
            textView.isEnabled = index >= enableRedeemStage
        }
        val indexText = listOf(stage1Text, stage2Text, stage3Text, stage4Text, stage5Text, stage6Text)
        indexText.forEachIndexed { index, textView ->
            textView.isEnabled = index >= enableRedeemStage
            // The labels at positions 3 and 6 are never rewritten here and keep their layout text.
            if (index != 2 && index != 5) {
                val text = if (index >= enableRedeemStage) (index + 1).toString() else ""
                textView.text = text
            }
        }
    }

    /**
     * Null data from a successful pull leaves the previous userData and views unchanged.
     */
    private fun updateUserData(userData: RewardUserData?) {
        runOnUiThread {
            userData?.let { rewardUserData ->
                this@RewardActivityFp2.userData = rewardUserData
                // A negative watch limit is shown as 0.
                videoLimitText.text = max(rewardUserData.watchLimit, 0).toString()
                val rule1c = lowRewardRule.videoNum
                // Each rule row gets its required count, the current redeemable count and the
                // required count again, as the format string expects.
                rule1Text.text = mContext.getString(R.string.requires_videos, rule1c, rewardUserData.leftExchange, rule1c)

                val rule2c = highRewardRule.videoNum
                rule2Text.text = mContext.getString(R.string.requires_videos, rule2c, rewardUserData.leftExchange, rule2c)

                updateRewardStages(rewardUserData)
            }
        }
    }

    /*…………………………………………………………… 行为上报 …………………………………………………………*/
    fun reportWatchClick(refer: String) {
        EventTracker.trackEventWith("da_click_go_watch") {
            mapOf(
                "refer" to refer
            )
        }
    }

    /**
     * condition is the rule's 1-based position in ruleInfo.rules; it becomes 1 when the list is
     * null and 0 when the rule is not in it. The low-button dialog path records this event once
     * before the dialog and again inside redeemReward.
     */
    fun reportRedeemClick(rewardRule: RewardRule, refer: String) {
        EventTracker.trackEventWith("da_click_redeem") {
            mapOf(
                "remaining" to userData?.watchLimit,
                "watched" to userData?.watched,
                "redeemable" to userData?.leftExchange,
                "condition" to (ruleInfo.rules?.indexOf(rewardRule) ?: 0) + 1,
                "refer" to refer,
                "right_time" to RewardUtil.roundRightTime(rewardRule.rightsTime)
            )
        }
    }

    fun reportRedeemSuccess(rewardRule: RewardRule, refer: String) {
        EventTracker.trackEventWith("da_redeem_success") {
            mapOf(
                "condition" to (ruleInfo.rules?.indexOf(rewardRule) ?: 0) + 1,
                "refer" to refer,
                "right_time" to RewardUtil.roundRightTime(rewardRule.rightsTime)
            )
        }
    }

    /**
     * Sent only after the reward report succeeds, not when the ad finishes.
     */
    fun reportRewardGranted(refer: String) {
        EventTracker.trackEventWith("da_reward_granted") {
            mapOf(
                "refer" to refer
            )
        }
    }

    companion object
}
