/*
 * Builds and shows the subscription purchase dialog, loads store prices into it, starts the
 * billing flow for the chosen plan and follows a free-trial purchase with a success dialog.
 * showPayDialog inflates the layout, sets header texts by dialog type and hands every card and
 * price view to a PayDialogController. The controller's bindAndLoad wires the buy button and
 * queries product details, then fills the price cards and binds card selection once results
 * arrive. A shared BooleanRef starts true and is cleared only by the buy button, so the dismiss
 * listener reports a cancel only when the dialog closed without a purchase attempt. The dialog
 * type is stored through FlagState first and read back as the type of the show, buy and cancel
 * events with id 127000.
 */
package com.galtenor.app.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.top.R
import extensions.DialogUtil
import extensions.PurchaseProductIds
import com.galtenor.kxqp.util.resource.ViewUtil
import app.billing.BillingManager
import app.billing.BillingUtils
import app.billing.SubscriptionManager
import kotlin.jvm.internal.Ref
import product.ProductDetails
import app.analytics.BiReport
import refer.ReferHelper
import app.illustration.DialogHelper
import prefs.PrefsUtil
import analytics.AnalyticsClient
import ui.DeviceUtil

/**
 * Extends DialogHelperBase, whose reset and attach are called when a pay dialog opens and whose
 * release is called when it is dismissed.
 */
object PayDialogHelper : DialogHelperBase() {

    /**
     * Called from the dismiss handler, and only when the dialog closed without the buy button
     * being pressed.
     */
    fun interface CancelCallback {
        fun onCanceled()
    }

    /**
     * Uses type 10, the only type for which the free-trial card can be moved to the top and
     * preselected.
     */
    @JvmStatic
    fun showDefaultPayDialog(activity: Activity) {
        showPayDialog(activity, 10)
    }

    /**
     * 订单支付界面
     * 关闭按钮：上报BI
     * 充值按钮：能充值则跳转到充值界面，无法充值则显示无法充值提示
     */
    @JvmStatic
    fun showPayDialog(activity: Activity?, type: Int, callback: CancelCallback? = null) {
        // Returns before touching the activity if it is gone; past this check activity is used
        // with !!.
        if (ActivityUtil.isActivityGone(activity)) {
            return
        }
        reset()
        // Must be stored before any event is sent, because the show, buy and cancel events read it
        // back as their type.
        FlagState.setPrimaryValue(type)
        var view: View? = null
        val themeId = R.style.pop_custom_dialog_theme
        val dialog = Dialog(activity!!, themeId)
        view = ViewInflater.inflate(activity, R.layout.dialog_pay)
        dialog.setContentView(view)
        DialogUtil.setup(dialog)
        val payCardLayout = view.findViewById<LinearLayout>(R.id.ll_pay_card)
        val payCard = view.findViewById<View>(R.id.rl_month_pay)
        // Disabled is how a card shows as selected, since applySelection disables the chosen card;
        // the monthly card therefore starts selected, matching the controller's default
        // productMonth.
        payCard.setEnabled(false)
        val closeBtn = view.findViewById<View>(R.id.iv_close)
        val crown = view.findViewById<ImageView>(R.id.iv_crown)
        val freeSign = view.findViewById<View>(R.id.iv_free_sign)
        val content = view.findViewById<TextView>(R.id.tv_content)
        val processIcon = view.findViewById<ImageView>(R.id.iv_process)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        //月包
        val payBtn = view.findViewById<TextView>(R.id.btn_pay)//支付按钮
        val tvContentMonth = view.findViewById<View>(R.id.tv_content_month)
        val tvDescriptionMonth = view.findViewById<View>(R.id.tv_description_monthly)

        // Only types 13, 9 or 19, and 15 change the header text; 13 also shows the free sign and
        // relabels the pay button, 9 and 19 swap in the silver crown, and any other type just
        // hides the free sign.
        val isNoAd = type == 15
        val isExpired = type == 9 ||
                type == 19
        val isHaveFreeTrial = type == 13
        if (isHaveFreeTrial) {
            ViewUtil.show(freeSign)
            content.setText(R.string.content_pay_dialog_free_trial)
            payBtn.setText(R.string.free_pay_start_billing_btn)
        } else if (isExpired) {
            crown.setImageResource(R.drawable.crown_silver)
            content.setText(R.string.content_pay_dialog_expired)
            ViewUtil.hide(freeSign)
        } else if (isNoAd) {
            content.setText(R.string.content_pay_dialog_vip_no_ad)
            ViewUtil.hide(freeSign)
        } else {
            ViewUtil.hide(freeSign)
        }
        val payBtnFree = view.findViewById<View>(R.id.rl_month_pay_free)
        val tvContentFreeTrial = view.findViewById<View>(R.id.tv_content_month_free)
        val tvDescriptionFreeTrial = view.findViewById<TextView>(R.id.tv_description_monthly_free)

        //季包
        val payCardQuarter = view.findViewById<View>(R.id.rl_quarter_pay)
        val tvContentQuarter = view.findViewById<View>(R.id.tv_content_quarter)
        val tvDescriptionQuarter = view.findViewById<View>(R.id.tv_description_quarterly)

        //年包
        val payCardAnnual = view.findViewById<View>(R.id.rl_annual_pay)
        val tvContentAnnual = view.findViewById<View>(R.id.tv_content_annual)
        val tvDescriptionAnnual = view.findViewById<View>(R.id.tv_description_annually)
        // True only for type 10 when the AB check passes; the same value makes the controller
        // start with the free-trial product selected.
        val needReplaceSubBtn =
            type == 10 && (AbTestManager.isCheckH())
        // Moves the free-trial card to index 0 and moves the selected state onto it: the free card
        // becomes disabled, which reads as selected, and the monthly card is re-enabled.
        if (needReplaceSubBtn) {
            payCardLayout.removeView(payBtnFree)
            payCardLayout.addView(payBtnFree, 0)
            payBtnFree.setEnabled(false)
            payCard.setEnabled(true)
        }
        val tvPriceMonth = view.findViewById<TextView>(R.id.tv_price_month)
        val tvPriceQuarter = view.findViewById<TextView>(R.id.tv_price_quarter)
        val tvPriceAnnual = view.findViewById<TextView>(R.id.tv_price_annual)
        val tvPriceMonthFreeTrial = view.findViewById<TextView>(R.id.tv_price_month_free)
        // The free-trial description comes from the layout; if it contains "3-day free", a span
        // colors exactly that phrase, since firstIndex + 10 ends after its 10 characters. If the
        // phrase is absent, the text is left as it is.
        val payTxt = tvDescriptionFreeTrial.text.toString()
        val spannableString = SpannableString(payTxt)
        val firstIndex = payTxt.indexOf("3-day free")
        if (firstIndex != -1) {
            val color = Color.parseColor("#4E7EEA")
            val span = ForegroundColorSpan(color)
            spannableString.setSpan(
                span,
                firstIndex,
                firstIndex + 10,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvDescriptionFreeTrial.text = spannableString
        }

        val tvQuarterDiscount = view.findViewById<TextView>(R.id.tv_quarter_discount)
        val tvAnnualDiscount = view.findViewById<TextView>(R.id.tv_annual_discount)
        DiscountStyler.applyDiscount(activity, tvQuarterDiscount, tvAnnualDiscount)
        val tvBottomHint = view.findViewById<TextView>(R.id.tv_bottom_hint)
        // Bottom hint is first built with the default price string; onProductsRefreshed rewrites
        // it with the real free-trial price if that product is found.
        val text = ViewInflater.getText(
            activity, R.string.new_pay_bottom_hint2,
            R.string.default_price
        )
        tvBottomHint.setText(text)
        // 点击购买后置为 false，关闭时不再按取消上报
        val flag = Ref.BooleanRef()
        flag.element = true
        // The controller owns every price and card view; bindAndLoad attaches the buy listener and
        // starts the product query, which shows the spinner until results arrive.
        val controller = PayDialogController(
            needReplaceSubBtn, payBtn, flag, dialog, activity,
            payCardLayout, processIcon, tvPriceMonth, tvPriceQuarter, tvPriceAnnual,
            tvPriceMonthFreeTrial, tvBottomHint, tvQuarterDiscount, tvAnnualDiscount,
            tvHint, payCard, tvContentMonth, tvDescriptionMonth, payCardQuarter,
            tvContentQuarter, tvDescriptionQuarter, payCardAnnual, tvContentAnnual,
            tvDescriptionAnnual, payBtnFree, tvContentFreeTrial, tvDescriptionFreeTrial
        )
        controller.bindAndLoad()
        // The close button only dismisses; the cancel callback and cancel reporting come from the
        // dismiss listener.
        closeBtn.setOnClickListener { view: View? ->
            onPayCloseClicked(
                dialog,
                view!!
            )
        }
        dialog.setCanceledOnTouchOutside(false)

        dialog.setCanceledOnTouchOutside(false)
        // Fires on every dismiss, including the one caused by pressing buy, which is why
        // handleCancel checks the flag before reporting.
        dialog.setOnDismissListener { di: DialogInterface ->
            handleCancel(flag, callback, activity, di)
        }
        // attach here is paired with the release() call in handleCancel.
        attach(dialog)
        DialogUtil.show(dialog)

        EventReporter.report(
            activity,
            "pay_dialog_show",
            hashMapOf(
                "dialog_type" to when (type) {
                    10 -> "normal"
                    13 -> "free_trial"
                    else -> "other"
                }
            )
        )

        // Event 127000 uses extra 1 for the show; the buy click sends extra 2 and the cancel path
        // sends extra 3, all with the stored dialog type.
        AnalyticsClient.instance().event()
            .id(127000)
            .type(FlagState.getPrimaryValue())
            .extra(1)
            .build().send(activity)
        // The BI show event carries the same single refer parameter as the cancel event.
        BiReport.trackWithParams("da_show_vip_popup") {
            buildShowParams()
        }
    }

    private fun onPayCloseClicked(dialog: Dialog, view: View) {
        DialogUtil.dismiss(dialog)
    }

    /**
     * release() runs on every dismiss, but the callback and both cancel events are sent only while
     * flag is still true, meaning the buy button was never pressed.
     */
    private fun handleCancel(flag: Ref.BooleanRef, callback: CancelCallback?, activity: Activity, dialog: DialogInterface) {
        release()
        if (flag.element) {
            callback?.onCanceled()
            AnalyticsClient.instance().event()
                .id(127000)
                .type(FlagState.getPrimaryValue())
                .extra(3)
                .build().send(activity)
            BiReport.trackWithParams("da_cancel_vip_popup") {
                buildCancelParams()
            }
        }
    }

    /**
     * Shown after a free-trial purchase; the close button, the OK button and a cancel each pass
     * the purchase to GoogleLoginDialog.loginWithGoogle. Event 122000 uses type 1 when this dialog
     * appears and type 2 when OK is clicked.
     */
    private fun showFreeTrialSuccess(activity: Activity, billing: Purchase) {
        val themeId = R.style.pop_custom_dialog_theme
        val dialog = Dialog(activity, themeId)
        val view = ViewInflater.inflate(activity, R.layout.dialog_free_trial_success)
        dialog.setContentView(view)
        val closeBtn = view.findViewById<View>(R.id.iv_close)
        val okBtn = view.findViewById<View>(R.id.btn_ok)
        closeBtn.setOnClickListener { v: View? ->
            onTrialCloseClicked(
                dialog, activity,
                billing, v!!
            )
        }
        okBtn.setOnClickListener { v: View? ->
            onTrialOkClicked(
                dialog, activity,
                billing, v!!
            )
        }
        dialog.setOnCancelListener { di: DialogInterface? ->
            onTrialCancelled(
                activity,
                billing, di!!
            )
        }
        DialogUtil.show(dialog)
        AnalyticsClient.instance().event()
            .id(122000)
            .type(1)
            .build().send(activity)
    }

    private fun onTrialCloseClicked(dialog: Dialog, activity: Activity, billing: Purchase, view: View) {
        DialogUtil.dismiss(dialog)
        GoogleLoginDialog.loginWithGoogle(activity, billing)
    }

    private fun onTrialOkClicked(dialog: Dialog, activity: Activity, billing: Purchase, view: View) {
        DialogUtil.dismiss(dialog)
        GoogleLoginDialog.loginWithGoogle(activity, billing)
        AnalyticsClient.instance().event()
            .id(122000).type(
                2
            ).build().send(activity)
        EventReporter.report(activity, "free_trial_success_dialog_click_ok")
    }

    /**
     * Cancelling already closes the dialog, so this path only starts the login.
     */
    private fun onTrialCancelled(activity: Activity, billing: Purchase, dialog: DialogInterface) {
        GoogleLoginDialog.loginWithGoogle(activity, billing)
    }

    /**
     * Holds the pay dialog's card and price views, the loaded product details and the current
     * selection code. It implements () -> Unit, so invoking it runs bindAndLoad again.
     * preferFreeMonth is not kept and only sets the initial selection.
     */
    class PayDialogController(
        preferFreeMonth: Boolean,
        private val payBtnMonth: TextView,
        private val flag: Ref.BooleanRef,
        private val dialog: Dialog,
        private val activity: Activity,
        private val payCardLayout: LinearLayout,
        private val processIcon: ImageView,
        private val tvPriceMonth: TextView,
        private val tvPriceQuarter: TextView,
        private val tvPriceAnnual: TextView,
        private val tvPriceMonthFreeTrial: TextView,
        private val tvBottomHint: TextView,
        private val quarterDiscountText: TextView,
        private val annualDiscountText: TextView,
        private val tvHint: TextView,
        private val payCardMonth: View,
        private val tvContentMonth: View,
        private val tvDescriptionMonth: View,
        private val payCardQuarter: View,
        private val tvContentQuarter: View,
        private val tvDescriptionQuarter: View,
        private val payCardAnnual: View,
        private val tvContentAnnual: View,
        private val tvDescriptionAnnual: View,
        private val payCardMonthFreeTrial: View,
        private val tvContentFreeTrial: View,
        private val tvDescriptionFreeTrial: TextView
    ) : () -> Unit {
        override fun invoke() {
            bindAndLoad()
        }

        /**
         * The buy listener is attached before loading starts, but showLoading keeps the button
         * disabled until showLoaded enables it.
         */
        fun bindAndLoad() {
            payBtnMonth.setOnClickListener { view: View? ->
                onBuyButtonClicked(
                    flag, dialog, activity,
                    this, view!!
                )
            }
            loadProducts()
        }

        /**
         * Set by onProductsRefreshed; a field stays null when SubscriptionManager finds no
         * matching product, and launchPurchase then shows a toast instead of buying.
         */
        private var priceProductQuarter: ProductDetails? = null
        private var priceProductAnnual: ProductDetails? = null
        private var priceProductMonth: ProductDetails? = null
        private var priceProductFreeTrial: ProductDetails? = null

        /**
         * Local selection codes, compared only with priceProductType; they are not store
         * identifiers.
         */
        private val productMonth = 1
        private val productAnnual = 2
        private val productQuarter = 3
        private val productFreeTrial = 4

        /**
         * Must match the card that showPayDialog draws as selected: the free-trial card when
         * preferFreeMonth is true, otherwise the monthly card.
         */
        private var priceProductType = if (preferFreeMonth) productFreeTrial else productMonth

        /**
         * Returns the loaded details for the current selection, or null if that product never
         * loaded or the code is unknown.
         */
        private fun getSelectedProduct(): ProductDetails? = when (priceProductType) {
            productMonth -> priceProductMonth
            productQuarter -> priceProductQuarter
            productAnnual -> priceProductAnnual
            productFreeTrial -> priceProductFreeTrial
            else -> null
        }

        /**
         * Hides the whole card list and spins processIcon. showLoaded reverses this, while
         * showLoadError stops the spinner but keeps the cards hidden.
         */
        private fun showLoading() {
            payBtnMonth.setEnabled(false)
            ViewUtil.hide(payCardLayout)
            ViewUtil.show(processIcon)
            val animation = AnimationUtils.loadAnimation(activity, R.anim.progress_animator)
            processIcon.startAnimation(animation)
        }

        /**
         * The flag is cleared before dismissing so the dismiss listener skips cancel reporting.
         * The purchase is launched after the dialog is gone and uses the activity, not the dialog.
         */
        private fun onBuyButtonClicked(
            flag: Ref.BooleanRef,
            dialog: Dialog,
            activity: Activity,
            controller: PayDialogController,
            view: View
        ) {
            flag.element = false
            DialogUtil.dismiss(dialog)
            FlagState.setSecondaryValue(5)
            AnalyticsClient.instance().event()
                .id(127000)
                .type(FlagState.getPrimaryValue())
                .extra(2)
                .build().send(activity)
            controller.launchPurchase()
        }

        /**
         * The query callback can arrive after the dialog has closed; onProductsRefreshed checks
         * for that first.
         */
        private fun loadProducts() {
            showLoading()
            val manager = BillingManager.instance()
            val subscriptionManager = SubscriptionManager.getInstance()
            val skuList = subscriptionManager.getAllSkus()
            manager.querySkuDetails(skuList) { result: BillingResult, details: List<ProductDetails> ->
                onProductsRefreshed(result, details)
            }
        }

        /**
         * Ignores results once the dialog is no longer showing, so a closed dialog's views are
         * never updated. A failed query falls back to SubscriptionManager's cached list, and only
         * an empty cache ends in the error hint.
         */
        private fun onProductsRefreshed(result: BillingResult, details: List<ProductDetails>) {
            if (!dialog.isShowing) {
                return
            }
            val subscriptionManager = SubscriptionManager.getInstance()
            val products: List<ProductDetails>
            if (BillingUtils.isSuccess(result)) {
                products = details
            } else {
                // 查询失败时退回到缓存的商品列表
                val cached = subscriptionManager.getCachedProducts()
                if (cached.isEmpty()) {
                    showLoadError()
                    return
                }
                products = cached
            }
            // Each plan field is overwritten even with null, so stale details never remain; a
            // price view keeps its layout text when its product is missing.
            val month = subscriptionManager.getMonthProduct(products)
            priceProductMonth = month
            if (month != null) {
                tvPriceMonth.text = month.price
            }
            val quarter = subscriptionManager.getQuarterProduct(products)
            priceProductQuarter = quarter
            if (quarter != null) {
                tvPriceQuarter.text = quarter.price
            }
            val annual = subscriptionManager.getAnnualProduct(products)
            priceProductAnnual = annual
            if (annual != null) {
                tvPriceAnnual.text = annual.price
            }
            val freeTrial = subscriptionManager.getFreeTrialProduct(products)
            priceProductFreeTrial = freeTrial
            if (freeTrial != null) {
                tvPriceMonthFreeTrial.text = freeTrial.price
                // The bottom hint gets the real price only when a free-trial product exists;
                // otherwise the default-price text from showPayDialog stays.
                tvBottomHint.text = ViewInflater.getTextWithArg(
                    activity, R.string.new_pay_bottom_hint2,
                    freeTrial.price
                )
            }
            // showLoaded also binds the card click listeners, so the selection can change only
            // after prices have loaded.
            showLoaded()
            DiscountStyler.bindPrices(
                activity, priceProductMonth, priceProductQuarter, priceProductAnnual,
                null, null, quarterDiscountText, null, null, annualDiscountText
            )
        }

        /**
         * Binds all four cards, each with its own product code and its own title, description and
         * price views.
         */
        private fun bindPriceViews() {
            bindCardClick(productMonth, payCardMonth, tvContentMonth, tvDescriptionMonth, tvPriceMonth)
            bindCardClick(productQuarter, payCardQuarter, tvContentQuarter, tvDescriptionQuarter, tvPriceQuarter)
            bindCardClick(productAnnual, payCardAnnual, tvContentAnnual, tvDescriptionAnnual, tvPriceAnnual)
            bindCardClick(productFreeTrial, payCardMonthFreeTrial, tvContentFreeTrial, tvDescriptionFreeTrial, tvPriceMonthFreeTrial)
        }

        /**
         * Every card click goes into applySelection with the same full set of views; only the
         * card, title, description and price passed as selected differ.
         */
        private fun bindCardClick(
            productId: Int,
            payCard: View,
            tvTitle: View,
            tvDescription: View,
            tvPrice: View
        ) {
            payCard.setOnClickListener {
                applySelection(
                    this, productId, payCardMonth,
                    payCard, payCardQuarter, payCardAnnual, payCardMonthFreeTrial,
                    tvContentMonth, tvTitle, tvContentQuarter, tvContentAnnual,
                    tvContentFreeTrial, tvDescriptionMonth, tvDescription, tvDescriptionQuarter,
                    tvDescriptionAnnual, tvDescriptionFreeTrial, tvPriceMonth, tvPrice,
                    tvPriceQuarter, tvPriceAnnual, tvPriceMonthFreeTrial
                )
            }
        }

        /**
         * @param type 要切换显示的支付方式：月，季度，年，试用月
         */
        private fun applySelection(
            controller: PayDialogController,
            type: Int,
            cardMonth: View,
            cardSelected: View,
            cardQuarter: View,
            cardAnnual: View,
            cardFreeTrial: View,
            contentMonth: View,
            contentSelected: View,
            contentQuarter: View,
            contentAnnual: View,
            contentFreeTrial: View,
            descMonth: View,
            descSelected: View,
            descQuarter: View,
            descAnnual: View,
            descFreeTrial: TextView,
            priceMonth: TextView,
            priceSelected: View,
            priceQuarter: TextView,
            priceAnnual: TextView,
            priceFreeTrial: TextView
        ) {
            // Selection is shown as a disabled state. The clicked card and its three text views
            // become disabled and all the others are enabled. For example, clicking the quarterly
            // card sets priceProductType to 3 and disables the quarterly card, title, description
            // and price, while the monthly, annual and free-trial ones are enabled.
            controller.priceProductType = type
            cardMonth.setEnabled(cardMonth != cardSelected)
            cardQuarter.setEnabled(cardQuarter != cardSelected)
            cardAnnual.setEnabled(cardAnnual != cardSelected)
            cardFreeTrial.setEnabled(cardFreeTrial != cardSelected)
            contentMonth.setEnabled(contentMonth != contentSelected)
            contentQuarter.setEnabled(contentQuarter != contentSelected)
            contentAnnual.setEnabled(contentAnnual != contentSelected)
            contentFreeTrial.setEnabled(contentFreeTrial != contentSelected)
            descMonth.setEnabled(descMonth != descSelected)
            descQuarter.setEnabled(descQuarter != descSelected)
            descAnnual.setEnabled(descAnnual != descSelected)
            descFreeTrial.setEnabled(descFreeTrial != descSelected)
            priceMonth.setEnabled(priceMonth != priceSelected)
            priceQuarter.setEnabled(priceQuarter != priceSelected)
            priceAnnual.setEnabled(priceAnnual != priceSelected)
            priceFreeTrial.setEnabled(priceFreeTrial != priceSelected)
        }

        /**
         * Reached only with a successful or cached product list; it re-enables buying and binds
         * card selection.
         */
        private fun showLoaded() {
            payBtnMonth.setEnabled(true)
            processIcon.clearAnimation()
            ViewUtil.hide(processIcon)
            ViewUtil.show(payCardLayout)
            bindPriceViews()
        }

        /**
         * Leaves the card list hidden and the buy button disabled, so no purchase can start; only
         * tvHint is shown.
         */
        private fun showLoadError() {
            payBtnMonth.setEnabled(false)
            processIcon.clearAnimation()
            ViewUtil.hide(processIcon)
            ViewUtil.show(tvHint)
        }

        /**
         * Runs after the dialog has been dismissed. If the selected plan's details never loaded,
         * it shows a toast and sends no click events.
         */
        private fun launchPurchase() {
            val details = getSelectedProduct()
            if (details == null) {
                DialogHelper.showToast(activity, R.string.launch_billing_fail_hint)
                return
            }
            val billingManager = BillingManager.instance()
            billingManager.launchBillingFlow(
                activity, details
            ) { result: BillingResult, billing: Purchase? ->
                onPurchaseCompleted(
                    activity, details, result, billing
                )
            }
            // Click events are sent right after the billing flow is launched, not when it
            // completes.
            EventReporter.report(
                activity, "vip_dialog_package_click",
                hashMapOf(
                    "sku_id" to details.skuId,
                    "sku_name" to PurchaseStatistics.getPeriodName(details)
                )
            )
            BiReport.trackWithParams("da_click_popup_subscribe") {
                buildPurchaseParams(details)
            }
        }

        private fun onPurchaseCompleted(
            activity: Activity,
            details: ProductDetails,
            result: BillingResult,
            billing: Purchase?
        ) {
            // A null purchase counts as a failure whatever the BillingResult says; result itself
            // is not read here.
            if (billing == null) {
                PurchaseStatistics.onPurchaseFailed(activity, details)
                return
            }
            PurchaseStatistics.onPurchaseSucceeded(activity, billing, details)
            PurchaseStatistics.recordPurchase(activity, details)
            DeviceUtil.update(activity)
            // Free-trial purchases store the current time under pay_config and show the success
            // dialog, which then leads to login; any other purchase goes to login directly.
            if (SubscriptionManager.getInstance().isFreeTrialProduct(PurchaseProductIds.getProductId(billing))) {
                PrefsUtil.putLong(activity, "pay_config", "lsat_pop_free_pay_dialog_time", System.currentTimeMillis())
                showFreeTrialSuccess(activity, billing)
            } else {
                GoogleLoginDialog.loginWithGoogle(activity, billing)
            }
        }
    }

    /**
     * Cancel and show BI events carry only refer; purchase click events also add the sku id.
     */
    private fun buildCancelParams(): Map<String, String> {
        return mapOf("refer" to ReferHelper.refer())
    }

    private fun buildShowParams(): Map<String, String> {
        return buildCancelParams()
    }

    private fun buildPurchaseParams(details: ProductDetails): Map<String, String> {
        return mapOf(
            "refer" to ReferHelper.refer(),
            "sku_id" to details.skuId,
        )
    }
}
