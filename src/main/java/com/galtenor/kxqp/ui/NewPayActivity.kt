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

import billing.BillingManager
import billing.BillingResultUtil
import billing.SkuUtil

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.app.widget.dialog.CommonDialog
import com.galtenor.kxqp.pay.util.ProductConfigUtil
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseNoAdFragmentActivity
import com.galtenor.kxqp.util.AppConfig
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.GoogleLoginHelper
import com.galtenor.kxqp.util.PayPathRecorder
import com.galtenor.kxqp.util.PayReportHelper
import com.galtenor.kxqp.util.PayRetainHelper
import com.galtenor.kxqp.util.PriceDisplayHelper
import com.galtenor.kxqp.util.PurchaseHandler
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatisticsUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.VipManager

import extensions.CoroutineLauncher
import extensions.PurchaseHelper
import extensions.StringHelper
import extensions.ViewHelper

import java.util.concurrent.atomic.AtomicBoolean

import app.billing.BaseProduct
import app.billing.ProductCatalog

import analytics.AnalyticsTracker

import refer.ReferHolder

import common.DeviceUtil
import common.ProgressDialogUtil
import com.app.main.ToastUtil

import storage.SpUtils

import account.GoogleAccountManager

import report.ReportEvent

class NewPayActivity : BaseNoAdFragmentActivity() {
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            requestExit()
        }
    }

    private val exitRequested = AtomicBoolean(false)

    private var selectedPayTag = 1

    private lateinit var context: Context
    private lateinit var skuUtil: SkuUtil
    private lateinit var pdUtil: ProgressDialogUtil

    private var loadingDialog: Dialog? = null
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

    private var monthDetails: BaseProduct? = null
    private var quarterDetails: BaseProduct? = null
    private var annualDetails: BaseProduct? = null
    private var freeMonthDetails: BaseProduct? = null

    companion object {
        private const val EXTRA_PAY_PATH = "pay_path"

        fun createIntent(context: Context, path: Int): Intent {
            PayPathRecorder.setEnterPath(path)
            val intent = Intent(context, NewPayActivity::class.java)
            intent.putExtra(EXTRA_PAY_PATH, path)
            return intent
        }

        fun getPayPath(intent: Intent): Int {
            return intent.getIntExtra(EXTRA_PAY_PATH, 0)
        }

        fun start(context: Context, path: Int) {
            context.startActivity(createIntent(context, path))
        }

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this@NewPayActivity
        val layoutRes = if (AppConfig.isFoLayout()) R.layout.activity_new_pay_fo else R.layout.activity_new_pay
        setContentView(layoutRes, Color.parseColor("#292C44"))
        skuUtil = SkuUtil.getInstance()
        pdUtil = ProgressDialogUtil.getInstance()

        initViews()
        registerBackCallback()
        ProductConfigUtil.loadConfig()
        PayRetainHelper.preload(context)
        AnalyticsTracker.instance.logEvent("da_login_vip_page") {
            mapOf("refer" to ReferHolder.getRefer())
        }
        PayReportHelper.onPageCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (querySkuSuccess != null && querySkuSuccess != true) {
            queryProductDetails(true)
        }
        GoogleLoginHelper.checkLoginState(this@NewPayActivity) {
            runOnUiThread { refreshViews() }
        }
    }

    private fun requestExit() {
        if (!exitRequested.compareAndSet(false, true)) return
        CoroutineLauncher.launch {
            try {
                val path = getPayPath(intent)
                PayRetainHelper.showExitRetain(
                    this@NewPayActivity,
                    path,
                    {
                        CoroutineLauncher.runOnMain {
                            refreshViews()
                            // 支付入口 7 时不关闭页面
                            if (path != 7) finish()
                        }
                    },
                    {
                        CoroutineLauncher.runOnMain {
                            finish()
                        }
                    }
                )
            } finally {
                exitRequested.set(false)
            }
        }
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    private fun initViews() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(R.string.pay_nav_top_tv)
        findViewById<View>(R.id.rl_title_root).setBackgroundColor(Color.parseColor("#292C44"))
        val ivBack = findViewById<View>(R.id.iv_back)
        if (DeviceUtil.isTvDevice(context) && PayPathRecorder.getPayPath() == 25) {
            val params = tvTitle.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            params.removeRule(RelativeLayout.END_OF)
            ViewHelper.hide(ivBack)
            val ivBack1 = findViewById<View>(R.id.iv_back1)
            ViewHelper.show(ivBack1)
            ivBack1.tag = 1
            ivBack1.setOnClickListener(this)
        } else {
            ivBack.tag = 1
            ivBack.setOnClickListener(this)
        }

        btnPay = findViewById(R.id.btn_pay)
        PayReportHelper.onPayButtonInit()
        btnPay.tag = 2
        btnPay.setOnClickListener(this)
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
        val key = "3-day free"
        val start = mStr.indexOf(key)
        if (start != -1) {
            style.setSpan(ForegroundColorSpan(Color.parseColor("#4E7EEA")), start, start + 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvDescriptionMonthlyFree.text = style
        }

        PriceDisplayHelper.initDiscountViews(context, tvQuarterDiscount, tvAnnualDiscount)
        bindPayCards()
        refreshViews()

        StatisticsUtil.onEvent(context, "enter_personal_center")
    }

    /**
     * 显示本地缓存的价格，有缓存时返回 true
     */
    private fun showCachedPrices(): Boolean {
        val priceMonth = SpUtils.getString(context, "pay_config", "price_month", "")
        var hasCache = false
        if (priceMonth.contains("\n")) {
            return false
        }
        if (!TextUtils.isEmpty(priceMonth)) {
            tvPriceMonth.text = priceMonth
            hasCache = true
        }
        val priceQuarter = SpUtils.getString(context, "pay_config", "price_quarter", "")
        if (!TextUtils.isEmpty(priceQuarter)) {
            tvPriceQuarter.text = priceQuarter
            tvQuarterDiscount.visibility = View.GONE
            hasCache = true
        }
        val priceYear = SpUtils.getString(context, "pay_config", "price_year", "")
        if (!TextUtils.isEmpty(priceYear)) {
            tvPriceAnnual.text = priceYear
            tvAnnualDiscount.visibility = View.GONE
            hasCache = true
        }
        return hasCache
    }

    private fun bindPayCards() {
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
        CommonUtil.setupDialog(mDialog)
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            CommonUtil.dismissDialog(mDialog)
        }
        CommonUtil.showDialog(mDialog)
        ReportEvent.builder().click().page(120000).position(1).build().report(context)
    }

    private fun showQuerySkuFailDialog(querySkuFailType: Int) {
        queryErrorDialog?.let { CommonUtil.dismissDialog(it) }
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
        CommonUtil.setupDialog(mDialog)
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
        ReportEvent.builder().click().page(119000).position(3).build().report(context)
    }

    private fun onSwitchAccountClick(dialog: Dialog) {
        CommonUtil.dismissDialog(dialog)
        loadingDialog = pdUtil.createDialog(context, context.getString(R.string.logging_in), false)
        CommonUtil.showDialog(loadingDialog)
        GoogleLoginHelper.switchAccount(
            this,
            {
                loginSucceededCallback()
            },
            {
                loginFailedCallback()
            })
        ReportEvent.builder().click().page(119000).position(4).build().report(context)
    }

    private fun loginSucceededCallback() {
        ThreadUtil.postOnUi {
            CommonUtil.dismissDialog(loadingDialog)
            ToastUtil.show(context, R.string.google_login_success)
            refreshViews()
        }
    }

    private fun loginFailedCallback() {
        ThreadUtil.postOnUi {
            CommonUtil.dismissDialog(loadingDialog)
            ToastUtil.show(context, R.string.google_login_failed)
            refreshViews()
        }
    }

    private fun onLogoutClick(dialog: Dialog) {
        GoogleLoginHelper.logout(context)
        refreshViews()
        CommonUtil.dismissDialog(dialog)
        ReportEvent.builder().click().page(119000).position(5).build().report(context)
    }

    private fun queryProductDetails(silent: Boolean) {
        if (!silent) {
            val drawingDialog = loadingDialog
            if (drawingDialog?.isShowing != true) {
                loadingDialog = pdUtil.showDialog(
                    context,
                    context.getString(R.string.price_drawing),
                    false
                ) {
                    CommonUtil.dismissDialog(loadingDialog)
                    requestExit()
                }
            }
        }
        BillingManager.getInstance()
            .queryProductDetails(skuUtil.getSkuIds()) { result, list ->
                onPayDetailsResponse(silent, result, list)
            }
    }

    private fun onPayDetailsResponse(silent: Boolean, result: BillingResult, list: List<BaseProduct>?) {
        val responseCode = result.responseCode
        StringBuilder().append("onPayDetailsResponse: ").append(BillingResultUtil.toLogString(result))
        if (isFinishing) {
            return
        }
        val detailsList = if (BillingResultUtil.isSuccess(responseCode)) {
            list
        } else {
            val cachedDetails = skuUtil.getCachedDetails()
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
        querySkuSuccess = true
        setPayButtonEnabled(true)

        monthDetails = skuUtil.findMonthly(detailsList)
        monthDetails?.let {
            val price = it.getPrice()
            SpUtils.putString(context, "pay_config", "price_month", price)
            tvPriceMonth.text = price
        }
        quarterDetails = skuUtil.findQuarterly(detailsList)
        quarterDetails?.let {
            val price = it.getPrice()
            SpUtils.putString(context, "pay_config", "price_quarter", price)
            tvPriceQuarter.text = price
        }
        annualDetails = skuUtil.findAnnual(detailsList)
        annualDetails?.let {
            val price = it.getPrice()
            SpUtils.putString(context, "pay_config", "price_year", price)
            tvPriceAnnual.text = price
        }
        freeMonthDetails = skuUtil.findFreeMonthly(detailsList)
        freeMonthDetails?.let {
            tvPriceMonthFree.text = it.getPrice()
            tvBottomHint.text = ResourceUtil.formatString(context, R.string.new_pay_bottom_hint2, it.getHintText())
        }
        PriceDisplayHelper.updatePriceViews(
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
        CommonUtil.dismissDialog(loadingDialog)
    }

    private fun setPayButtonEnabled(openEnable: Boolean) {
        btnPay.isEnabled = openEnable
    }

    /**
     * 购买按钮的点击
     */
    private fun purchaseSelectedPlan() {
        val purchaseDetails = when (selectedPayTag) {
            1 -> monthDetails
            2 -> quarterDetails
            3 -> annualDetails
            4 -> freeMonthDetails
            else -> monthDetails
        }
        launchBilling(purchaseDetails)
        AnalyticsTracker.instance.logEvent("da_click_vip_page_subscribe") { skuParams(purchaseDetails) }
    }

    private fun launchBilling(details: BaseProduct?) {
        StringBuilder().append("launchBilling: details = ").append(details)
        if (details == null) {
            ToastUtil.show(context, R.string.launch_billing_fail_hint)
        } else {
            BillingManager.getInstance()
                .launchBillingFlow(this@NewPayActivity, details) { result, purchase ->
                    onPayFinish(details, result, purchase)
                }
            StatisticsUtil.onEventWithParams(
                context,
                "vip_page_package_click",
                mapOf(
                    "sku_id" to details.getSkuId(),
                    "sku_name" to PayReportHelper.getSkuName(details)
                )
            )
        }
    }

    private fun onPayFinish(details: BaseProduct, result: BillingResult, purchase: Purchase?) {
        StringBuilder().append("onPayFinish: purchase = ").append(purchase)
        SpUtils.putInt(context, "free_vip_sp", "user_no_use", 100)
        if (purchase == null) {
            if (result.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                queryProductDetails(false)
            }
            PayReportHelper.onPayFailed(context, details)
            return
        }
        val purchaseSku = PurchaseHelper.getSku(purchase)
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            GoogleAccountManager.saveVipLevel(context, ProductCatalog.getVipLevel(purchaseSku))
        }
        if (TextUtils.equals(purchaseSku, details.getSkuId())) {
            PayReportHelper.onPaySuccess(context, purchase, details)
        }
        PayReportHelper.onPayComplete(context, details)
        refreshViews()
        if (SkuUtil.getInstance().isFreeTrialSku(PurchaseHelper.getSku(purchase))) {
            SpUtils.putLong(
                context,
                "pay_config",
                "lsat_pop_free_pay_dialog_time",
                System.currentTimeMillis()
            )
        }
        PurchaseHandler.handlePurchase(this, purchase, 2, ::finish)
    }

    private fun skuParams(details: BaseProduct?): Map<String, Any?> {
        return mapOf(
            "refer" to ReferHolder.getRefer(),
            "sku_id" to StringHelper.orDefault(details?.getSkuId(), "")
        )
    }

    private fun updateCardView() {
        val vipUser = VipManager.isVip(context)
        llPayCard.visibility = if (vipUser) {
            View.GONE
        } else {
            View.VISIBLE
        }
        StringBuilder().append("updateCardView: mQuerySkuSuccess = ").append(querySkuSuccess)
        if (!vipUser && querySkuSuccess != true) {
            queryProductDetails(false)
        }
    }

    private fun refreshViews() {
        updateUserInfo()
        updateCardView()
    }

    private fun updateUserInfo() {
        val vipUser = VipManager.isVip(context)
        if (GoogleAccountManager.isLoggedIn(context)) {
            val nickName = GoogleAccountManager.getNickName(context)
            if (TextUtils.isEmpty(nickName)) {
                tvNickName.visibility = View.GONE
            } else {
                tvNickName.visibility = View.VISIBLE
                tvNickName.text = nickName
            }
            ivHead.setImageResource(R.drawable.head_login)

            if (vipUser) {
                val vipExpiredTime = GoogleAccountManager.getVipExpireTime(context)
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

        if (vipUser) {
            ivVipSign.visibility = View.VISIBLE
            ivVipSign.setImageResource(R.drawable.crown_gold)
            btnPay.visibility = View.GONE
        } else {
            if (GoogleAccountManager.isSilverMember(context)) {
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
        if (CommonUtil.isFastClick()) return
        val clickTag = v.tag as? Int ?: return
        when (clickTag) {
            1 -> requestExit()
            2 -> {
                PayPathRecorder.setClickPath(5)
                PayReportHelper.onPayButtonClick()
                purchaseSelectedPlan()
            }
            3 -> showPopHintDialog()
            4 -> {
                val googleLoginStatus = GoogleAccountManager.isLoggedIn(context)
                StringBuilder().append("googleLoginStatus = ").append(googleLoginStatus)
                if (googleLoginStatus) {
                    showSwitchAccountDialog()
                    ReportEvent.builder().click().page(119000).position(2).build().report(context)
                } else {
                    loadingDialog = pdUtil.createDialog(context, context.getString(R.string.logging_in), false)
                    CommonUtil.showDialog(loadingDialog)
                    GoogleLoginHelper.login(
                        this,
                        null,
                        {
                            loginSuccessHandler()
                        },
                        {
                            loginFailureHandler()
                        })
                    ReportEvent.builder().click().page(119000).position(1).build().report(context)
                }
            }
        }
    }

    private fun loginSuccessHandler() {
        ThreadUtil.postOnUi {
            CommonUtil.dismissDialog(loadingDialog)
            ToastUtil.show(context, R.string.google_login_success)
            refreshViews()
        }
    }

    private fun loginFailureHandler() {
        ThreadUtil.postOnUi {
            CommonUtil.dismissDialog(loadingDialog)
            ToastUtil.show(context, R.string.google_login_failed)
        }
    }
}
