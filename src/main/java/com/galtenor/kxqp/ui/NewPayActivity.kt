/*
 * Runs the subscription purchase screen: it shows the user's account and VIP status, loads plan
 * prices from billing, lets the user pick one of four plan cards, and starts the billing flow for
 * the chosen plan. Setup runs initViews, which ends in refreshViews; for a non-VIP user,
 * updateCardView then calls queryProductDetails, and onPayDetailsResponse fills the four details
 * fields and the price views. The pay button calls purchaseSelectedPlan, which calls
 * launchBilling, which calls onPayFinish. Clicks on the back icon, pay button, question icon and
 * header all go through onClick, keyed by Int view tags. Every exit path goes through requestExit,
 * guarded by an AtomicBoolean. querySkuSuccess and loadingDialog are shared across these steps.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import abtest.ProductDetails2
import billing.BillingManager
import billing.BillingUtils
import billing.SkuConfig

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.app.widget.dialog.CommonDialog
import com.galtenor.kxqp.pay.util.ProductConfigUtil
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseNoAdFragmentActivity
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.GoogleLoginHelper
import com.galtenor.kxqp.util.PayStatisticUtil
import com.galtenor.kxqp.util.PayRetainHelper
import com.galtenor.kxqp.util.PayUiUtil
import com.galtenor.kxqp.util.PurchaseManager
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatusBarUtil
import com.galtenor.kxqp.util.VipModeState
import com.galtenor.kxqp.util.VipStatus

import ad.event.AdTypeResolver
import app.bi.EventTracker
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.meldara.VipPrefs
import app.prefs.SpManager
import app.util.text.gone
import app.util.text.launchInScope
import app.util.text.orDefault
import app.util.text.visible
import purchase.PurchaseProductIds

import java.util.concurrent.atomic.AtomicBoolean

import app.billing.ProductCatalog

import common.DeviceUtil

import stat.StatReporter

class NewPayActivity : BaseNoAdFragmentActivity() {
    /**
     * Enabled from creation, so a system back press never finishes the screen directly; it always
     * goes through requestExit and its retention flow.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            requestExit()
        }
    }

    /**
     * Set while a retention flow is starting, so back presses, back-icon taps and a dismissed
     * loading dialog that overlap start only one flow.
     */
    private val exitRequested = AtomicBoolean(false)

    /**
     * 1 is month, 2 quarter, 3 annual and 4 free month. The default of 1 matches rlMonthPay being
     * disabled, which marks it selected, in initViews. purchaseSelectedPlan treats any other value
     * as month.
     */
    private var selectedPayTag = 1

    private lateinit var context: Context
    private lateinit var skuUtil: SkuConfig
    private lateinit var pdUtil: ProgressDialogManager

    private var loadingDialog: Dialog? = null
    /**
     * Three states: null means no answer yet, false means the last query failed with nothing to
     * fall back on, and true means prices were applied. onResume retries only on false;
     * updateCardView queries whenever the value is not true, including null.
     */
    private var querySkuSuccess: Boolean? = null

    private lateinit var rlMonthPay: View
    private lateinit var rlQuarterPay: View
    private lateinit var rlAnnualPay: View
    private lateinit var rlMonthPayFree: View
    private lateinit var tvContentMonth: View
    private lateinit var tvContentQuarter: View
    private lateinit var tvContentAnnual: View
    private lateinit var tvDescriptionMonthly: View
    private lateinit var tvDescriptionQuarterly: View
    private lateinit var tvDescriptionAnnually: View
    private lateinit var tvContentMonthFree: View
    private lateinit var tvPriceMonth: TextView
    private lateinit var tvPriceQuarter: TextView
    private var tvPriceQuarterOrigin: TextView? = null
    private lateinit var tvPriceAnnual: TextView
    private var tvPriceAnnualOrigin: TextView? = null
    private lateinit var tvPriceMonthFree: TextView
    private lateinit var tvDescriptionMonthlyFree: TextView
    private var queryErrorDialog: Dialog? = null


    private lateinit var ivHead: ImageView
    private lateinit var rlHead: View
    private lateinit var tvNickName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var ivVipSign: ImageView
    private lateinit var llPayCard: View
    private lateinit var tvBottomHint: TextView
    private lateinit var appName: String
    private lateinit var btnPay: View
    private lateinit var tvQuarterDiscount: TextView
    private lateinit var tvAnnualDiscount: TextView

    /**
     * Filled only by onPayDetailsResponse. Each stays null until a query (or the in-memory
     * fallback) yields a match, and launchBilling shows a toast instead of billing when the
     * selected one is null.
     */
    private var monthDetails: ProductDetails2? = null
    private var quarterDetails: ProductDetails2? = null
    private var annualDetails: ProductDetails2? = null
    private var freeMonthDetails: ProductDetails2? = null

    companion object {
        private const val EXTRA_PAY_PATH = "pay_path"

        @JvmOverloads
        fun createIntent(context: Context, path: Int = 0): Intent {
            VipModeState.setCurrentMode(path)
            val intent = Intent(context, NewPayActivity::class.java)
            intent.putExtra(EXTRA_PAY_PATH, path)
            return intent
        }

        /**
         * Returns 0 when the intent carries no path extra.
         */
        fun getPayPath(intent: Intent): Int {
            return intent.getIntExtra(EXTRA_PAY_PATH, 0)
        }

        fun start(context: Context, path: Int) {
            context.startActivity(createIntent(context, path))
        }

        fun newIntent(context: Context, path: Int): Intent = createIntent(context, path)

        fun launch(context: Context, path: Int) = start(context, path)

        /**
         * A disabled view marks the selection. For the chosen card, its root, content, description
         * and price views are disabled, and the views of the other three cards are enabled. For
         * example, a tap on the quarter card stores tag 2, disables rlQuarterPay and its three
         * text views, and re-enables the month, annual and free-month views.
         */
        private fun updatePayCardSelection(
            activity: NewPayActivity,
            tag: Int,
            rootView: View,
            contentView: View,
            descriptionView: View,
            priceView: View
        ) {
            activity.selectedPayTag = tag
            activity.rlMonthPay.isEnabled = activity.rlMonthPay != rootView
            activity.rlQuarterPay.isEnabled = activity.rlQuarterPay != rootView
            activity.rlAnnualPay.isEnabled = activity.rlAnnualPay != rootView
            activity.rlMonthPayFree.isEnabled = activity.rlMonthPayFree != rootView
            activity.tvContentMonth.isEnabled = activity.tvContentMonth != contentView
            activity.tvContentQuarter.isEnabled = activity.tvContentQuarter != contentView
            activity.tvContentAnnual.isEnabled = activity.tvContentAnnual != contentView
            activity.tvContentMonthFree.isEnabled = activity.tvContentMonthFree != contentView
            activity.tvDescriptionMonthly.isEnabled = activity.tvDescriptionMonthly != descriptionView
            activity.tvDescriptionQuarterly.isEnabled = activity.tvDescriptionQuarterly != descriptionView
            activity.tvDescriptionAnnually.isEnabled = activity.tvDescriptionAnnually != descriptionView
            activity.tvDescriptionMonthlyFree.isEnabled = activity.tvDescriptionMonthlyFree != descriptionView
            activity.tvPriceMonth.isEnabled = activity.tvPriceMonth != priceView
            activity.tvPriceQuarter.isEnabled = activity.tvPriceQuarter != priceView
            activity.tvPriceAnnual.isEnabled = activity.tvPriceAnnual != priceView
            activity.tvPriceMonthFree.isEnabled = activity.tvPriceMonthFree != priceView
        }
    }

    /**
     * Both layout choices must supply every ID looked up in initViews, because the lateinit fields
     * are assigned from findViewById and used without null checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first because initViews, the dialogs and every preference call read context.
        context = this@NewPayActivity
        val layoutRes = if (AbTestHelper.hasValidGroupSet()) R.layout.activity_new_pay_fo else R.layout.activity_new_pay
        setContentView(layoutRes)
        StatusBarUtil.setStatusBarColor2(this, Color.parseColor("#292C44"))
        skuUtil = SkuConfig.instance
        pdUtil = ProgressDialogManager.getInstance()

        // initViews must run before anything touches the view fields. It ends with refreshViews,
        // which can already start the price query and show its loading dialog.
        initViews()
        registerBackCallback()
        ProductConfigUtil.queryProductConfig(context)
        PayRetainHelper.preload(context)
        EventTracker.trackEvent("da_login_vip_page") {
            mapOf("refer" to AdTypeResolver.typeName())
        }
        PayStatisticUtil.reportVipButtonShowDialog(false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Retries only after a recorded failure, and silently, so neither the loading dialog nor
        // the error dialog appears on return to the screen. A null value means the first query is
        // still pending, so no duplicate query is started.
        if (querySkuSuccess != null && querySkuSuccess != true) {
            queryProductDetails(true)
        }
        PurchaseManager.checkPurchaseIfDue(this@NewPayActivity) {
            // Marshalled to the UI thread so the view updates in refreshViews run on the main
            // thread whatever thread the callback arrives on.
            runOnUiThread { refreshViews() }
        }
    }

    private fun requestExit() {
        // compareAndSet fails when a flow is already starting, so a second request returns at
        // once.
        if (!exitRequested.compareAndSet(false, true)) return
        launchInScope {
            try {
                val path = getPayPath(intent)
                // The first callback refreshes the views before deciding whether to finish; the
                // second callback only finishes. Both hop to the main thread because they touch
                // views and the activity lifecycle.
                PayRetainHelper.showExitRetain(
                    this@NewPayActivity,
                    path,
                    {
                        AsyncExecutor.runOnMain {
                            refreshViews()
                            // 支付入口 7 时不关闭页面
                            if (path != 7) finish()
                        }
                    },
                    {
                        AsyncExecutor.runOnMain {
                            finish()
                        }
                    }
                )
            } finally {
                // Cleared once showExitRetain returns or throws, so a later back press can start
                // the flow again.
                exitRequested.set(false)
            }
        }
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    /**
     * Each clickable view gets an Int tag that onClick dispatches on: 1 is back, 2 pay, 3 question
     * and 4 header. The activity itself is passed as the click listener.
     */
    private fun initViews() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(R.string.pay_nav_top_tv)
        findViewById<View>(R.id.rl_title_root).setBackgroundColor(Color.parseColor("#292C44"))
        val ivBack = findViewById<View>(R.id.iv_back)
        // On a TV device in mode 25, the title is centred and the alternate back view iv_back1
        // replaces iv_back. It gets the same tag 1, so onClick treats both views alike.
        if (DeviceUtil.isTvDevice(context) && VipModeState.getCurrentMode() == 25) {
            val params = tvTitle.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            params.removeRule(RelativeLayout.END_OF)
            ivBack.gone()
            val ivBack1 = findViewById<View>(R.id.iv_back1)
            ivBack1.visible()
            ivBack1.tag = 1
            ivBack1.setOnClickListener(this)
        } else {
            ivBack.tag = 1
            ivBack.setOnClickListener(this)
        }

        btnPay = findViewById(R.id.btn_pay)
        btnPay.tag = 2
        btnPay.setOnClickListener(this)
        // The pay button stays disabled until onPayDetailsResponse either applies fetched details
        // or finds cached price strings.
        setPayButtonEnabled(false)

        val ivQuestion = findViewById<View>(R.id.iv_question)
        ivQuestion.tag = 3
        ivQuestion.setOnClickListener(this)
        tvBottomHint = findViewById(R.id.tv_bottom_hint)

        // 头像 icon
        ivHead = findViewById(R.id.iv_head)
        // 头部
        rlHead = findViewById(R.id.rl_head)
        rlHead.tag = 4
        rlHead.setOnClickListener(this)
        // 昵称
        tvNickName = findViewById(R.id.tv_nickname)
        // 状态
        tvStatus = findViewById(R.id.tv_status)
        //VIP 判断
        ivVipSign = findViewById(R.id.iv_vip_sign)
        // 订阅选择卡片
        llPayCard = findViewById(R.id.ll_pay_card)
        // APP 名字
        appName = context.getString(R.string.da_app_name)

        // 月选择
        rlMonthPay = findViewById(R.id.rl_month_pay)
        // 月选择标记
        tvContentMonth = findViewById(R.id.tv_content_month)
        // 月费用
        tvPriceMonth = findViewById(R.id.tv_price_month)
        // 月费用描述
        tvDescriptionMonthly = findViewById(R.id.tv_description_monthly)
        // 默认选择月选
        rlMonthPay.isEnabled = false

        // 季选择
        rlQuarterPay = findViewById(R.id.rl_quarter_pay)
        // 季度选择标记
        tvContentQuarter = findViewById(R.id.tv_content_quarter)
        // 季度金额
        tvPriceQuarter = findViewById(R.id.tv_price_quarter)
        tvPriceQuarterOrigin = findViewById(R.id.tv_price_quarter_origin)
        // 季度费用描述
        tvDescriptionQuarterly = findViewById(R.id.tv_description_quarterly)

        tvQuarterDiscount = findViewById(R.id.tv_quarter_discount)
        // The discount labels start hidden; PayUiUtil.applyActivityPriceLabels decides later
        // whether to show them.
        tvQuarterDiscount.visibility = View.GONE

        // 年选择
        rlAnnualPay = findViewById(R.id.rl_annual_pay)
        // 年选择标记
        tvContentAnnual = findViewById(R.id.tv_content_annual)
        // 年金额
        tvPriceAnnual = findViewById(R.id.tv_price_annual)
        tvPriceAnnualOrigin = findViewById(R.id.tv_price_annual_origin)
        // 年费用描述
        tvDescriptionAnnually = findViewById(R.id.tv_description_annually)

        tvAnnualDiscount = findViewById(R.id.tv_annual_discount)
        tvAnnualDiscount.visibility = View.GONE

        // 免费
        rlMonthPayFree = findViewById(R.id.rl_month_pay_free)
        // 免费标记
        tvContentMonthFree = findViewById(R.id.tv_content_month_free)
        // 免费金额
        tvPriceMonthFree = findViewById(R.id.tv_price_month_free)
        // 免费描述
        tvDescriptionMonthlyFree = findViewById(R.id.tv_description_monthly_free)

        // 高亮 3-day free
        val mStr = tvDescriptionMonthlyFree.text.toString()
        val style = SpannableString(mStr)
        // The key is 10 characters long, so start + 10 ends the span just after it. If the text
        // does not contain the key, the description is left unstyled.
        val key = "3-day free"
        val start = mStr.indexOf(key)
        if (start != -1) {
            style.setSpan(ForegroundColorSpan(Color.parseColor("#4E7EEA")), start, start + 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvDescriptionMonthlyFree.text = style
        }

        PayUiUtil.applyDiscountStyle(context, tvQuarterDiscount, tvAnnualDiscount)
        // Cards are bound before refreshViews so they are clickable by the time prices arrive.
        bindPayCards()
        refreshViews()

        AnalyticsTracker.trackEvent(context, "enter_personal_center")
    }

    /**
     * 显示本地缓存的价格，有缓存时返回 true
     */
    private fun showCachedPrices(): Boolean {
        val priceMonth = SpManager.getSpString(context, "pay_config", "price_month", "")
        var hasCache = false
        if (priceMonth.contains("\n")) {
            return false
        }
        if (!TextUtils.isEmpty(priceMonth)) {
            tvPriceMonth.text = priceMonth
            hasCache = true
        }
        val priceQuarter = SpManager.getSpString(context, "pay_config", "price_quarter", "")
        if (!TextUtils.isEmpty(priceQuarter)) {
            tvPriceQuarter.text = priceQuarter
            // A cached price string carries no discount data, so the discount label is hidden
            // rather than left stale.
            tvQuarterDiscount.visibility = View.GONE
            hasCache = true
        }
        val priceYear = SpManager.getSpString(context, "pay_config", "price_year", "")
        if (!TextUtils.isEmpty(priceYear)) {
            tvPriceAnnual.text = priceYear
            tvAnnualDiscount.visibility = View.GONE
            hasCache = true
        }
        return hasCache
    }

    private fun bindPayCards() {
        // These tags must match the cases in purchaseSelectedPlan.
        bindPayCard(1, rlMonthPay, tvContentMonth, tvDescriptionMonthly, tvPriceMonth)
        bindPayCard(2, rlQuarterPay, tvContentQuarter, tvDescriptionQuarterly, tvPriceQuarter)
        bindPayCard(3, rlAnnualPay, tvContentAnnual, tvDescriptionAnnually, tvPriceAnnual)
        bindPayCard(4, rlMonthPayFree, tvContentMonthFree, tvDescriptionMonthlyFree, tvPriceMonthFree)
    }

    private fun bindPayCard(
        tag: Int,
        rootView: View,
        contentView: View,
        descriptionView: View,
        priceView: View
    ) {
        // Only the root view takes clicks. The selected card's root is disabled, and Android does
        // not deliver clicks to a disabled view, so tapping the current plan again does nothing.
        rootView.setOnClickListener {
            updatePayCardSelection(
                activity = this@NewPayActivity,
                tag = tag,
                rootView = rootView,
                contentView = contentView,
                descriptionView = descriptionView,
                priceView = priceView
            )
        }
    }

    private fun showPopHintDialog() {
        val mDialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val contentView = ResourceUtil.inflate(context, R.layout.dialog_pay_hint).apply {
            mDialog.setContentView(this)
        }
        CommonUtil.centerDialogFullWidth(mDialog)
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            CommonUtil.dismissDialog(mDialog)
        }
        CommonUtil.showDialog(mDialog)
        StatReporter.getInstance().newEvent().setId(120000).setType(1).setName("click").build().send(context)
    }

    private fun showQuerySkuFailDialog(querySkuFailType: Int) {
        // Dismisses any earlier error dialog so at most one is on screen.
        queryErrorDialog?.let { CommonUtil.dismissDialog(it) }
        // BILLING_UNAVAILABLE gets the check-payment hint; every other failure code gets the
        // check-network hint.
        val strText = if (querySkuFailType == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            context.getString(R.string.query_sku_fail_hint_check_payment)
        } else {
            context.getString(R.string.query_sku_fail_hint_check_network)
        }
        queryErrorDialog = CommonDialog.Builder()
            .setTitle(context.getString(R.string.hint))
            .setMessage(strText)
            .setSingleButton(true)
            .setButtonText(context.getString(R.string.query_sku_fail_hint_check_btn_i_know))
            .setListener(QuerySkuFailListener())
            .create(context)
        queryErrorDialog?.apply {
            setCancelable(true)
            CommonUtil.showDialog(this)
        }
    }

    private fun showSwitchAccountDialog() {
        val mDialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val contentView = ResourceUtil.inflate(context, R.layout.dialog_switch_account_or_logout).apply {
            mDialog.setContentView(this)
        }
        CommonUtil.centerDialogFullWidth(mDialog)
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            CommonUtil.dismissDialog(mDialog)
        }
        contentView.findViewById<View>(R.id.rl_switch_account).setOnClickListener {
            onSwitchAccountClick(mDialog)
        }
        contentView.findViewById<View>(R.id.btn_logout).setOnClickListener {
            onLogoutClick(mDialog)
        }
        CommonUtil.showDialog(mDialog)
        StatReporter.getInstance().newEvent().setId(119000).setType(3).setName("click").build().send(context)
    }

    /**
     * Re-checks purchases behind a progress dialog stored in loadingDialog, so the result
     * callbacks can dismiss it.
     */
    private fun onSwitchAccountClick(dialog: Dialog) {
        CommonUtil.dismissDialog(dialog)
        loadingDialog = pdUtil.showProgressTracked(context, context.getString(R.string.logging_in), false)
        CommonUtil.showDialog(loadingDialog)
        PurchaseManager.checkPurchases(
            this,
            {
                loginSucceededCallback()
            },
            {
                loginFailedCallback()
            })
        StatReporter.getInstance().newEvent().setId(119000).setType(4).setName("click").build().send(context)
    }

    /**
     * Both login result callbacks hop to the main thread, dismiss the progress dialog, show a
     * toast and refresh. The refresh can re-query prices if the account is not VIP.
     */
    private fun loginSucceededCallback() {
        AsyncExecutor.runOnMain {
            CommonUtil.dismissDialog(loadingDialog)
            ToastHelper.showToastResId(context, R.string.google_login_success)
            refreshViews()
        }
    }

    private fun loginFailedCallback() {
        AsyncExecutor.runOnMain {
            CommonUtil.dismissDialog(loadingDialog)
            ToastHelper.showToastResId(context, R.string.google_login_failed)
            refreshViews()
        }
    }

    /**
     * Clears the stored purchase state before refreshViews, so the header and cards reflect a
     * logged-out, non-VIP user. That in turn can start a price query.
     */
    private fun onLogoutClick(dialog: Dialog) {
        PurchaseManager.resetPurchaseState(context)
        refreshViews()
        CommonUtil.dismissDialog(dialog)
        StatReporter.getInstance().newEvent().setId(119000).setType(5).setName("click").build().send(context)
    }

    /**
     * When silent is true, no dialogs are shown. Otherwise, a loading dialog is created only if
     * none is showing, to avoid stacking dialogs. Cancelling that dialog dismisses it and starts
     * the exit flow. All SKUs from skuUtil are queried in one request.
     */
    private fun queryProductDetails(silent: Boolean) {
        if (!silent) {
            val drawingDialog = loadingDialog
            if (drawingDialog?.isShowing != true) {
                loadingDialog = pdUtil.showProgressInternal(
                    context,
                    context.getString(R.string.price_drawing),
                    false
                ) {
                    CommonUtil.dismissDialog(loadingDialog)
                    requestExit()
                }
            }
        }
        BillingManager.instance
            .querySkuDetails(skuUtil.getAllSkus()) { result, list ->
                onPayDetailsResponse(silent, result, list)
            }
    }

    private fun onPayDetailsResponse(silent: Boolean, result: BillingResult, list: List<ProductDetails2>?) {
        val responseCode = result.responseCode
        StringBuilder().append("onPayDetailsResponse: ").append(BillingUtils.formatResponseCodeDebugInfo(result))
        // A response arriving after the activity started finishing is dropped, and the loading
        // dialog is left to close with the activity.
        if (isFinishing) {
            return
        }
        // A failed query falls back to skuUtil.details. Only when that is empty does the cached
        // price path run. For example, a silent retry that fails with no cache disables the pay
        // button and sets querySkuSuccess to false, without showing an error dialog.
        val detailsList = if (BillingUtils.isOk(result)) {
            list
        } else {
            val cachedDetails = skuUtil.details
            if (cachedDetails.isEmpty()) {
                val hasCachedPrices = showCachedPrices()
                setPayButtonEnabled(hasCachedPrices)
                if (!hasCachedPrices && !silent) {
                    showQuerySkuFailDialog(responseCode)
                }
                querySkuSuccess = false
                CommonUtil.dismissDialog(loadingDialog)
                return
            }
            cachedDetails
        }
        // Also reached when the in-memory fallback was used, so a fallback counts as success and
        // stops further automatic queries.
        querySkuSuccess = true
        setPayButtonEnabled(true)

        // Each plan that is found has its display price shown and saved to "pay_config" for
        // showCachedPrices. The free-month price is shown and formatted into the bottom hint but
        // not saved.
        monthDetails = skuUtil.findMonthlyDetails(detailsList)
        monthDetails?.let {
            val price = it.getDisplayPrice()
            SpManager.putSpString(context, "pay_config", "price_month", price)
            tvPriceMonth.text = price
        }
        quarterDetails = skuUtil.findQuarterlyDetails(detailsList)
        quarterDetails?.let {
            val price = it.getDisplayPrice()
            SpManager.putSpString(context, "pay_config", "price_quarter", price)
            tvPriceQuarter.text = price
        }
        annualDetails = skuUtil.findYearlyDetails(detailsList)
        annualDetails?.let {
            val price = it.getDisplayPrice()
            SpManager.putSpString(context, "pay_config", "price_year", price)
            tvPriceAnnual.text = price
        }
        freeMonthDetails = skuUtil.findFreeMonthlyDetails(detailsList)
        freeMonthDetails?.let {
            tvPriceMonthFree.text = it.getDisplayPrice()
            tvBottomHint.text = ResourceUtil.getFormattedString(context, R.string.new_pay_bottom_hint2, it.getDisplayPrice())
        }
        PayUiUtil.applyActivityPriceLabels(
            context,
            monthDetails,
            quarterDetails,
            annualDetails,
            tvPriceQuarterOrigin,
            null,
            tvQuarterDiscount,
            tvPriceAnnualOrigin,
            null,
            tvAnnualDiscount
        )
        // Reached on every successful path, closing the loading dialog that a non-silent query
        // opened.
        CommonUtil.dismissDialog(loadingDialog)
    }

    private fun setPayButtonEnabled(openEnable: Boolean) {
        btnPay.isEnabled = openEnable
    }

    /**
     * 购买按钮的点击
     */
    private fun purchaseSelectedPlan() {
        // Maps selectedPayTag to its details. The subscribe event below is tracked even when the
        // chosen details are null.
        val purchaseDetails = when (selectedPayTag) {
            1 -> monthDetails
            2 -> quarterDetails
            3 -> annualDetails
            4 -> freeMonthDetails
            else -> monthDetails
        }
        launchBilling(purchaseDetails)
        EventTracker.trackEvent("da_click_vip_page_subscribe") { skuParams(purchaseDetails) }
    }

    private fun launchBilling(details: ProductDetails2?) {
        StringBuilder().append("launchBilling: details = ").append(details)
        // With no details, only a toast is shown: no billing flow and no package-click analytics.
        if (details == null) {
            ToastHelper.showToastResId(context, R.string.launch_billing_fail_hint)
        } else {
            BillingManager.instance
                .launchBillingFlow(this@NewPayActivity, details) { result, purchase ->
                    onPayFinish(details, result, purchase)
                }
            AnalyticsTracker.trackEvent(
                context,
                "vip_page_package_click",
                mapOf(
                    "sku_id" to details.productId,
                    "sku_name" to PayStatisticUtil.getSubscriptionPeriod(details)
                )
            )
        }
    }

    /**
     * Records "user_no_use" as 100 on every billing result, including cancellations.
     */
    private fun onPayFinish(details: ProductDetails2, result: BillingResult, purchase: Purchase?) {
        StringBuilder().append("onPayFinish: purchase = ").append(purchase)
        SpManager.putSpInt(context, "free_vip_sp", "user_no_use", 100)
        // With no purchase, an ITEM_UNAVAILABLE result re-queries prices non-silently so stale
        // details are replaced. Any other code only reports the details and returns.
        if (purchase == null) {
            if (result.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                queryProductDetails(false)
            }
            PayStatisticUtil.onPurchaseDetailsUpdated(context, details)
            return
        }
        val purchaseSku = PurchaseProductIds.getProductId(purchase)
        // The VIP type is stored only for PURCHASED purchases, so pending ones do not grant it.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            VipPrefs.setGoogleVipType(context, ProductCatalog.getProductType(purchaseSku))
        }
        // Success is reported only when the purchased product matches the requested details.
        if (TextUtils.equals(purchaseSku, details.productId)) {
            PayStatisticUtil.reportPaySuccess(context, purchase, details)
        }
        PayStatisticUtil.onPurchaseDetailsReady(context, details)
        refreshViews()
        // For VIP products, the current time is stored under the "lsat_pop_free_pay_dialog_time"
        // key.
        if (SkuConfig.instance.isVipProduct(purchaseSku)) {
            SpManager.putSpLong(
                context,
                "pay_config",
                "lsat_pop_free_pay_dialog_time",
                System.currentTimeMillis()
            )
        }
        // The login call receives finish as its callback, passed as a method reference.
        GoogleLoginHelper.login(this, purchase, 2, ::finish)
    }

    /**
     * Falls back to an empty sku_id when no details are selected.
     */
    private fun skuParams(details: ProductDetails2?): Map<String, Any?> {
        return mapOf(
            "refer" to AdTypeResolver.typeName(),
            "sku_id" to details?.productId.orDefault("")
        )
    }

    private fun updateCardView() {
        val vipUser = VipStatus.isVipAccess(context)
        // VIP users never see the plan cards.
        llPayCard.visibility = if (vipUser) {
            View.GONE
        } else {
            View.VISIBLE
        }
        StringBuilder().append("updateCardView: mQuerySkuSuccess = ").append(querySkuSuccess)
        // A non-VIP user triggers a non-silent query on every refresh until one succeeds. For
        // example, the first refresh from onCreate, with querySkuSuccess still null, opens the
        // loading dialog and queries.
        if (!vipUser && querySkuSuccess != true) {
            queryProductDetails(false)
        }
    }

    /**
     * Runs after login, logout, purchase and resume checks, so both the header and the cards pick
     * up any change in VIP state.
     */
    private fun refreshViews() {
        updateUserInfo()
        updateCardView()
    }

    private fun updateUserInfo() {
        val vipUser = VipStatus.isVipAccess(context)
        // The logged-in state comes from VipPrefs.isVipFlagSet; VIP access is checked separately.
        if (VipPrefs.isVipFlagSet(context)) {
            val nickName = VipPrefs.getAccountName(context)
            if (TextUtils.isEmpty(nickName)) {
                tvNickName.visibility = View.GONE
            } else {
                tvNickName.visibility = View.VISIBLE
                tvNickName.text = nickName
            }
            ivHead.setImageResource(R.drawable.head_login)

            if (vipUser) {
                val vipExpiredTime = VipPrefs.getExpireTime(context)
                // The expiry is stored in seconds and multiplied by 1000 for formatTime. A stored
                // 0 shows the dashed placeholder instead of a date.
                tvStatus.text = if (vipExpiredTime != 0L) {
                    String.format(
                        context.getString(R.string.expire_on_time),
                        CommonUtil.formatTime("yyyy.MM.dd", vipExpiredTime * 1000)
                    )
                } else {
                    String.format(
                        context.getString(R.string.expire_on_time),
                        "----.--.--"
                    )
                }
            } else {
                tvStatus.setText(R.string.status_no_vip)
            }
        } else {
            tvNickName.visibility = View.GONE
            ivHead.setImageResource(R.drawable.head_not_login)
            tvStatus.setText(R.string.title_google_login)
        }

        // A VIP user gets the gold crown and no pay button. An expired user gets the silver crown.
        // Any other user gets no crown. Non-VIP users always see the pay button.
        if (vipUser) {
            ivVipSign.visibility = View.VISIBLE
            ivVipSign.setImageResource(R.drawable.crown_gold)
            btnPay.visibility = View.GONE
        } else {
            if (VipStatus.isVipExpired(context)) {
                ivVipSign.visibility = View.VISIBLE
                ivVipSign.setImageResource(R.drawable.crown_silver)
            } else {
                ivVipSign.visibility = View.GONE
            }
            btnPay.visibility = View.VISIBLE
        }

        // 如果昵称和头部签名都不显示，那么状态的字体要变大
        if (tvNickName.visibility == View.GONE && ivVipSign.visibility == View.GONE) {
            tvStatus.textSize = 18F
        } else {
            tvStatus.textSize = 14F
        }
    }

    override fun onClick(v: View) {
        // Throttled clicks are dropped, and views without an Int tag are ignored.
        if (CommonUtil.isThrottled()) return
        val clickTag = v.tag as? Int ?: return
        when (clickTag) {
            1 -> requestExit()
            2 -> {
                // Sets the pending mode to 5 before the purchase starts.
                VipModeState.setPendingMode(5)
                PayStatisticUtil.reportVipDialogClick()
                purchaseSelectedPlan()
            }
            3 -> showPopHintDialog()
            4 -> {
                // A logged-in user gets the switch-or-logout dialog. Otherwise, a progress dialog
                // is shown and Google login starts, with results handled by loginSuccessHandler or
                // loginFailureHandler.
                val googleLoginStatus = VipPrefs.isVipFlagSet(context)
                StringBuilder().append("googleLoginStatus = ").append(googleLoginStatus)
                if (googleLoginStatus) {
                    showSwitchAccountDialog()
                    StatReporter.getInstance().newEvent().setId(119000).setType(2).setName("click").build().send(context)
                } else {
                    loadingDialog = pdUtil.showProgressTracked(context, context.getString(R.string.logging_in), false)
                    CommonUtil.showDialog(loadingDialog)
                    GoogleLoginHelper.login(
                        this,
                        null,
                        successCallback = {
                            loginSuccessHandler()
                        },
                        failedCallback = {
                            loginFailureHandler()
                        })
                    StatReporter.getInstance().newEvent().setId(119000).setType(1).setName("click").build().send(context)
                }
            }
        }
    }

    private fun loginSuccessHandler() {
        AsyncExecutor.runOnMain {
            CommonUtil.dismissDialog(loadingDialog)
            ToastHelper.showToastResId(context, R.string.google_login_success)
            refreshViews()
        }
    }

    /**
     * Unlike loginFailedCallback, this does not refresh the views after a failed login.
     */
    private fun loginFailureHandler() {
        AsyncExecutor.runOnMain {
            CommonUtil.dismissDialog(loadingDialog)
            ToastHelper.showToastResId(context, R.string.google_login_failed)
        }
    }
}
