/*
 * Runs a reward screen where the user watches ads to earn counts and trades them for time-limited
 * VIP rights under configured rules. onCreate first validates the place and rule config and
 * finishes if it is unusable; otherwise initViews wires the buttons, which carry tags 1 to 4 that
 * onClick switches on, and builds the rule list. onResume calls refreshDailyData, which goes
 * through fetchUserData to fill userData and the three counters. Watching an ad leads to
 * showRewardAd, then requestReward, then a refetch. Redeeming goes to redeemRule, then
 * LocalVipManager, then a refetch. Dialog and text updates are posted with runOnUiThread, and
 * loadingDialog is the single progress dialog every flow shares.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtenor.kxqp.model.RewardGetVipBean
import com.galtenor.kxqp.model.RewardPlace
import com.galtenor.kxqp.model.RewardRule
import com.galtenor.kxqp.model.RewardRuleInfo
import com.galtenor.kxqp.model.RewardUserData
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.DensityUtil
import com.galtenor.kxqp.util.HtmlLinkBuilder
import com.galtenor.kxqp.util.LocalVipManager
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.RewardUtil

import ad.cache.RewardAdManager
import app.bi.EventTracker
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.prefs.SpManager
import app.util.text.gone
import app.util.text.orEmptyList

import java.util.concurrent.TimeUnit

import kotlin.math.abs

class RewardActivity : BaseActivity() {
    companion object {
        /**
         * Turns plain rule text into markup for HtmlLinkBuilder: spaces are handled first, then
         * each "\r\n" or "\n" becomes one <br>, so "a\r\nb" gives "a<br>b".
         */
        fun toHtmlText(text: String): String {
            // Each space in a run of two or more becomes &nbsp;, so "a   b" turns into
            // "a&nbsp;&nbsp;&nbsp;b". Single spaces stay as they are, so text can still wrap
            // there.
            return text
                // 连续两个及以上空格转义为&nbsp;
                .replace(Regex(" {2,}")) { "&nbsp;".repeat(it.value.length) }
                // 转义换行符
                .replace(Regex("\\r?\\n"), "<br>")
        }

        /**
         * The id goes under "place_id", which the placeId getter reads back with -1 as the default
         * when it is absent; AbTestHelper.isFp2() decides which activity class opens.
         */
        fun createIntent(context: Context, placeId: Int): Intent {
            val intent = Intent(context, if (AbTestHelper.isFp2()) RewardActivityFp2::class.java else RewardActivity::class.java)
            intent.putExtra("place_id", placeId)
            return intent
        }
    }

    /** 入口id */
    private val placeId: Int
        get() = intent.getIntExtra("place_id", -1)
    private lateinit var mContext: Context
    private lateinit var mTvRemaining: TextView
    private lateinit var mTvWatched: TextView
    private lateinit var mTvExchangeable: TextView
    private lateinit var mPDUtil: ProgressDialogManager
    /**
     * The only progress dialog being tracked: showLoading dismisses the old one before replacing
     * it, and onDestroy dismisses it and clears it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Assigned inside isConfigValid, so it is only initialized when onCreate passes validation
     * before initViews reads it.
     */
    private lateinit var mPlace: RewardPlace
    // 领取规则
    private lateinit var mRewardRuleInfo: RewardRuleInfo
    // 用户数据
    private var userData: RewardUserData? = null
    // 上次同步用户数据时间
    private var lastSyncTime: Long = 0
    /**
     * Holds the currently selected rule, which the receive button (tag 3) reads.
     */
    private lateinit var mAdapter: RuleAdapter

    /**
     * Assigns mPlace and mRewardRuleInfo as side effects. It returns false when the place or rule
     * info is missing, the rule list is empty, any rule has a non-positive videoNum or rightsTime,
     * or RewardUtil reports the place unavailable.
     */
    private fun isConfigValid(): Boolean {
        // 版本数据
        mPlace = RewardUtil.getRewardPlace(mContext, placeId) ?: return false

        // 领奖规则
        mRewardRuleInfo = RewardUtil.getOrLoadRewardRuleInfo(mContext) ?: return false
        val rules = mRewardRuleInfo.rules.orEmptyList().toList()
        // 规则为空
        if (rules.isEmpty()) {
            return false
        }
        // 存在规则配置错误
        rules.forEach {
            // This return sits inside an inline forEach lambda, so it returns false from
            // isConfigValid itself on the first bad rule.
            if (it.videoNum <= 0 || it.rightsTime <= 0) return false
        }

        return RewardUtil.isRewardPlaceAvailable(mContext, placeId)
    }

    /**
     * Sends the redeem request for one rule. On success it shows the congratulation dialog and
     * refetches once that dialog's callback runs. On failure it shows the error and refetches at
     * once, so the counters match the server either way.
     */
    private fun redeemRule(rewardRule: RewardRule, refer: String) {
        trackRedeemClick(rewardRule, refer)
        showLoading(R.string.loading)
        val bean = RewardGetVipBean(mRewardRuleInfo.eventId, mPlace.placeId, rewardRule.ruleId, rewardRule.videoNum, rewardRule.rightsTime)
        LocalVipManager.exChangeLocalVipFromReward(mContext, bean, {
            hideLoadingDialog()
            runOnUiThread {
                RewardUtil.showCongratulationDialogFp2(mContext, rewardRule.rightsTime) {
                    // 兑换成功，刷新用户数据
                    fetchUserData()
                }
            }
            // Tracked right after the dialog is posted, not after the user closes it.
            trackRedeemSuccess(rewardRule, refer)
        }, { errorCode ->
            hideLoadingDialog()
            handleError(errorCode)
            fetchUserData()
        })
    }

    /**
     * Posted to the UI thread and skipped while finishing; onDestroy dismisses whatever is still
     * held.
     */
    private fun hideLoadingDialog() {
        runOnUiThread {
            if (isFinishing.not()) {
                loadingDialog?.run {
                    if (isShowing) {
                        CommonUtil.dismissDialog(this)
                    }
                }
            }
        }
    }

    /**
     * Code 0 toasts reward_event_offline and closes the screen, 2 shows reward_get_vip_error2, and
     * every other code falls back to the generic network toast.
     */
    private fun handleError(errorCode: Int) {
        when (errorCode) {
            2 -> showToast(R.string.reward_get_vip_error2)

            0 -> {
                showToast(R.string.reward_event_offline)
                finish()
            }

            else -> showToast(R.string.network_error_later)
        }
    }

    private fun initViews() {
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.setText(R.string.reward_activity_title)

        // 返回
        val backBtn = findViewById<View>(R.id.iv_back)
        backBtn.run {
            // onClick reads this tag through toString().toInt(), so each clickable view needs an
            // integer tag matching one of its branches.
            tag = 1
            setOnClickListener(this@RewardActivity)
        }
        // 标题左对齐
        val layoutParams = titleView.layoutParams as RelativeLayout.LayoutParams
        // Puts the title right after the back button and drops the centering rule, so it sits
        // left-aligned.
        layoutParams.addRule(RelativeLayout.END_OF, backBtn.id)
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)

        val watchBtn = findViewById<View>(R.id.iv_watch_reward_video)
        watchBtn.run {
            setOnClickListener(this@RewardActivity)
            tag = 2
        }

        val receiveBtn = findViewById<View>(R.id.btn_receive)
        receiveBtn.run {
            tag = 3
            setOnClickListener(this@RewardActivity)
        }

        mTvRemaining = findViewById(R.id.tv_remaining)
        mTvWatched = findViewById(R.id.tv_watched)
        mTvExchangeable = findViewById(R.id.tv_exchangeable)

        // 规则说明
        val ruleBtn = findViewById<View>(R.id.btn_regulation)
        ruleBtn.run {
            tag = 4
            setOnClickListener(this@RewardActivity)
        }

        updateVisibleIcons()

        val hintView = findViewById<TextView>(R.id.tv_guide_hint)
        val hint = mContext.getString(R.string.reward_guide_hint)
        val keyword = mContext.getString(R.string.reward_go_watch)
        val builder = SpannableString(hint)
        val index = hint.indexOf(keyword)
        // The bold span covers only the keyword and is skipped when the hint string does not
        // contain it.
        if (index != -1) {
            builder.setSpan(StyleSpan(Typeface.BOLD), index, index + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        hintView.text = builder

        val rvRuleArea = findViewById<RecyclerView>(R.id.rv_exchange_rule_area)
        rvRuleArea.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        val rules = mRewardRuleInfo.rules.orEmptyList().toList()
        mAdapter = RuleAdapter(mContext, rules, mPlace)
        val layoutParams1 = rvRuleArea.layoutParams
        // The list height is fixed at 32dp per rule plus 16dp, so 3 rules give 3*32+16 = 112dp
        // before the dp-to-px conversion.
        layoutParams1.height = DensityUtil.dpToPx(mContext, ((mRewardRuleInfo.rules?.size ?: 0) * 32 + 16).toFloat())
        rvRuleArea.adapter = mAdapter
    }

    /**
     * Shows loading while an ad is taken from cache or pulled. On success it reports the reward;
     * on failure it toasts the error message, or an empty string when the message is null.
     */
    private fun showRewardAd(refer: String) {
        showLoading(R.string.loading)
        RewardAdManager.loadCacheOrPull(this, {
            hideLoadingDialog()
            requestReward(refer)
        }, {
            hideLoadingDialog()
            showToastMessage(it.message.orEmpty())
        })
    }

    /**
     * Reports the watched ad. Success refetches user data so the new counts show, then logs
     * da_reward_granted; errors go through handleError.
     */
    private fun requestReward(refer: String) {
        showLoading(R.string.loading)
        RewardUtil.reportRewardPublic(mContext, object : RewardUtil.RewardReportCallback {
            override fun onError(errorCode: Int) {
                hideLoadingDialog()
                handleError(errorCode)
            }

            override fun onSuccess() {
                hideLoadingDialog()
                // 奖励领取成功后重新获取用户信息
                fetchUserData()
                trackRewardGranted(refer)
            }
        })
    }

    /**
     * 获取活动信息数据
     */
    private fun fetchUserData() {
        // Every successful pull updates the counters and may show the first-time rule dialog;
        // errors only show a toast and keep the old userData.
        showLoading(R.string.loading)

        RewardUtil.pullRewardUserDataPublic(mContext, object : RewardUtil.RewardUserCallback {
            override fun onSuccess2(data: RewardUserData?) {
                // Set only on success, so a failed fetch leaves the old time and the next onResume
                // tries again.
                lastSyncTime = System.currentTimeMillis()
                hideLoadingDialog()
                updateUserData(data)
                showRuleIfFirstTime()
            }

            override fun onError(errorCode: Int) {
                hideLoadingDialog()
                handleError(errorCode)
            }
        })
    }

    /**
     * 活动日期变更时重新获取用户数据
     */
    private fun refreshDailyData() {
        // Skips the fetch only when the last sync is under an hour old and falls inside the
        // one-day window starting at dayStart. If dayStart is midnight, a sync at 23:30 followed
        // by a resume at 00:10 is under an hour but outside today's window, so it refetches. The
        // initial 0 always fetches, and abs also covers a clock set backwards.
        val now = System.currentTimeMillis()
        // 1h内 当天内
        if (abs(now - lastSyncTime) < TimeUnit.HOURS.toMillis(1)) {
            val dayStart = CommonUtil.getDayStartTime(now, 0).time
            val dayEnd = TimeUnit.DAYS.toMillis(1) + dayStart
            if (lastSyncTime in dayStart..dayEnd) {
                return
            }
        }

        fetchUserData()
    }

    private fun showToast(resId: Int) {
        ToastHelper.showToastResId(mContext, resId)
    }

    private fun showToastMessage(msg: String) {
        ToastHelper.showToast(mContext, msg)
    }

    private fun showLoading(msg: Int) {
        runOnUiThread {
            // No dialog appears when finishing or offline, but the network call itself still goes
            // ahead.
            if (isFinishing.not() && NetworkHelper.isAvailable()) {
                CommonUtil.dismissDialog(loadingDialog)
                loadingDialog = mPDUtil.showProgressInternal(mContext, mContext.getString(msg), false, null)
                CommonUtil.showDialog(loadingDialog)
            }
        }
    }

    /**
     * Builds a fresh dialog on each call. When the place has no rule text, the content view keeps
     * whatever its layout holds.
     */
    private fun showRegulationDialog() {
        val dialog = Dialog(mContext, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflate(mContext, R.layout.dialog_reward_rugulation)
        dialog.setContentView(view)
        val contentView = view.findViewById<TextView>(R.id.tv_reward_regulations_content)

        // 规则
        val ruleText = mPlace.ruleText
        if (!ruleText.isNullOrEmpty() && TextUtils.isEmpty(ruleText).not()) {
            // The movement method makes the links from HtmlLinkBuilder clickable; the text is
            // passed through toHtmlText first so spacing and line breaks survive.
            contentView.movementMethod = LinkMovementMethod.getInstance()
            val text = toHtmlText(ruleText)
            contentView.text = HtmlLinkBuilder(text).toSpannable(mContext)
        }

        CommonUtil.showDialog(dialog)
    }

    private fun updateUserData(data: RewardUserData?) {
        runOnUiThread {
            // Null data is ignored, so userData and the counters keep their previous values.
            data ?: return@runOnUiThread
            userData = data
            mTvRemaining.text = data.watchLimit.toString()
            mTvWatched.text = data.watched.toString()
            mTvExchangeable.text = data.leftExchange.toString()
        }
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped before the tag is read.
        val clicked = CommonUtil.isThrottled()
        if (clicked) {
            return
        }

        when (v.tag.toString().toInt()) {
            1 -> {
                finish()
            }

            2 -> {
                trackGoWatch("type_free_vip_page_normal")
                if (hasRemainingCount()) {
                    showRewardAd("type_free_vip_page_normal")
                } else {
                    RewardUtil.showNoRemainingTip(mContext)
                }
            }

            3 -> {
                // 选中的规则
                val rewardRule = mAdapter.getSelectedRule()
                // Redeems only when a rule is selected and leftExchange >= videoNum. For example,
                // 3 exchangeable against a 5-video rule falls through to offering another ad, or
                // to the no-remaining tip when watchLimit is used up.
                if (rewardRule != null && canRedeem(rewardRule)) {
                    redeemRule(rewardRule, "type_free_vip_page_normal")
                } else {
                    if (hasRemainingCount()) {
                        RewardUtil.watchAd(mContext, mPlace.placeId, object : RewardUtil.RewardAdListener() {
                            override fun onAdWatched() {
                                trackGoWatch("type_free_vip_page_normal")
                                showRewardAd("type_free_vip_page_normal")
                            }
                        })
                    } else {
                        RewardUtil.showNoRemainingTip(mContext)
                    }
                }
            }

            4 -> {
                showRegulationDialog()
                EventTracker.logEvent("da_click_howtouse")
            }
        }
    }

    private fun hasRemainingCount(): Boolean {
        // Elvis binds tighter than >, so this reads (watchLimit ?: 0) > 0, and a missing userData
        // counts as nothing remaining.
        return userData?.watchLimit ?: 0 > 0
    }

    private fun canRedeem(rewardRule: RewardRule?): Boolean {
        if (userData == null || rewardRule == null) {
            return false
        }
        // The exchangeable balance must cover the rule's video count, so equal values are enough.
        return userData!!.leftExchange >= rewardRule.videoNum
    }

    private fun showRuleIfFirstTime() {
        // The flag defaults to true and is cleared before the dialog is shown, so the rules pop up
        // after the first successful fetch only.
        if (SpManager.getSpBoolean(mContext, "reward_config", "show_rule", true)) {
            SpManager.putSpBoolean(mContext, "reward_config", "show_rule", false)
            runOnUiThread {
                showRegulationDialog()
            }
        }
    }

    private fun updateVisibleIcons() {
        val iconRemove = findViewById<View>(R.id.iv_more_multi)
        val iconNoAds = findViewById<View>(R.id.iv_no_ad)
        val iconExcludeAcc = findViewById<View>(R.id.iv_private)
        val iconRegion = findViewById<View>(R.id.iv_vip_lock)
        val descRemove = findViewById<View>(R.id.tv_more_multi)
        val descNoAds = findViewById<View>(R.id.tv_no_ad)
        val descExcludeAcc = findViewById<View>(R.id.tv_private)
        val descRegion = findViewById<View>(R.id.tv_vip_lock)

        val remove = iconRemove to descRemove
        val noAds = iconNoAds to descNoAds
        val ExcludeAcc = iconExcludeAcc to descExcludeAcc
        val region = iconRegion to descRegion
        val all = listOf(remove, noAds, ExcludeAcc, region)

        val demo = mutableListOf<Pair<View, View>>()
        // Place 1 keeps all four icon and description pairs, places 2, 3 and 4 keep one pair each,
        // and any other place keeps none.
        when (mPlace.placeId) {
            1 -> {
                demo += all
            }

            3 -> {
                demo += remove
            }

            2 -> {
                demo += noAds
            }

            4 -> {
                demo += ExcludeAcc
            }
        }

        // Every pair not kept is hidden, icon and description together.
        val minus = all - demo.toSet()
        minus.forEach {
            it.first.gone()
            it.second.gone()
        }
    }

    /**
     * Turns the rules into selectable rows whose text is built once in init, with the first rule
     * preselected.
     */
    private class RuleAdapter(private val context: Context, rules: List<RewardRule>, place: RewardPlace) : RecyclerView.Adapter<RuleAdapter.RuleViewHolder>() {

        // 兑换规则
        private val ruleBeans = mutableListOf<RuleItem>()

        init {
            rules.forEachIndexed { index, rewardRule ->
                val item = RuleItem().apply {
                    rule = rewardRule
                    // Fills the template with the video count, the formatted rights time inside
                    // the any_hours string, and the place's text.
                    val template = context.getString(R.string.reward_rule_template,
                        rewardRule.videoNum,
                        context.getString(R.string.any_hours, RewardUtil.formatRightTime(rewardRule.rightsTime)),
                        RewardUtil.getPlaceText(context, place.placeId))
                    text = template
                    if (index == 0) {
                        selected = true
                    }
                }

                ruleBeans += item
            }
        }

        /**
         * Compares by identity so exactly one row ends up selected, then rebinds the whole list.
         */
        private fun setSelectedRule(ruleBean: RuleItem) {
            ruleBeans.forEach { bean ->
                bean.selected = bean === ruleBean
            }
            notifyDataSetChanged()
        }

        /**
         * Returns the first selected rule. Since init selects row 0, this is null only when there
         * are no rules.
         */
        fun getSelectedRule(): RewardRule? {
            ruleBeans.forEach {
                if (it.selected) {
                    return it.rule
                }
            }

            return null
        }

        override fun onBindViewHolder(holder: RuleViewHolder, position: Int) {
            val ruleBean = ruleBeans[position]
            // 如果选中 禁用
            holder.checkBox.isEnabled = !ruleBean.selected
            holder.itemView.setOnClickListener {
                if (holder.checkBox.isEnabled) {
                    setSelectedRule(ruleBean)
                }
            }
            holder.ruleText.text = ruleBean.text
        }

        override fun getItemCount(): Int {
            return ruleBeans.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleViewHolder {
            return RuleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reward_exchange_rule, parent, false))
        }

        class RuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val checkBox: ImageView = itemView.findViewById(R.id.iv_checkbox)
            val ruleText: TextView = itemView.findViewById(R.id.tv_rule)
        }

        /**
         * Holds one row's state: the rule, its display text, and whether it is the selected row.
         */
        class RuleItem {
            var selected: Boolean = false
            var rule: RewardRule? = null
            var text: String? = null
        }
    }

    /**
     * setContentView comes before validation, and validation assigns the lateinit fields that
     * initViews needs; on invalid config the activity toasts, finishes and returns before any view
     * setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        setContentView(R.layout.activity_reward)

        // 数据无效 无法展示
        if (isConfigValid().not()) {
            ToastHelper.showToast(mContext, "Config error")
            finish()
            return
        }

        // Assigned only after validation; showLoading depends on it.
        mPDUtil = ProgressDialogManager.getInstance()

        initViews()

        // Prepares an ad early so a later watch click can use the cached one.
        RewardAdManager.cacheAdIfNeeded(this)
    }

    override fun onDestroy() {
        CommonUtil.dismissDialog(loadingDialog)
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * Runs on every return to the screen; refreshDailyData decides whether a network fetch is
     * needed.
     */
    override fun onResume() {
        super.onResume()
        // 活动日期变更
        refreshDailyData()
    }

    /**
     * "condition" is the rule's 1-based position in the list. A rule not found gives -1+1 = 0, and
     * a null list gives 0+1 = 1.
     */
    fun trackRedeemClick(rewardRule: RewardRule, refer: String) {
        EventTracker.trackEvent("da_click_redeem") {
            val userData = userData
            val rules = mRewardRuleInfo.rules
            mapOf(
                "remaining" to userData?.watchLimit,
                "watched" to userData?.watched,
                "redeemable" to userData?.leftExchange,
                "condition" to ((rules?.indexOf(rewardRule) ?: 0) + 1),
                "refer" to refer,
                "right_time" to RewardUtil.roundRightTime(rewardRule.rightsTime)
            )
        }
    }

    /**
     * Uses the same 1-based "condition" position as trackRedeemClick, without the user counters.
     */
    fun trackRedeemSuccess(rewardRule: RewardRule, refer: String) {
        EventTracker.trackEvent("da_redeem_success") {
            val rules = mRewardRuleInfo.rules
            mapOf(
                "condition" to ((rules?.indexOf(rewardRule) ?: 0) + 1),
                "refer" to refer,
                "right_time" to RewardUtil.roundRightTime(rewardRule.rightsTime)
            )
        }
    }

    fun trackRewardGranted(refer: String) {
        EventTracker.trackEvent("da_reward_granted") {
            mapOf("refer" to refer)
        }
    }

    fun trackGoWatch(refer: String) {
        EventTracker.trackEvent("da_click_go_watch") {
            mapOf("refer" to refer)
        }
    }
}
