/*
 * Shows the subscription pay dialog and runs a purchase from it. showPayDialog inflates one of two
 * layouts, styles it by the dialog type, wires the close and cancel handlers and hands all views
 * to a PayDialogBinder, whose initView must be called for prices and the pay button to work. The
 * binder queries product details through a callback, fills the four price cards, records the
 * chosen card in selectedTag and, on pay, dismisses the dialog and launches billing for that
 * product. showPayDialog calls dismiss() before building a dialog and attach()es the new one, and
 * its dismiss listener calls clear().
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import abtest.ProductDetails2

import ad.event.AdTypeResolver

import app.bi.EventTracker

import app.manager.ToastHelper

import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
import app.util.text.gone
import app.util.text.launchInScope
import app.util.text.centerDialogFullWidth
import app.util.text.visible
import purchase.PurchaseProductIds

import billing.BillingManager
import billing.BillingUtils
import billing.SkuConfig

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.pay.util.ProductConfigUtil
import com.galtenor.kxqp.top.R

import datastore.DataStoreManager

import app.prefs.SpManager

object PayDialogUtil : DismissableDialogHolder() {

    /**
     * Holds every view of one pay dialog and the products loaded for it; the instance stays
     * reachable through the listeners it sets. trialSelected picks the first selected card: the
     * free trial card when true, the month card otherwise, which must match the isEnabled states
     * showPayDialog sets on the cards before constructing it.
     */
    class PayDialogBinder(
        trialSelected: Boolean,
        private val isFreeTrial: Boolean,
        private val payButton: TextView,
        private val dialog: Dialog,
        private val cardLayout: LinearLayout,
        private val processIcon: ImageView,
        private val activity: Activity,
        private val monthPriceText: TextView,
        private val quarterPriceText: TextView,
        private val annualPriceText: TextView,
        private val monthFreePriceText: TextView,
        private val bottomHintText: TextView,
        private val quarterOriginText: TextView,
        private val quarterDiscountText: TextView,
        private val annualOriginText: TextView,
        private val annualDiscountText: TextView,
        private val hintText: TextView,
        private val monthPayCard: View,
        private val monthContentView: View,
        private val monthDescriptionView: View,
        private val quarterPayCard: View,
        private val quarterContentView: View,
        private val quarterDescriptionView: View,
        private val annualPayCard: View,
        private val annualContentView: View,
        private val annualDescriptionView: View,
        private val monthFreePayCard: View,
        private val monthFreeContentView: View,
        private val monthFreeDescriptionText: TextView,
    ) : () -> Unit {

        /**
         * Only the distinct values of these tags matter; selectedSku maps each back to a loaded
         * product.
         */
        private val monthTag = 1
        private val quarterTag = 2
        private val annualTag = 3
        private val trialTag = 4

        /**
         * The card shown as selected is the one whose views are disabled, so this initial value
         * and the initial isEnabled states in showPayDialog must agree.
         */
        private var selectedTag: Int = if (trialSelected) {
            trialTag
        } else {
            monthTag
        }

        /**
         * All four stay null until bindProductPrices runs, and any tier missing from the product
         * list stays null, so selectedSku can return null for a selected card.
         */
        private var monthSku: ProductDetails2? = null
        private var quarterSku: ProductDetails2? = null
        private var annualSku: ProductDetails2? = null
        private var trialSku: ProductDetails2? = null

        /**
         * Lets the binder be passed where a () -> Unit is expected; it does the same as calling
         * initView directly.
         */
        override fun invoke() {
            initView()
        }

        /**
         * The pay listener is set first, but loadProducts disables the button at once through
         * showProgress, and only showLoaded enables it again once prices are bound.
         */
        fun initView() {
            PayStatisticUtil.reportVipButtonShowDialog(isFreeTrial)
            payButton.setOnClickListener(::onBuyClick)
            loadProducts()
        }

        /**
         * Quarter and annual are crossed here and crossed again in bindCardClicks, where the
         * quarter card carries annualTag, so the quarter card still resolves to quarterSku and the
         * annual card to annualSku; both places must be changed together.
         */
        private fun selectedSku(): ProductDetails2? {
            return when (selectedTag) {
                monthTag -> monthSku
                annualTag -> quarterSku
                quarterTag -> annualSku
                trialTag -> trialSku
                else -> null
            }
        }

        /**
         * Disables pay and hides the cards while products load, so no card or purchase can be
         * chosen before the sku fields are set.
         */
        private fun showProgress() {
            payButton.isEnabled = false
            cardLayout.gone()
            processIcon.visible()
            val progressAnim = AnimationUtils.loadAnimation(activity, R.anim.progress_animator)
            processIcon.startAnimation(progressAnim)
        }

        /**
         * The dialog is dismissed before the purchase starts, so the dismiss listener from
         * showPayDialog runs and calls clear() while billing is under way; the binder keeps its
         * own activity reference for the billing callback.
         */
        private fun onBuyClick(view: View) {
            dialog.dismissDialogSafely()
            VipModeState.setPendingMode(5)
            PayStatisticUtil.reportVipDialogClick()
            startPurchase()
        }

        /**
         * querySkuDetails answers through a callback, so bindProductPrices may run after the
         * dialog has closed and checks isShowing first. Passing this lets the companion method
         * write the sku fields and call showLoaded or showLoadFailed.
         */
        private fun loadProducts() {
            showProgress()
            val billingManager = BillingManager.instance
            val skuList = SkuConfig.instance.getAllSkus()
            billingManager.querySkuDetails(skuList) { billingResult, list ->
                bindProductPrices(
                    dialog,
                    this,
                    monthPriceText,
                    quarterPriceText,
                    annualPriceText,
                    monthFreePriceText,
                    bottomHintText,
                    activity,
                    quarterOriginText,
                    quarterDiscountText,
                    annualOriginText,
                    annualDiscountText,
                    billingResult,
                    list
                )
            }
        }

        /**
         * Called only from showLoaded, so the cards react to taps only after products are bound.
         */
        private fun bindCardClicks() {
            bindCardClick(monthTag, monthPayCard, monthContentView, monthDescriptionView, monthPriceText)
            bindCardClick(annualTag, quarterPayCard, quarterContentView, quarterDescriptionView, quarterPriceText)
            bindCardClick(quarterTag, annualPayCard, annualContentView, annualDescriptionView, annualPriceText)
            bindCardClick(trialTag, monthFreePayCard, monthFreeContentView, monthFreeDescriptionText, monthFreePriceText)
        }

        /**
         * Each listener passes its own card's views next to the full set of card views, so
         * updateCardStates can compare every card against the tapped one.
         */
        private fun bindCardClick(
            payCardTag: Int,
            rootView: View,
            contentView: View,
            descriptionView: View,
            priceView: View
        ) {
            rootView.setOnClickListener {
                updateCardStates(
                    this,
                    payCardTag,
                    monthPayCard,
                    rootView,
                    quarterPayCard,
                    annualPayCard,
                    monthFreePayCard,
                    monthContentView,
                    contentView,
                    quarterContentView,
                    annualContentView,
                    monthFreeContentView,
                    monthDescriptionView,
                    descriptionView,
                    quarterDescriptionView,
                    annualDescriptionView,
                    monthFreeDescriptionText,
                    monthPriceText,
                    priceView,
                    quarterPriceText,
                    annualPriceText,
                    monthFreePriceText,
                )
            }
        }

        /**
         * The cards stay hidden from showProgress and pay stays disabled; only hintText is shown,
         * and nothing here retries the query.
         */
        private fun showLoadFailed() {
            payButton.isEnabled = false
            processIcon.clearAnimation()
            processIcon.gone()
            hintText.visible()
        }

        /**
         * A null sku occurs when the selected tier was not found in the product list; the user
         * then gets a toast and no billing flow starts.
         */
        private fun startPurchase() {
            val targetSku = selectedSku()
            if (targetSku == null) {
                ToastHelper.showToastResId(activity, R.string.launch_billing_fail_hint)
            } else {
                val billingManager = BillingManager.instance
                // On a null purchase only the details update is reported; a non-null purchase is
                // reported, VIP state is refreshed and the product type picks the next step.
                billingManager.launchBillingFlow(activity, targetSku) { _: BillingResult, purchase: Purchase? ->
                    if (purchase == null) {
                        PayStatisticUtil.onPurchaseDetailsUpdated(activity, targetSku)
                    } else {
                        PayStatisticUtil.reportPaySuccess(activity, purchase, targetSku)
                        PayStatisticUtil.onPurchaseDetailsReady(activity, targetSku)
                        VipStatus.notifyVipUpdate(activity)
                        val skuConfig = SkuConfig.instance
                        val productId = PurchaseProductIds.getProductId(purchase)
                        val isVipProduct = skuConfig.isVipProduct(productId)
                        // For a VIP product the current time is stored under the pay_config
                        // preferences and the success dialog is shown, which in turn calls the
                        // login; other products go to the login directly.
                        if (isVipProduct) {
                            SpManager.putSpLong(
                                activity,
                                "pay_config",
                                "lsat_pop_free_pay_dialog_time",
                                System.currentTimeMillis()
                            )
                            showFreeTrialSuccessDialog(activity, purchase)
                        } else {
                            GoogleLoginHelper.login(activity, purchase)
                        }
                    }
                }
                // Both tracking calls follow launchBillingFlow in code order, outside its
                // callback, so they run whatever the purchase outcome.
                AnalyticsTracker.trackEvent(
                    activity,
                    "vip_dialog_package_click",
                    hashMapOf(
                        "sku_id" to targetSku.productId,
                        "sku_name" to PayStatisticUtil.getSubscriptionPeriod(targetSku)
                    )
                )
                EventTracker.trackEventWith("da_click_popup_subscribe") { purchaseParams(targetSku) }
            }
        }

        /**
         * Reverses showProgress and binds card clicks; it is reached only from bindProductPrices
         * after the sku fields are set.
         */
        private fun showLoaded() {
            payButton.isEnabled = true
            processIcon.clearAnimation()
            processIcon.gone()
            cardLayout.visible()
            bindCardClicks()
        }

        companion object {

            /**
             * Static so the price callback and card listeners share it; it writes selectedTag on
             * the given binder and then updates every card's enabled states.
             */
            private fun updateCardStates(
                binder: PayDialogBinder,
                newTag: Int,
                monthPayCard: View,
                viewPayCard: View,
                quarterPayCard: View,
                annualPayCard: View,
                monthFreePayCard: View,
                monthContentView: View,
                viewContentView: View,
                quarterContentView: View,
                annualContentView: View,
                monthFreeContentView: View,
                monthDescriptionView: View,
                viewDescriptionView: View,
                quarterDescriptionView: View,
                annualDescriptionView: View,
                monthFreeDescription: TextView,
                monthPriceText: TextView,
                viewPriceText: View,
                quarterPriceText: TextView,
                annualPriceText: TextView,
                monthFreePriceText: TextView,
            ) {
                binder.selectedTag = newTag
                // != on View compares references here, so only the tapped card's views become
                // disabled. For example, tapping the quarter card sets quarterPayCard,
                // quarterContentView, quarterDescriptionView and quarterPriceText to false and the
                // other twelve views to true.
                monthPayCard.isEnabled = monthPayCard != viewPayCard
                quarterPayCard.isEnabled = quarterPayCard != viewPayCard
                annualPayCard.isEnabled = annualPayCard != viewPayCard
                monthFreePayCard.isEnabled = monthFreePayCard != viewPayCard
                monthContentView.isEnabled = monthContentView != viewContentView
                quarterContentView.isEnabled = quarterContentView != viewContentView
                annualContentView.isEnabled = annualContentView != viewContentView
                monthFreeContentView.isEnabled = monthFreeContentView != viewContentView
                monthDescriptionView.isEnabled =
                    monthDescriptionView != viewDescriptionView
                quarterDescriptionView.isEnabled =
                    quarterDescriptionView != viewDescriptionView
                annualDescriptionView.isEnabled =
                    annualDescriptionView != viewDescriptionView
                monthFreeDescription.isEnabled = monthFreeDescription != viewDescriptionView
                monthPriceText.isEnabled = monthPriceText != viewPriceText
                quarterPriceText.isEnabled = quarterPriceText != viewPriceText
                annualPriceText.isEnabled = annualPriceText != viewPriceText
                monthFreePriceText.isEnabled = monthFreePriceText != viewPriceText
            }

            /**
             * Returns early when the dialog is no longer showing, so a late callback after the
             * user closed the dialog touches no views.
             */
            private fun bindProductPrices(
                dialog: Dialog,
                binder: PayDialogBinder,
                monthPriceText: TextView,
                quarterPriceText: TextView,
                annualPriceText: TextView,
                monthFreePriceText: TextView,
                bottomHintText: TextView,
                activity: Activity,
                quarterOriginText: TextView,
                quarterDiscountText: TextView,
                annualOriginText: TextView,
                annualDiscountText: TextView,
                billingResult: BillingResult,
                skuList: List<ProductDetails2>?
            ) {
                if (!dialog.isShowing) {
                    return
                }
                val skuConfig = SkuConfig.instance
                val detailList: List<ProductDetails2>?
                if (BillingUtils.isOk(billingResult)) {
                    detailList = skuList
                } else {
                    val allDetails = skuConfig.details
                    if (allDetails.isEmpty()) {
                        binder.showLoadFailed()
                        return
                    }
                    detailList = allDetails
                }
                // Each tier is looked up on its own; a missing tier leaves its price text at the
                // layout default and its sku null.
                binder.monthSku = skuConfig.findMonthlyDetails(detailList)
                binder.monthSku?.let { product ->
                    monthPriceText.text = product.getDisplayPrice()
                }
                binder.quarterSku = skuConfig.findQuarterlyDetails(detailList)
                binder.quarterSku?.let { product ->
                    quarterPriceText.text = product.getDisplayPrice()
                }
                binder.annualSku = skuConfig.findYearlyDetails(detailList)
                binder.annualSku?.let { product ->
                    annualPriceText.text = product.getDisplayPrice()
                }
                binder.trialSku = skuConfig.findFreeMonthlyDetails(detailList)
                binder.trialSku?.let { product ->
                    monthFreePriceText.text = product.getDisplayPrice()
                    // Replaces the default bottom hint set in showPayDialog with the trial
                    // product's price; without a trial product the default stays.
                    bottomHintText.text = ResourceUtil.getFormattedString(
                        activity,
                        R.string.new_pay_bottom_hint2,
                        product.getDisplayPrice()
                    )
                }
                // The cards are shown first, then the origin and discount labels are applied from
                // the month, quarter and annual products, any of which may be null.
                binder.showLoaded()
                PayUiUtil.applyDefaultPriceLabels(
                    activity,
                    binder.monthSku,
                    binder.quarterSku,
                    binder.annualSku,
                    quarterOriginText,
                    null,
                    quarterDiscountText,
                    annualOriginText,
                    null,
                    annualDiscountText
                )
            }

            /**
             * Builds the parameters for the subscribe click event from the current AdTypeResolver
             * type name and the product id.
             */
            private fun purchaseParams(product: ProductDetails2): Map<String, String> {
                return mapOf(
                    "refer" to AdTypeResolver.typeName(),
                    "sku_id" to product.productId,
                )
            }
        }
    }

    /**
     * Shorthand for showPayDialog with type 10, the only type for which the optionalOn card order
     * can apply.
     */
    fun showNormalPayDialog(activity: Activity) {
        showPayDialog(activity, 10)
    }

    /**
     * Type 13 is the type that showPayDialog treats as free trial: it shows the free sign and the
     * trial texts.
     */
    fun showFreeTrialDialog(activity: Activity) {
        showPayDialog(activity, 13)
    }

    /**
     * Does nothing when the activity is destroyed; otherwise builds and shows a new dialog.
     * onCancel runs on both the close icon and a cancel, but not when the dialog closes through
     * the pay button.
     */
    fun showPayDialog(
        activity: Activity?,
        type: Int,
        onCancel: () -> Unit = {}
    ) {
        if (CommonUtil.isActivityDestroyed(activity)) {
            return
        }
        // from here on the activity is treated as non-null
        activity!!
        // These steps run before the old dialog is dismissed, and VipModeState records the type
        // for the new one.
        ProductConfigUtil.enableVipUi()
        RewardUtil.cacheRewardFp1(activity)
        dismiss()

        VipModeState.setCurrentMode(type)
        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)

        val layoutId: Int
        // The view lookups below assume every id exists in whichever of the two layouts is chosen.
        if (AbTestHelper.hasValidGroupSet()) {
            layoutId = R.layout.dialog_pay_fo
        } else {
            layoutId = R.layout.dialog_pay
        }
        val view = ResourceUtil.inflate(activity, layoutId)
        dialog.setContentView(view)
        dialog.centerDialogFullWidth()

        val ivClose = view.findViewById<View>(R.id.iv_close)
        val ivCrown = view.findViewById<ImageView>(R.id.iv_crown)
        val ivFreeSign = view.findViewById<View>(R.id.iv_free_sign)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val cardLayout = view.findViewById<LinearLayout>(R.id.ll_pay_card)
        val monthPriceText: TextView = view.findViewById<TextView>(R.id.tv_price_month)
        val quarterPriceText: TextView = view.findViewById<TextView>(R.id.tv_price_quarter)
        val quarterOriginText: TextView = view.findViewById<TextView>(R.id.tv_price_quarter_origin)
        val annualPriceText: TextView = view.findViewById<TextView>(R.id.tv_price_annual)
        val annualOriginText: TextView = view.findViewById<TextView>(R.id.tv_price_annual_origin)
        val monthFreePriceText: TextView = view.findViewById<TextView>(R.id.tv_price_month_free)

        val monthPayCard = view.findViewById<View>(R.id.rl_month_pay)
        // Disabling the month card marks it as selected, matching the binder's default monthTag
        // when optionalOn is false.
        monthPayCard.isEnabled = false
        val quarterPayCard = view.findViewById<View>(R.id.rl_quarter_pay)
        val annualPayCard = view.findViewById<View>(R.id.rl_annual_pay)
        val monthFreePayCard = view.findViewById<View>(R.id.rl_month_pay_free)
        val processIcon = view.findViewById<ImageView>(R.id.iv_process)
        val hintText = view.findViewById<TextView>(R.id.tv_hint)
        val payButton = view.findViewById<TextView>(R.id.btn_pay)

        val tvAnnualDiscount = view.findViewById<TextView>(R.id.tv_annual_discount)
        val tvQuarterDiscount = view.findViewById<TextView>(R.id.tv_quarter_discount)
        val tvContentNormalPay = view.findViewById<View>(R.id.tv_content_month)
        val tvContentQuarterlyPay = view.findViewById<View>(R.id.tv_content_quarter)
        val tvContentAnnuallyPay = view.findViewById<View>(R.id.tv_content_annual)
        val tvContentFreePay = view.findViewById<View>(R.id.tv_content_month_free)
        val tvDescriptionNormal =
            view.findViewById<View>(R.id.tv_description_monthly)
        val tvDescriptionQuarterly =
            view.findViewById<View>(R.id.tv_description_quarterly)
        val tvDescriptionAnnually =
            view.findViewById<View>(R.id.tv_description_annually)
        val tvDescriptionFree =
            view.findViewById<TextView>(R.id.tv_description_monthly_free)

        // The colored span is applied only if the layout text contains "3-day free"; otherwise the
        // description is left as is. For example, with the phrase found at index 5 the span covers
        // 5 up to 15, since the phrase has 10 characters.
        val destroreDescription = tvDescriptionFree.text.toString()
        val spannableString = SpannableString(destroreDescription)

        val freePayDaySpan = "3-day free"
        val daySpanColor = "#4E7EEA"
        val start = destroreDescription.indexOf(freePayDaySpan)
        if (start != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor(daySpanColor)),
                start,
                start + freePayDaySpan.count(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvDescriptionFree.text = spannableString
        }

        // Before products load, the bottom hint shows the default_price string; bindProductPrices
        // replaces it once a trial product is found.
        PayUiUtil.applyDiscountStyle(activity, tvQuarterDiscount, tvAnnualDiscount)
        val bottomHintText = view.findViewById<TextView>(R.id.tv_bottom_hint)
        bottomHintText.text = ResourceUtil.getFormattedStringRes(
            activity, R.string.new_pay_bottom_hint2,
            R.string.default_price
        )
        // isFreeTrial, isExpired and isVipNoAd are exclusive checks on type; any other type only
        // hides the free sign and keeps the layout's texts.
        val isFreeTrial = type == 13
        val isExpired = type == 9 || type == 19
        val isVipNoAd = type == 15
        if (isFreeTrial) {
            ivFreeSign.visible()
            tvContent.setText(R.string.content_pay_dialog_free_trial)
            payButton.setText(R.string.free_pay_start_billing_btn)
        } else if (isExpired) {
            ivCrown.setImageResource(R.drawable.crown_silver)
            tvContent.setText(R.string.content_pay_dialog_expired)
            ivFreeSign.gone()
        } else if (isVipNoAd) {
            tvContent.setText(R.string.content_pay_dialog_vip_no_ad)
            ivFreeSign.gone()
        } else {
            ivFreeSign.gone()
        }

        // Only when this holds is the free trial card moved to the top and selected, and the
        // binder then starts with trialTag.
        val optionalOn =
            type == 10 && AbTestHelper.isOptionalOff2()
        if (optionalOn) {
            // The card is removed and added back at index 0 to move it first in the LinearLayout;
            // the enabled flags swap the initial selection from month to free trial.
            cardLayout.removeView(monthFreePayCard)
            cardLayout.addView(monthFreePayCard, 0)
            monthFreePayCard.isEnabled = false
            monthPayCard.isEnabled = true
        }

        // The binder's listeners keep it alive; initView starts the product query right away,
        // before the dialog is shown.
        PayDialogBinder(
            optionalOn,
            isFreeTrial,
            payButton,
            dialog,
            cardLayout,
            processIcon,
            activity,
            monthPriceText,
            quarterPriceText,
            annualPriceText,
            monthFreePriceText,
            bottomHintText,
            quarterOriginText,
            tvQuarterDiscount,
            annualOriginText,
            tvAnnualDiscount,
            hintText,
            monthPayCard,
            tvContentNormalPay,
            tvDescriptionNormal,
            quarterPayCard,
            tvContentQuarterlyPay,
            tvDescriptionQuarterly,
            annualPayCard,
            tvContentAnnuallyPay,
            tvDescriptionAnnually,
            monthFreePayCard,
            tvContentFreePay,
            tvDescriptionFree,
        ).initView()

        // Closing emits the dialog type to the subscription product id state, runs onCancel and
        // records the cancel event.
        ivClose.setOnClickListener { dialogInterface: View? ->
            dialog.dismissDialogSafely()
            launchInScope {
                DataStoreManager.getSubsProductIdState().emit(type)
            }
            onCancel()
            EventTracker.trackEventWith("da_cancel_vip_popup", ::cancelReferParams)
        }
        // Taps outside do not close the dialog; only the close icon, the back key or pay end it.
        dialog.setCanceledOnTouchOutside(false)
        // A cancel does the same as the close icon but logs the event with dismissReferParams.
        dialog.setOnCancelListener { ignore: DialogInterface ->
            launchInScope {
                DataStoreManager.getSubsProductIdState().emit(type)
            }
            onCancel()
            EventTracker.trackEventWith("da_cancel_vip_popup", ::dismissReferParams)
        }
        // clear() runs on every dismissal, including the one from onBuyClick.
        dialog.setOnDismissListener { dialogInterface: DialogInterface? -> onDialogDismissed(dialogInterface) }
        // Registered before showing, so a later showPayDialog call can close this dialog through
        // dismiss().
        attach(dialog)
        dialog.showDialogSafely()

        // 报告对话框展示
        val dialogType = when (type) {
            10 -> "normal"
            13 -> "free_trial"
            else -> "other"
        }
        // Any type other than 10 and 13 is logged as "other".
        AnalyticsTracker.trackEvent(
            activity, "pay_dialog_show", hashMapOf(
                "dialog_type" to dialogType
            )
        )
        EventTracker.trackEventWith("da_show_vip_popup", ::referParams)
    }

    /**
     * Every way out of this dialog, the close icon, OK or a cancel, calls GoogleLoginHelper.login
     * with the purchase; only OK also logs an analytics event.
     */
    private fun showFreeTrialSuccessDialog(activity: Activity, purchase: Purchase) {
        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflate(activity, R.layout.dialog_free_trial_success)
        dialog.setContentView(view)
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismissDialogSafely()
            GoogleLoginHelper.login(activity, purchase)
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            dialog.dismissDialogSafely()
            GoogleLoginHelper.login(activity, purchase)
            AnalyticsTracker.trackEvent(activity, "free_trial_success_dialog_click_ok")
        }
        dialog.setOnCancelListener {
            GoogleLoginHelper.login(activity, purchase)
        }
        dialog.showDialogSafely()
    }

    /**
     * Runs for every dismissal of the pay dialog and calls clear() from the holder.
     */
    private fun onDialogDismissed(dialogInterface: DialogInterface?) {
        clear()
    }

    /**
     * This and the next two builders return the same map and are passed by reference to the close,
     * cancel and show events.
     */
    private fun cancelReferParams(): Map<String, String> {
        return mapOf("refer" to AdTypeResolver.typeName())
    }

    private fun dismissReferParams(): Map<String, String> {
        return mapOf("refer" to AdTypeResolver.typeName())
    }

    private fun referParams(): Map<String, String> {
        return mapOf("refer" to AdTypeResolver.typeName())
    }
}
