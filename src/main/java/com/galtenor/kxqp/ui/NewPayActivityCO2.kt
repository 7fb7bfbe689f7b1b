/*
 * Shows the subscription purchase screen: a profile header reflecting Google sign-in and VIP state
 * and, for users who are not VIP, three plan cards with prices loaded through PayManager.
 * initViews gives every clickable header view an integer tag that onClick switches on. It then
 * calls refreshVipAndCardViews, which draws the header and starts querySkuList while prices have
 * not yet loaded. Results arrive in onSkuDetailsResponse, which can fall back to the cached sku
 * list, fills the three SkuInfo fields and enables the pay button; the selected card decides which
 * SkuInfo toPay hands to launchBilling. querySkuSuccess and loadingDialog are shared by the price
 * query, sign-in and account flows, and the sign-in, account-switch, logout and purchase paths
 * each call refreshVipAndCardViews.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import billing.PurchaseHelper

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.bean.SkuInfo
import com.galtenor.kxqp.common.spconfig.SpUserInfo
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.pay.PayCodes
import com.galtenor.kxqp.pay.PayManager
import com.galtenor.kxqp.pay.SkuUtil
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.VipManager
import com.galtenor.kxqp.util.ViewUtils
import com.galtenor.kxqp.util.Analytics
import com.galtenor.kxqp.util.ActivityUtils
import com.galtenor.kxqp.util.ResultDispatcher
import com.galtenor.kxqp.util.ReportUtil
import com.galtenor.kxqp.util.SkuReporter
import com.galtenor.kxqp.util.PriceViewUtils
import com.galtenor.kxqp.util.InflateUtils
import com.galtenor.kxqp.util.ThreadUtils
import com.galtenor.kxqp.util.GoogleLogin
import com.common.lib.util.DialogBuilder
import com.common.lib.util.ToastUtils
import com.common.lib.util.PdUtils
import com.common.lib.util.SpUtils
import com.common.lib.callback.GoogleLoginListener
import com.common.lib.report.EventBuilder

/**
 * Acts as the click listener for the back, pay, question and head views, which it tells apart by
 * the Int tag each gets in initViews.
 */
class NewPayActivityCO2 : BaseFragmentActivity() {

    /**
     * Resolves to the activity itself, so every dialog and string lookup here is tied to this
     * activity.
     */
    private val context: Context
        get() = this
    private var appName: String? = null
    private var skuUtil: SkuUtil? = null
    private var pdUtil: PdUtils? = null
    /**
     * One slot shared by the price-query, sign-in and switch-account progress dialogs; each flow
     * overwrites it and dismisses whatever it currently holds.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Kept so showQuerySkuFailDialog can dismiss the previous failure dialog before building a new
     * one.
     */
    private var failDialog: Dialog? = null

    // 头像
    private var ivHead: ImageView? = null
    private var rlHead: View? = null
    // 昵称
    private var tvNickName: TextView? = null
    // 状态（到期时间/去谷歌登录）
    private var tvStatus: TextView? = null
    // vip标识
    private var ivVipSign: ImageView? = null

    // 支付卡片
    private var llPayCard: View? = null
    // 按月支付
    private var rlMonthPay: View? = null
    // 包月描述
    private var tvContentMonth: TextView? = null
    // 包月价格
    private var tvPriceMonth: TextView? = null
    // 按季度支付
    private var rlQuarterPay: View? = null
    // 包季描述
    private var tvContentQuarter: TextView? = null
    // 包季
    private var tvPriceQuarter: TextView? = null
    // 均价
    private var tvPriceQuarterMonth: TextView? = null
    private var tvQuarterDiscount: TextView? = null
    // 按年支付
    private var rlAnnualPay: View? = null
    // 包年描述
    private var tvContentAnnual: TextView? = null
    // 包年
    private var tvPriceAnnual: TextView? = null
    // 均价
    private var tvPriceAnnualMonth: TextView? = null
    // 折扣
    private var tvAnnualDiscount: TextView? = null

    /**
     * Filled by onSkuDetailsResponse from the fresh or cached list. It stays null when no matching
     * product is found, and then launchBilling shows a toast instead of starting billing.
     */
    private var monthDetails: SkuInfo? = null
    private var quarterDetails: SkuInfo? = null
    private var annualDetails: SkuInfo? = null

    private var btnPay: View? = null

    // 1:包月;2:包季;3:包年
    private var selectedPlan: Int = 1
    /**
     * Three states: null before any query has answered, false when the last query failed with no
     * cache, true once prices were shown from either source. updateCardView queries again on
     * anything but true, onResume only on false.
     */
    private var querySkuSuccess: Boolean? = null

    override fun useDefaultStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pay_co2)
        skuUtil = SkuUtil.getInstance()
        pdUtil = PdUtils.getInstance()
        // initViews ends with the first refresh, so for a user who is not VIP the price query and
        // its loading dialog start here, before onResume.
        initViews()

        // Reported once per onCreate, with ReportUtil.getEntrance() as the action.
        EventBuilder.getInstance()
            .newEvent()
            .setEventId(128000)
            .setAction(ReportUtil.getEntrance())
            .setValue(1)
            .build().report(this)
    }

    /**
     * 初始化 View
     */
    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.pay_nav_top_tv)
        val color: Int = Color.parseColor("#292C44")
        findViewById<View>(R.id.rl_title_root).setBackgroundColor(color)
        setStatusBarColor(color)
        findViewById<View>(R.id.iv_back).apply {
            // Tags 1 to 4 are the keys onClick switches on: back, pay, question and head.
            tag = 1
            setOnClickListener(this@NewPayActivityCO2)
        }

        btnPay = findViewById<View>(R.id.btn_pay).apply {
            tag = 2
            setOnClickListener(this@NewPayActivityCO2)
            // Stays disabled until onSkuDetailsResponse calls setPayButtonEnabled(true), so toPay
            // cannot run before the SkuInfo fields have had a chance to be set.
            isEnabled = false
        }

        findViewById<View>(R.id.iv_question).apply {
            tag = 3
            setOnClickListener(this@NewPayActivityCO2)
        }
        findViewById<TextView>(R.id.tv_bottom_hint).let { tvBottomHint ->
            ViewUtils.setTextSizeByLanguage(tvBottomHint, "es" to 11F)
        }

        // 个人信息
        ivHead = findViewById(R.id.iv_head)
        rlHead = findViewById<View>(R.id.rl_head).apply {
            tag = 4
            setOnClickListener(this@NewPayActivityCO2)
        }
        tvNickName = findViewById(R.id.tv_nickname)
        tvStatus = findViewById(R.id.tv_status)
        ivVipSign = findViewById(R.id.iv_vip_sign)
        // 支付卡片
        llPayCard = findViewById(R.id.ll_pay_card)
        appName = context.getString(R.string.app_name)
        // 按月支付
        rlMonthPay = findViewById(R.id.rl_month_pay)
        tvContentMonth = findViewById(R.id.tv_content_month)
        tvPriceMonth = findViewById(R.id.tv_price_month)
        // A disabled card is the selected one. selectPlan disables the chosen card and enables the
        // others, and month starts disabled to match selectedPlan = 1.
        rlMonthPay?.isEnabled = false
        // 按季度支付
        rlQuarterPay = findViewById(R.id.rl_quarter_pay)
        tvContentQuarter = findViewById(R.id.tv_content_quarter)
        tvPriceQuarter = findViewById(R.id.tv_price_quarter)
        tvPriceQuarterMonth = findViewById<TextView>(R.id.tv_price_quarter_month).apply {
            visibility = View.GONE // 默认不显示均价
        }
        tvQuarterDiscount = findViewById<TextView>(R.id.tv_quarter_discount).apply {
            visibility = View.GONE // 默认不显示折扣
        }
        // 按年支付
        rlAnnualPay = findViewById(R.id.rl_annual_pay)
        tvContentAnnual = findViewById(R.id.tv_content_annual)
        tvPriceAnnual = findViewById(R.id.tv_price_annual)
        tvPriceAnnualMonth = findViewById<TextView>(R.id.tv_price_annual_month).apply {
            visibility = View.GONE // 默认不显示均价
        }
        tvAnnualDiscount = findViewById<TextView>(R.id.tv_annual_discount).apply {
            visibility = View.GONE // 默认不显示折扣
        }

        // Both discount views are dereferenced with !!, so the layout must contain them; the same
        // holds for the cards and texts passed on by bindPlanClicks.
        PriceViewUtils.initDiscountViews(context, tvQuarterDiscount!!, tvAnnualDiscount!!)

        bindPlanClicks()

        // Runs last because it writes into the views found above.
        refreshVipAndCardViews()

        Analytics.logEvent(context, "enter_personal_center")
    }

    /**
     * 更新（用户信息和支付卡片）view
     */
    private fun refreshVipAndCardViews() {
        Log.d("NewPayActivityCO2", "updateCardViewAndVip: ")
        updateVipInfo()
        updateCardView()
    }

    /**
     * 更新用户信息及对应图标/文字样式
     */
    private fun updateVipInfo() {
        Log.d("NewPayActivityCO2", "updateVip: ")
        val user = SpUserInfo.getUserInfo(context)
        // 是否为VIP
        val isVip = VipManager.isVip(context)
        // Only a signed-in user gets a nickname and the logged-in avatar; the status line shows
        // the expiry for a VIP, the no-VIP text otherwise, or the sign-in prompt when signed out.
        if (user.isGoogleLogin) { // 谷歌账号已登录
            user.nickName.let {
                if (TextUtils.isEmpty(it)) { // 无昵称
                    tvNickName?.visibility = View.GONE
                } else { // 有昵称
                    tvNickName?.visibility = View.VISIBLE
                    tvNickName?.text = it
                }
            }
            ivHead?.setImageResource(R.drawable.head_login)
            if (isVip) { // 是VIP
                // vipExpireTime is multiplied by 1000 before formatting, so it is taken as
                // seconds: 90 becomes 90000 ms. A value of 0 shows the dashed placeholder instead
                // of a date.
                val vipDate = user.vipExpireTime
                if (vipDate != 0L) {
                    val dateStr1 = ViewUtils.formatTime("yyyy.MM.dd", 1000 * vipDate)
                    tvStatus?.text = String.format(context.getString(R.string.expire_on_time), dateStr1)
                } else {
                    tvStatus?.text = String.format(
                        context.getString(R.string.expire_on_time),
                        "----.--.--"
                    )
                }
            } else { // 不是VIP
                tvStatus?.setText(R.string.status_no_vip)
            }
        } else { // 谷歌账号未登录
            tvNickName?.visibility = View.GONE
            ivHead?.setImageResource(R.drawable.head_not_login)
            tvStatus?.setText(R.string.title_google_login)
        }

        // VIP users get the gold crown and lose the pay button. Other users see the silver crown
        // only when hasSilverCrown() is true, and always see the pay button.
        val goldCrown = isVip
        if (goldCrown) {
            ivVipSign?.visibility = View.VISIBLE
            ivVipSign?.setImageResource(R.drawable.crown_gold)
            btnPay?.visibility = View.GONE
        } else {
            if (user.hasSilverCrown()) {
                ivVipSign?.visibility = View.VISIBLE
                ivVipSign?.setImageResource(R.drawable.crown_silver)
            } else {
                ivVipSign?.visibility = View.GONE
            }
            btnPay?.visibility = View.VISIBLE
        }

        tvStatus?.apply {
            // The status text grows to 18 sp when it is the only text beside the avatar, with both
            // nickname and crown hidden, as for a signed-out user with no crown; otherwise it uses
            // 14 sp.
            if (tvNickName?.visibility == View.GONE && ivVipSign?.visibility == View.GONE) {
                setTextSize(18f)
            } else {
                setTextSize(14f)
            }
        }
    }

    /**
     * 更新支付卡片
     */
    private fun updateCardView() {
        Log.d("NewPayActivityCO2", "updateCardView: ")
        // 是否为VIP
        val isVip = VipManager.isVip(context)
        if (isVip) {
            llPayCard?.visibility = View.GONE
        } else {
            llPayCard?.visibility = View.VISIBLE
        }
        LogUtil.debug("NewPayActivityCO2", "updateCardView: mQuerySkuSuccess = $querySkuSuccess")
        // A user who is not VIP and has no prices yet starts a query that shows the loading
        // dialog; for a VIP the card is hidden and no query runs.
        if (!isVip && querySkuSuccess != true) { // 非vip && 没有过查询成功结果，才进行（再次）查询
            querySkuList(false)
        }
    }

    override fun onClick(v: View) {
        // Drops taps that ViewUtils.isFastClick() flags, so a double tap cannot launch billing or
        // sign-in twice.
        if (ViewUtils.isFastClick()) {
            return
        }
        // Views without an Int tag are ignored.
        val tag: Int = v.tag as? Int ?: return
        when (tag) {
            1 -> {
                finish()
            }

            2 -> {
                ReportUtil.setEntrance(5)

                toPay()
            }

            3 -> { // 显示支付提示弹窗
                showPayHintDialog()
            }

            4 -> { // 登录/账号管理
                val isGoggleLogined = SpUserInfo.getUserInfo(context).isGoogleLogin
                Log.d("NewPayActivityCO2", "googleLoginStatus = $isGoggleLogined")
                if (isGoggleLogined) { // 谷歌账号已登录，显示账号管理弹窗
                    showSwitchAccountDialog()
                    EventBuilder.getInstance()
                        .newEvent()
                        .setEventId(119000)
                        .setAction(2)
                        .build().report(context)
                } else { // 谷歌账号未登录，直接进行登录操作
                    loadingDialog = pdUtil?.createProgressDialog(context, context.getString(R.string.logging_in), false)
                    ViewUtils.showDialog(loadingDialog)
                    // Both callbacks go through ThreadUtils.runOnUiThread before dismissing the
                    // shared loading dialog; only success refreshes the header and cards.
                    GoogleLogin.getInstance(context)
                        .signIn(this, object : GoogleLoginListener {
                            override fun onFailed() {
                                ThreadUtils.runOnUiThread {
                                    ViewUtils.dismissDialog(loadingDialog)
                                    ToastUtils.show(context, R.string.google_login_failed)
                                }
                            }

                            override fun onSuccess() {
                                ThreadUtils.runOnUiThread {
                                    ViewUtils.dismissDialog(loadingDialog)
                                    ToastUtils.show(context, R.string.google_login_success)
                                    refreshVipAndCardViews()
                                }
                            }
                        })
                    EventBuilder.getInstance()
                        .newEvent()
                        .setEventId(119000)
                        .setAction(1)
                        .build().report(context)
                }
            }
        }
    }

    /**
     * 显示支付提示弹窗
     */
    private fun showPayHintDialog() {
        // A new dialog is built on each tap and not kept in a field; the close icon dismisses it
        // through onPayHintCloseClicked.
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val root = InflateUtils.inflate(context, R.layout.dialog_pay_hint)
        dialog.setContentView(root)
        ViewUtils.initDialogWindow(dialog)
        root.findViewById<View>(R.id.iv_close).setOnClickListener { v ->
            onPayHintCloseClicked(dialog, v)
        }
        ViewUtils.showDialog(dialog)
        EventBuilder.getInstance()
            .newEvent()
            .setEventId(120000)
            .setAction(1)
            .build().report(context)
    }

    /**
     * 显示更换账号/退出登录
     */
    private fun showSwitchAccountDialog() {
        // Offers close, switch account and log out; each handler dismisses this dialog itself.
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val root = InflateUtils.inflate(context, R.layout.dialog_switch_account_or_logout)
        dialog.setContentView(root)
        ViewUtils.initDialogWindow(dialog)
        root.findViewById<View>(R.id.iv_close).setOnClickListener {
            onSwitchAccountCloseClicked(dialog, it)
        }
        root.findViewById<View>(R.id.rl_switch_account).setOnClickListener {
            onSwitchAccountClicked(dialog, it)
        }
        root.findViewById<View>(R.id.btn_logout).setOnClickListener {
            onLogoutClicked(dialog, it)
        }
        ViewUtils.showDialog(dialog)
        EventBuilder.getInstance()
            .newEvent()
            .setEventId(119000)
            .setAction(3)
            .build().report(context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards only the request code and data to ResultDispatcher; resultCode is not passed
        // on.
        ResultDispatcher.getInstance(context).onActivityResult(requestCode, data)
    }

    override fun onResume() {
        super.onResume()
        // 上次查询失败时重新查询
        if (querySkuSuccess == false) {
            querySkuList(true)
        }
    }

    private fun querySkuList(isFirst: Boolean) {
        Log.d("NewPayActivityCO2", "querySkuList: ")
        // When isFirst is false, a progress dialog is shown unless one is already showing. Its
        // listener dismisses it and finishes the activity, so leaving the wait closes the screen.
        if (!isFirst && loadingDialog?.isShowing != true) {
            loadingDialog = pdUtil?.createProgressDialogWithListener(context, context.getString(R.string.price_drawing), false) {
                ViewUtils.dismissDialog(loadingDialog)
                finish()
            }
            ViewUtils.showDialog(loadingDialog)
        }
        // skuUtil is set in onCreate, so the !! holds after creation; the same isFirst flag
        // travels on to onSkuDetailsResponse.
        PayManager.getInstance().querySkuDetails(skuUtil!!.getSkuIdList()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList, isFirst)
        }
    }

    /**
     * 设置不同支付方式的状态数据
     */
    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuInfo>?, isFirst: Boolean) {
        val bCode = billingResult.responseCode
        Log.d("NewPayActivityCO2", "onPayDetailsResponse: ${PayCodes.describe(billingResult)}")
        // A response arriving while the activity finishes is dropped before any view is touched.
        if (isFinishing) { // 当前Activity正在结束
            return
        }

        var skuList = skuDetailsList
        // 如果查询失败，直接使用历史数据
        if (!PayCodes.isSuccess(bCode)) {
            val historyList = skuUtil?.getCachedSkuList()
            if (historyList.isNullOrEmpty()) {
                if (!isFirst) {
                    showQuerySkuFailDialog(bCode)
                }

                querySkuSuccess = false
                ViewUtils.dismissDialog(loadingDialog)
                return
            } else {
                skuList = historyList
            }
        }

        // Cached prices count as success too, so neither updateCardView nor onResume queries
        // again.
        querySkuSuccess = true
        setPayButtonEnabled(true)

        // Prices are written only for plans found in the list; a missing plan keeps its view's
        // existing text, and its SkuInfo becomes null.
        monthDetails = skuUtil?.findMonthSku(skuList)
        monthDetails?.let {
            tvPriceMonth?.text = it.price
        }

        quarterDetails = skuUtil?.findQuarterSku(skuList)
        quarterDetails?.let {
            tvPriceQuarter?.text = it.price
        }

        annualDetails = skuUtil?.findAnnualSku(skuList)
        annualDetails?.let {
            tvPriceAnnual?.text = it.price
        }

        // The average-price and discount labels for the quarter and annual cards come from the
        // three SkuInfo values; those labels start hidden in initViews.
        PriceViewUtils.updatePriceViews(
            context,
            monthDetails,
            quarterDetails,
            annualDetails,
            null,
            tvPriceQuarterMonth,
            tvQuarterDiscount,
            null,
            tvPriceAnnualMonth,
            tvAnnualDiscount
        )

        ViewUtils.dismissDialog(loadingDialog)
    }

    /**
     * 支付完成的回调
     */
    private fun onPurchaseFinished(skuInfo: SkuInfo, billingResult: BillingResult, purchase: Purchase?) {
        Log.d("NewPayActivityCO2", "onPayFinish:")
        LogUtil.debug("NewPayActivityCO2", "onPayFinish: purchase = ${purchase?.orderId}")
        // Runs for every purchase result, whether or not a purchase came back.
        SpUtils.putInt(context, "free_vip_sp", "user_no_use", 100)
        if (purchase == null) {
            // With no purchase, response code 4 re-runs the query with its loading dialog. Every
            // result without a purchase is reported as failed.
            if (billingResult.responseCode == 4) {
                querySkuList(false)
            }
            SkuReporter.reportPurchaseFailed(context, skuInfo)
        } else {
            val productId = PurchaseHelper.getProductId(purchase)
            // The sku type is saved from the product id actually bought, which may differ from the
            // SkuInfo that was launched. Success is reported only when the two ids match, while
            // finished is reported either way.
            SpUserInfo.saveSkuType(context, SkuUtil.getInstance().getSkuType(productId))
            if (TextUtils.equals(productId, skuInfo.skuId)) {
                SkuReporter.reportPurchaseSuccess(context, purchase, skuInfo)
            }
            SkuReporter.reportPurchaseFinished(context, skuInfo)
            refreshVipAndCardViews()
            // Views are refreshed before the purchase is handed on; the activity closes only when
            // ActivityUtils calls onSuccess on the listener.
            ActivityUtils.handlePurchase(
                this@NewPayActivityCO2,
                purchase,
                2,
                object : GoogleLoginListener {
                    override fun onSuccess() {
                        finish()
                    }
                }
            )
        }
    }

    private fun setPayButtonEnabled(isEnable: Boolean) {
        btnPay?.isEnabled = isEnable
    }

    private fun showQuerySkuFailDialog(billingResult: Int) {
        // Repeated failures therefore leave just one failure dialog on screen.
        failDialog?.let {
            ViewUtils.dismissDialog(it)
        }
        val builder = DialogBuilder.Builder()
        // Code 3 gets the payment-check message, and every other failure code gets the
        // network-check message.
        val message: String = if (billingResult == 3) {
            context.getString(R.string.query_sku_fail_hint_check_payment)
        } else {
            context.getString(R.string.query_sku_fail_hint_check_network)
        }
        failDialog = builder
            .setTitle(context.getString(R.string.hint))
            .setMessage(message)
            .setSingleButton(true)
            .setButtonText(context.getString(R.string.query_sku_fail_hint_check_btn_i_know))
            .setListener(DialogCallback())
            .create(context)
        failDialog?.let {
            it.setCancelable(true)
            ViewUtils.showDialog(it)
        }
    }

    private fun toPay() {
        Log.d("NewPayActivityCO2", "toPay: ")
        // Any other value falls back to the month plan. The result is null if that product was
        // absent from the query.
        val detail = when (selectedPlan) {
            1 -> monthDetails
            2 -> quarterDetails
            3 -> annualDetails
            else -> monthDetails
        }
        launchBilling(detail)
    }

    private fun launchBilling(skuInfo: SkuInfo?) {
        Log.d("NewPayActivityCO2", "launchBilling: ")
        LogUtil.debug("NewPayActivityCO2", "launchBilling: details = $skuInfo")
        if (skuInfo == null) {
            ToastUtils.show(context, R.string.launch_billing_fail_hint)
        } else {
            // The callback captures the SkuInfo that was launched, so onPurchaseFinished can
            // compare it with the product actually bought.
            PayManager.getInstance().launchBillingFlow(this, skuInfo) { billingResult, purchase ->
                onPurchaseFinished(skuInfo, billingResult, purchase)
            }
            Analytics.logEvent(
                context, "vip_page_package_click", mapOf(
                    "sku_id" to skuInfo.skuId,
                    "sku_name" to SkuReporter.getSkuName(skuInfo)
                )
            )
        }
    }

    /**
     * 绑定支付计划点击事件
     */
    private fun bindPlanClicks() {
        // The cards and their texts are passed with !!, so initViews must have found them first.
        bindPlanClick(1, rlMonthPay!!, tvContentMonth!!, tvPriceMonth!!)
        bindPlanClick(2, rlQuarterPay!!, tvContentQuarter!!, tvPriceQuarter!!)
        bindPlanClick(3, rlAnnualPay!!, tvContentAnnual!!, tvPriceAnnual!!)
    }

    private fun bindPlanClick(plan: Int, root: View, content: View, price: View) {
        root.setOnClickListener {
            selectPlan(plan, root, content, price)
        }
    }

    /**
     * 更新支付计划
     */
    private fun selectPlan(plan: Int, root: View, content: View, price: View) {
        // Each card, content text and price text stays enabled unless it is the one passed in. For
        // plan 2, only rlQuarterPay, tvContentQuarter and tvPriceQuarter end up disabled. A
        // disabled view gets no clicks, so tapping the selected card again does nothing.
        selectedPlan = plan

        rlMonthPay?.isEnabled = rlMonthPay != root
        rlQuarterPay?.isEnabled = rlQuarterPay != root
        rlAnnualPay?.isEnabled = rlAnnualPay != root

        tvContentMonth?.isEnabled = tvContentMonth != content
        tvContentQuarter?.isEnabled = tvContentQuarter != content
        tvContentAnnual?.isEnabled = tvContentAnnual != content

        tvPriceMonth?.isEnabled = tvPriceMonth != price
        tvPriceQuarter?.isEnabled = tvPriceQuarter != price
        tvPriceAnnual?.isEnabled = tvPriceAnnual != price
    }

    /**
     * 点击了“关闭”支付提示弹窗
     */
    private fun onPayHintCloseClicked(dialog: Dialog, v: View?) {
        ViewUtils.dismissDialog(dialog)
    }

    /**
     * 点击了“关闭”账号管理弹窗
     */
    private fun onSwitchAccountCloseClicked(dialog: Dialog, v: View?) {
        ViewUtils.dismissDialog(dialog)
    }

    /**
     * 点击了“更换账号”
     */
    private fun onSwitchAccountClicked(dialog: Dialog, v: View?) {
        ViewUtils.dismissDialog(dialog)
        // This reuses the shared loading dialog; unlike plain sign-in, a failed switch also
        // refreshes the header and cards.
        loadingDialog = pdUtil?.createProgressDialog(context, context.getString(R.string.logging_in), false)
        ViewUtils.showDialog(loadingDialog)
        GoogleLogin.getInstance(context)
            .switchAccount(this, object : GoogleLoginListener {
                override fun onFailed() {
                    ThreadUtils.runOnUiThread {
                        ViewUtils.dismissDialog(loadingDialog)
                        ToastUtils.show(context, R.string.google_login_failed)
                        refreshVipAndCardViews()
                    }
                }

                override fun onSuccess() {
                    ThreadUtils.runOnUiThread {
                        ViewUtils.dismissDialog(loadingDialog)
                        ToastUtils.show(context, R.string.google_login_success)
                        refreshVipAndCardViews()
                    }
                }
            })
        EventBuilder.getInstance()
            .newEvent()
            .setEventId(119000)
            .setAction(4)
            .build().report(context)
    }

    /**
     * 点击了“退出登录”按钮
     */
    private fun onLogoutClicked(dialog: Dialog, v: View?) {
        // Views are refreshed right after signOut returns, so the header shows whatever SpUserInfo
        // holds at that moment.
        GoogleLogin.getInstance(context).signOut()
        refreshVipAndCardViews()
        ViewUtils.dismissDialog(dialog)
        EventBuilder.getInstance()
            .newEvent()
            .setEventId(119000)
            .setAction(5)
            .build().report(context)
    }

    /**
     * A nested class that holds no reference to the activity. Both buttons only dismiss the
     * dialog, and neither starts a new query.
     */
    class DialogCallback : DialogBuilder.Listener {
        override fun onPrimaryClick(dialog: Dialog) {
            ViewUtils.dismissDialog(dialog)
        }

        override fun onSecondaryClick(dialog: Dialog) {
            ViewUtils.dismissDialog(dialog)
        }
    }

    companion object
}
