/*
 * Shows the subscription purchase screen: the user's account and VIP state at the top, then month,
 * quarter and annual plans with prices, and a pay button. onCreate binds the views, and
 * updateCardViewAndVip fills the header. For non-VIP users it also starts querySkuList, whose
 * callback stores the three SkuItem fields, fills the prices and enables paying. Taps route
 * through onClick by integer view tags, a plan tap records selectedPlan, and the pay button
 * resolves that plan to its SkuItem and hands it to BillingManager. onPayFinish records the
 * outcome and refreshes the header; sign-in, account switching and sign-out also end by calling
 * updateCardViewAndVip.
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
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.base.common.callback.ResultCallback
import com.base.common.helper.CommonDialog
import com.base.common.helper.ProgressDialogUtil
import com.base.common.helper.SkuItem
import com.base.common.helper.SpUtil
import com.app.main.ToastUtil
import com.base.common.helper.account.UserAccountHelper
import com.base.common.helper.vip.VipManager
import com.base.common.stats.StatsReport
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.model.UserInfo
import com.galtenor.kxqp.pay.BillingManager
import com.galtenor.kxqp.pay.BillingResultHelper
import com.galtenor.kxqp.pay.SkuManager
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.ActivityChecker
import com.galtenor.kxqp.util.DelayUtil
import com.galtenor.kxqp.util.EventTracker
import com.galtenor.kxqp.util.GoogleLoginManager
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.PaySourceHolder
import com.galtenor.kxqp.util.PayReporter
import com.galtenor.kxqp.util.PriceViewHelper
import com.galtenor.kxqp.util.PurchaseHelper
import com.galtenor.kxqp.util.SignInResultHandler
import com.galtenor.kxqp.util.resource.ViewUtil

/**
 * 支付
 */
class NewPayActivityCO1 : BaseFragmentActivity() {

    /**
     * Set only inside the querySkuList callback from the matching find call on the loaded list. It
     * stays null until prices load, or when that plan is absent, and toPay then shows a failure
     * toast instead of billing.
     */
    private var monthSku: SkuItem? = null
    private var quarterSku: SkuItem? = null
    private var annualSku: SkuItem? = null

    private lateinit var context: Context
    private lateinit var btnPay: View
    private lateinit var skuUtil: SkuManager
    /**
     * Shared by the sign-in, switch-account and price-loading flows. querySkuList reuses it when
     * one is already showing instead of creating a second.
     */
    private var loadingDialog: Dialog? = null
    private lateinit var pdUtil: ProgressDialogUtil

    private lateinit var rlHead: View
    private lateinit var ivHead: ImageView
    private lateinit var tvNickName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var ivVipSign: ImageView

    private lateinit var llPayCard: View

    /**
     * Holds the last price-failure dialog so a new one dismisses it first rather than stacking.
     */
    private var hintDialog: Dialog? = null

    private lateinit var appName: String

    /**
     * Has three states: null before any price query has finished, false after a query failed with
     * no cached list to fall back on, and true once prices were shown. updateCardView queries on
     * null or false, and onResume retries only on false.
     */
    private var querySkuSuccess: Boolean? = null

    // 月订阅相关控件
    private lateinit var rlMonthPay: View
    private lateinit var tvContentMonth: TextView
    private lateinit var tvPriceMonth: TextView

    // 季订阅相关控件
    private lateinit var rlQuarterPay: View
    private lateinit var tvContentQuarter: TextView
    private lateinit var tvPriceQuarter: TextView
    private lateinit var priceQuarterMonth: TextView
    private lateinit var tvQuarterDiscount: TextView

    // 年订阅相关控件
    private lateinit var rlAnnualPay: View
    private lateinit var tvContentAnnual: TextView
    private lateinit var priceAnnual: TextView
    private lateinit var priceAnnualMonth: TextView
    private lateinit var tvAnnualDiscount: TextView

    /**
     * Order matters here: the SkuManager and ProgressDialogUtil instances must be set before
     * initViews. initViews ends in updateCardViewAndVip, which may call querySkuList and use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_new_pay_co1)
        skuUtil = SkuManager.getInstance()
        pdUtil = ProgressDialogUtil.getInstance()
        initViews()

        // Reports the entry event with the pay source read from PaySourceHolder. onClick
        // overwrites that source with 5 only when the pay button is pressed, which is after this
        // report.
        val mrtReport = StatsReport.builder().setCommonParams().setEventId(128000).setAction(PaySourceHolder.getSource()).setFlag(1).build()
        mrtReport.report(context)
    }

    private fun initViews() {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.setText(R.string.pay_nav_top_tv)
        val rlTitleRoot: View = findViewById(R.id.rl_title_root)
        val color = Color.parseColor("#292C44")
        rlTitleRoot.setBackgroundColor(color)
        setStatusBarColor(color)

        val ivBack: View = findViewById(R.id.iv_back)
        // The integer tags 1 to 4 set here are what onClick switches on. A view routed to onClick
        // without an Int tag does nothing.
        ivBack.tag = 1
        ivBack.setOnClickListener(this)

        // 支付按钮
        btnPay = findViewById(R.id.btn_pay)
        btnPay.tag = 2
        btnPay.setOnClickListener(this)
        // Paying stays disabled until the price query callback succeeds, so toPay cannot run
        // before the plan SkuItems exist.
        setPayEnabled(false)

        // 支付说明浮层
        val ivQuestion: View = findViewById(R.id.iv_question)
        ivQuestion.tag = 3
        ivQuestion.setOnClickListener(this)

        // 头像
        ivHead = findViewById(R.id.iv_head)
        rlHead = findViewById(R.id.rl_head)
        rlHead.tag = 4
        rlHead.setOnClickListener(this)
        tvNickName = findViewById(R.id.tv_nickname)
        tvStatus = findViewById(R.id.tv_status)
        ivVipSign = findViewById(R.id.iv_vip_sign)
        llPayCard = findViewById(R.id.ll_pay_card)
        appName = context.getString(R.string.app_name)

        // 月订阅初始化
        rlMonthPay = findViewById(R.id.rl_month_pay)
        tvContentMonth = findViewById(R.id.tv_content_month)
        tvPriceMonth = findViewById(R.id.tv_price_month)
        // A disabled row means a selected row on this screen (see onPlanSelected). So the month
        // plan starts shown as chosen, which matches the default selectedPlan.
        rlMonthPay.setEnabled(false)

        // 季订阅初始化
        rlQuarterPay = findViewById(R.id.rl_quarter_pay)
        tvContentQuarter = findViewById(R.id.tv_content_quarter)
        tvPriceQuarter = findViewById(R.id.tv_price_quarter)
        priceQuarterMonth = findViewById(R.id.tv_price_quarter_month)
        // The per-month and discount labels for quarter and annual start hidden. They are later
        // handed to PriceViewHelper together with the loaded SKUs.
        priceQuarterMonth.setVisibility(View.GONE)
        tvQuarterDiscount = findViewById(R.id.tv_quarter_discount)
        tvQuarterDiscount.setVisibility(View.GONE)

        // 年订阅初始化
        rlAnnualPay = findViewById(R.id.rl_annual_pay)
        tvContentAnnual = findViewById(R.id.tv_content_annual)
        priceAnnual = findViewById(R.id.tv_price_annual)
        priceAnnualMonth = findViewById(R.id.tv_price_annual_month)
        priceAnnualMonth.setVisibility(View.GONE)
        tvAnnualDiscount = findViewById(R.id.tv_annual_discount)
        tvAnnualDiscount.setVisibility(View.GONE)
        PriceViewHelper.initDiscountViews(context, tvQuarterDiscount, tvAnnualDiscount)

        // 设置点击事件
        bindPlanClicks()

        // Must follow all the findViewById calls above, because it writes to the header and card
        // views and may start the price query.
        updateCardViewAndVip()

        EventTracker.logEvent(context, "enter_personal_center")
    }

    /**
     * Called on create and after every sign-in, switch, sign-out or purchase, so the header and
     * price card match the current account state.
     */
    private fun updateCardViewAndVip() {
        Log.d("NewPayActivityCO1", "updateCardViewAndVip: ")
        updateVip()
        updateCardView()
    }

    /**
     * Reads account and VIP state fresh each time. The header text has three cases: a user never
     * signed in with Google sees a sign-in prompt, a signed-in user without VIP sees the no-VIP
     * status, and a signed-in VIP sees the expiry line.
     */
    private fun updateVip() {
        Log.d("NewPayActivityCO1", "updateVip: ")
        val userInfo: UserInfo = UserAccountHelper.getUserInfo(context)
        val isVip: Boolean = VipManager.isVip(context)
        // Google登录是否成功过
        val googleLoginStatus: Boolean = userInfo.gpLoginStatus
        if (googleLoginStatus) {
            // 真实昵称和头像
            val nickName = userInfo.displayName
            if (TextUtils.isEmpty(nickName)) {
                tvNickName.setVisibility(View.GONE)
            } else {
                tvNickName.setVisibility(View.VISIBLE)
                tvNickName.text = nickName
            }
            ivHead.setImageResource(R.drawable.head_login)
            if (isVip) {
                val expireTime = userInfo.expireTime
                // A zero expiry shows a placeholder date instead of a formatted one. Otherwise the
                // stored value is multiplied by 1000 before formatting, so 1,600,000,000 becomes
                // 1,600,000,000,000.
                if (expireTime != 0L) {
                    val string = context.getString(R.string.expire_on_time)
                    tvStatus.text = String.format(string, ActivityChecker.formatTime("yyyy.MM.dd", expireTime * 1000))
                } else {
                    tvStatus.text = String.format(context.getString(R.string.expire_on_time), "----.--.--")
                }
            } else {
                tvStatus.setText(R.string.status_no_vip)
            }
        } else {
            tvNickName.setVisibility(View.GONE)
            ivHead.setImageResource(R.drawable.head_not_login)
            tvStatus.setText(R.string.title_google_login)
        }

        // The crown and pay button depend only on VIP state, not on sign-in. A VIP gets a gold
        // crown and a hidden pay button, a past buyer gets a silver crown, others get no crown,
        // and any non-VIP sees the pay button.
        if (isVip) {
            ivVipSign.setVisibility(View.VISIBLE)
            ivVipSign.setImageResource(R.drawable.crown_gold)
            btnPay.setVisibility(View.GONE)
        } else {
            // 是否购买过
            val buyOnce: Boolean = userInfo.isSignOnceVip
            if (buyOnce) {
                ivVipSign.setVisibility(View.VISIBLE)
                ivVipSign.setImageResource(R.drawable.crown_silver)
            } else {
                ivVipSign.setVisibility(View.GONE)
            }
            btnPay.setVisibility(View.VISIBLE)
        }

        // With both the nickname and the crown hidden, the status line is the only text, so it is
        // enlarged to 18; every other case uses 14. For example, a signed-out user who never
        // bought gets 18.
        if (tvNickName.getVisibility() == View.GONE && ivVipSign.getVisibility() == View.GONE) {
            tvStatus.setTextSize(18f)
        } else {
            tvStatus.setTextSize(14f)
        }
    }

    /**
     * VIP users never see the price card and never trigger a query. A non-VIP user triggers
     * querySkuList, with its dialog, whenever no query has yet succeeded, so calling this again
     * after a failure retries.
     */
    private fun updateCardView() {
        Log.d("NewPayActivityCO1", "updateCardView: ")
        val vip: Boolean = VipManager.isVip(context)
        // vip 不需要显示价格
        if (vip) {
            llPayCard.setVisibility(View.GONE)
        } else {
            llPayCard.setVisibility(View.VISIBLE)
        }
        LogUtil.d("NewPayActivityCO1", "updateCardView: mQuerySkuSuccess = " + querySkuSuccess)
        if (!vip && (querySkuSuccess == null || !querySkuSuccess!!)) {
            querySkuList(false)
        }
    }

    /**
     * Fast repeated taps are dropped before the tag is read.
     */
    override fun onClick(v: View) {
        if (ActivityChecker.isFastClick()) {
            return
        }
        val tag = v.tag
        if (tag is Int) {
            when (tag) {
                1 -> finish()
                2 -> {
                    // 支付
                    PaySourceHolder.setSource(5)
                    toPay()
                }
                3 -> showPayHintDialog()
                // On a head tap, a signed-in user gets the switch/log-out dialog. Otherwise Google
                // sign-in starts behind a non-cancelable loading dialog, which either callback
                // dismisses; only success refreshes the views.
                4 -> {
                    val googleLoginStatus = UserAccountHelper.getUserInfo(context).gpLoginStatus
                    Log.d("NewPayActivityCO1", "googleLoginStatus = $googleLoginStatus")
                    if (googleLoginStatus) {
                        showSwitchAccountDialog()

                        val mrtReport1 = StatsReport.builder().setCommonParams().setEventId(119000).setAction(2).build()
                        mrtReport1.report(context)
                    } else {
                        loadingDialog = pdUtil.createDialog(context, context.getString(R.string.logging_in), false)
                        ActivityChecker.showDialog(loadingDialog)
                        val googleHelper = GoogleLoginManager.getInstance(context)
                        googleHelper.signIn(this, object : ResultCallback {
                            override fun onFailed() {
                                // The dismiss and toast are posted through DelayUtil rather than
                                // run directly inside the callback.
                                DelayUtil.post {
                                    ActivityChecker.dismissDialog(loadingDialog)
                                    ToastUtil.show(context, R.string.google_login_failed)
                                }
                            }

                            override fun onSuccess() {
                                DelayUtil.post {
                                    ActivityChecker.dismissDialog(loadingDialog)
                                    ToastUtil.show(context, R.string.google_login_success)
                                    updateCardViewAndVip()
                                }
                            }
                        })

                        val mrtReport1 = StatsReport.builder().setCommonParams().setEventId(119000).setAction(1).build()
                        mrtReport1.report(context)
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new dialog, and only its close icon dismisses it here.
     */
    private fun showPayHintDialog() {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val payHintView: View = ViewUtil.inflate(context, R.layout.dialog_pay_hint)
        dialog.setContentView(payHintView)
        payHintView.findViewById<View>(R.id.iv_close).setOnClickListener { ActivityChecker.dismissDialog(dialog) }
        ActivityChecker.showDialog(dialog)

        val mrtReport = StatsReport.builder().setCommonParams().setEventId(120000).setAction(1).build()
        mrtReport.report(context)
    }

    private fun showSwitchAccountDialog() {
        val accountDialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val switchAccountView: View = ViewUtil.inflate(context, R.layout.dialog_switch_account_or_logout)
        accountDialog.setContentView(switchAccountView)
        switchAccountView.findViewById<View>(R.id.iv_close).setOnClickListener { ActivityChecker.dismissDialog(accountDialog) }
        switchAccountView.findViewById<View>(R.id.rl_switch_account).setOnClickListener { onSwitchAccountClick(accountDialog) }
        switchAccountView.findViewById<View>(R.id.btn_logout).setOnClickListener { onLogoutClick(accountDialog) }
        ActivityChecker.showDialog(accountDialog)

        val mrtReport = StatsReport.builder().setCommonParams().setEventId(119000).setAction(3).build()
        mrtReport.report(context)
    }

    /**
     * Closes the account dialog before showing the loading dialog. Unlike the first sign-in, a
     * failed switch also refreshes the views, so the header follows whatever account state
     * remains.
     */
    private fun onSwitchAccountClick(accountDialog: Dialog) {
        ActivityChecker.dismissDialog(accountDialog)
        loadingDialog = pdUtil.createDialog(context, context.getString(R.string.logging_in), false)
        ActivityChecker.showDialog(loadingDialog)
        GoogleLoginManager.getInstance(context).switchAccount(this, object : ResultCallback {
            override fun onFailed() {
                DelayUtil.post {
                    ActivityChecker.dismissDialog(loadingDialog)
                    ToastUtil.show(context, R.string.google_login_failed)
                    updateCardViewAndVip()
                }
            }

            override fun onSuccess() {
                DelayUtil.post {
                    ActivityChecker.dismissDialog(loadingDialog)
                    ToastUtil.show(context, R.string.google_login_success)
                    updateCardViewAndVip()
                }
            }
        })

        val mrtReport = StatsReport.builder().setCommonParams().setEventId(119000).setAction(4).build()
        mrtReport.report(context)
    }

    /**
     * signOut is called before the refresh, so updateVip reads the signed-out state and shows the
     * sign-in prompt.
     */
    private fun onLogoutClick(accountDialog: Dialog) {
        GoogleLoginManager.getInstance(context).signOut()
        updateCardViewAndVip()
        ActivityChecker.dismissDialog(accountDialog)

        val mrtReport = StatsReport.builder().setCommonParams().setEventId(119000).setAction(5).build()
        mrtReport.report(context)
    }

    /**
     * When ignoreUI is true (from onResume), both the loading dialog and the failure dialog are
     * skipped, so the retry is silent. A loading dialog is created only when none is showing, so a
     * dialog already up is reused and later dismissed by this callback.
     */
    private fun querySkuList(ignoreUI: Boolean) {
        Log.d("NewPayActivityCO1", "querySkuList: ")
        if (!ignoreUI && (loadingDialog == null || !loadingDialog!!.isShowing)) {
            // Cancelling this dialog closes the whole screen, since the screen has no prices
            // without the query.
            loadingDialog = pdUtil.createCancelableDialog(context, context.getString(R.string.price_drawing), false) {
                ActivityChecker.dismissDialog(loadingDialog)
                finish()
            }
        }
        BillingManager.getInstance().querySkuDetails(skuUtil.getSkuIds()) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            Log.d("NewPayActivityCO1", "onPayDetailsResponse: " + BillingResultHelper.toLogString(billingResult))
            // Results that arrive after the activity began finishing are dropped, so no views or
            // dialogs are touched.
            if (isFinishing) {
                return@querySkuDetails
            }
            // A failed query falls back to the SkuManager cache, and it counts as failed only when
            // that cache is also empty. For example, a non-success response with a non-empty cache
            // still fills prices and enables paying.
            val details = if (BillingResultHelper.isSuccess(responseCode)) {
                skuDetailsList
            } else {
                val allSkuDetailsList = skuUtil.getCachedSkuDetails()
                if (allSkuDetailsList.isEmpty()) {
                    if (!ignoreUI) {
                        showQuerySkuFailDialog(responseCode)
                    }
                    querySkuSuccess = false
                    ActivityChecker.dismissDialog(loadingDialog)
                    return@querySkuDetails
                }
                allSkuDetailsList as List<SkuItem>
            }

            // 查询sku成功
            querySkuSuccess = true
            setPayEnabled(true)

            // 设置月订阅价格
            val monthSku1 = skuUtil.findMonthSku(details)
            monthSku = monthSku1
            if (monthSku1 != null) {
                tvPriceMonth.text = monthSku1.price
            }

            // 设置季订阅价格
            val quarterSku1 = skuUtil.findQuarterSku(details)
            quarterSku = quarterSku1
            if (quarterSku1 != null) {
                tvPriceQuarter.text = quarterSku1.price
            }

            // 设置年订阅价格
            val annualSku1 = skuUtil.findAnnualSku(details)
            annualSku = annualSku1
            if (annualSku1 != null) {
                priceAnnual.text = annualSku1.price
            }

            // 使用PriceViewHelper工具方法统一设置折扣和标签
            PriceViewHelper.showPrices(context, monthSku, quarterSku, annualSku, null, priceQuarterMonth, tvQuarterDiscount, null, priceAnnualMonth, tvAnnualDiscount)

            ActivityChecker.dismissDialog(loadingDialog)
        }
    }

    private fun setPayEnabled(enabled: Boolean) {
        btnPay.isEnabled = enabled
    }

    /**
     * A BILLING_UNAVAILABLE code gets the check-payment hint. Every other code gets the
     * check-network hint.
     */
    private fun showQuerySkuFailDialog(billingResponseCode: Int) {
        if (hintDialog != null) {
            ActivityChecker.dismissDialog(hintDialog)
        }
        val hint = if (billingResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            context.getString(R.string.query_sku_fail_hint_check_payment)
        } else {
            context.getString(R.string.query_sku_fail_hint_check_network)
        }
        val builder = CommonDialog.Builder()
        val dialog = builder.setTitle(context.getString(R.string.hint)).setMessage(hint)
            .setShowSingleButton(true).setButtonText(context.getString(R.string.query_sku_fail_hint_check_btn_i_know))
            .setListener(DismissCallback()).create(context)
        hintDialog = dialog
        // create may return null, in which case nothing is shown and hintDialog is left null.
        if (dialog != null) {
            dialog.setCancelable(true)
            ActivityChecker.showDialog(hintDialog)
        }
    }

    /**
     * Maps the selected plan to its loaded SkuItem. The else branch returns the month plan for any
     * value outside the three constants.
     */
    private fun toPay() {
        Log.d("NewPayActivityCO1", "toPay: ")
        // 根据用户选择的订阅类型传递对应的SkuDetails
        val selectedSkuDetails = when (selectedPlan) {
            PAY_PLAN_MONTH -> monthSku
            PAY_PLAN_QUARTER -> quarterSku
            PAY_PLAN_ANNUAL -> annualSku
            else -> monthSku // 默认值
        }
        launchBilling(selectedSkuDetails)
    }

    /**
     * A null SkuItem means that plan did not load, so the user gets a toast and billing is not
     * launched.
     */
    private fun launchBilling(details: SkuItem?) {
        Log.d("NewPayActivityCO1", "launchBilling: ")
        LogUtil.d("NewPayActivityCO1", "launchBilling: details = $details")
        if (details == null) {
            ToastUtil.show(context, R.string.launch_billing_fail_hint)
        } else {
            BillingManager.getInstance().launchBilling(this, details) { billingResult, purchase -> onPayFinish(details, billingResult, purchase) }
        }
    }

    /**
     * Writes the SpUtil value first, on every outcome, success or failure.
     */
    private fun onPayFinish(details: SkuItem, billingResult: BillingResult, purchase: Purchase?) {
        Log.d("NewPayActivityCO1", "onPayFinish:")
        LogUtil.d("NewPayActivityCO1", "onPayFinish: purchase = $purchase")
        SpUtil.putInt(context, "free_vip_sp", "user_no_use", 100)
        // A null purchase is treated as a failure. If the response code is 4, the price query is
        // re-run with its dialog; in every case a failure report is sent and the method returns.
        if (purchase == null) {
            if (billingResult.responseCode == 4) {
                querySkuList(false)
            }
            PayReporter.reportPayFail(context, details)
            return
        }
        // The VIP type is set from the SKU parsed from the purchase, which is compared with the
        // offered productId. The success report is sent only when they match, while the completion
        // report is sent for any purchase.
        val sku = PurchaseParser.getSku(purchase)
        UserAccountHelper.setVipType(context, SkuManager.getInstance().getVipType(sku))
        if (TextUtils.equals(sku, details.productId)) {
            PayReporter.reportPaySuccess(context, purchase, details)
        }
        PayReporter.reportPayComplete(context, details)
        updateCardViewAndVip()
        // The screen closes only when PurchaseHelper reports success. The header was already
        // refreshed above.
        PurchaseHelper.handlePurchase(this, purchase, 2, object : ResultCallback {
            override fun onSuccess() {
                finish()
            }
        })
    }

    // 用户选择的支付计划类型：1-月订阅，2-季订阅，3-年订阅
    private var selectedPlan = PAY_PLAN_MONTH

    /**
     * These are the values stored in selectedPlan. toPay falls back to the month plan for any
     * other value.
     */
    companion object {
        // 支付计划常量
        private const val PAY_PLAN_MONTH = 1
        private const val PAY_PLAN_QUARTER = 2
        private const val PAY_PLAN_ANNUAL = 3
    }

    /**
     * 绑定订阅计划点击事件
     */
    private fun bindPlanClicks() {
        // Each plan pairs its row with its content and price text. These are the same view
        // instances that onPlanSelected compares by identity.
        bindPlanItem(
            PAY_PLAN_MONTH, rlMonthPay!!, tvContentMonth!!, tvPriceMonth!!
        )
        bindPlanItem(
            PAY_PLAN_QUARTER, rlQuarterPay!!, tvContentQuarter!!, tvPriceQuarter!!
        )
        bindPlanItem(
            PAY_PLAN_ANNUAL, rlAnnualPay!!, tvContentAnnual!!, priceAnnual!!
        )
    }

    /**
     * 绑定单个订阅计划项的点击事件
     */
    private fun bindPlanItem(
        planType: Int, rootView: View, contentView: View, priceView: View) {
        // The listener captures the plan constant and its views, so selecting a plan needs no
        // lookup later.
        rootView.setOnClickListener {
            onPlanSelected(planType, rootView, contentView, priceView)
        }
    }

    /**
     * 处理订阅计划选择事件
     */
    private fun onPlanSelected(
        planType: Int, rootView: View, contentView: View, priceView: View) {
        // 更新选中状态
        selectedPlan = planType
        // The three views of the tapped plan are disabled and all the others are enabled, because
        // disabled marks the selection. For example, tapping annual disables the annual row,
        // content and price, and re-enables month and quarter.
        rlMonthPay!!.setEnabled(rlMonthPay !== rootView)
        rlQuarterPay!!.setEnabled(rlQuarterPay !== rootView)
        rlAnnualPay!!.setEnabled(rlAnnualPay !== rootView)
        tvContentMonth!!.setEnabled(tvContentMonth !== contentView)
        tvContentQuarter!!.setEnabled(tvContentQuarter !== contentView)
        tvContentAnnual!!.setEnabled(tvContentAnnual !== contentView)
        tvPriceMonth!!.setEnabled(tvPriceMonth !== priceView)
        tvPriceQuarter!!.setEnabled(tvPriceQuarter !== priceView)
        priceAnnual!!.setEnabled(priceAnnual !== priceView)
    }

    /**
     * For every activity result, the request code and data (but not the result code) are passed to
     * SignInResultHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SignInResultHandler.getInstance(context).onActivityResult(requestCode, data)
    }

    /**
     * Retries silently only after a confirmed failure. On the first resume querySkuSuccess is
     * still null, so the query started from onCreate is not repeated.
     */
    override fun onResume() {
        super.onResume()
        if (querySkuSuccess != null && !querySkuSuccess!!) {
            querySkuList(true)
        }
    }

    /**
     * Used for the single-button price-failure dialog. Either button just dismisses it.
     */
    class DismissCallback : CommonDialog.OnButtonClickListener {
        override fun onLeftClick(dialog: Dialog) {
            ActivityChecker.dismissDialog(dialog)
        }

        override fun onRightClick(dialog: Dialog) {
            ActivityChecker.dismissDialog(dialog)
        }
    }
}
