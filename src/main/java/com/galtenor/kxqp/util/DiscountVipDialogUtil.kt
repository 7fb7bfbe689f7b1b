/*
 * Shows a time-limited discount dialog for a yearly subscription, and manages a small entry view
 * whose countdown runs until one day after the time stored in DataStore.clickDiscountPushTime.
 * showPayDialog builds the dialog and starts a countdown for that dialog. It then asks billing for
 * product details, and the result fills the prices and a shared reference that the pay button
 * later passes to launchBilling. checkShowEnter decides whether the entry view is visible. The
 * entry countdown is kept in mCountdown, so a second one never starts until hideEnterAndRecycle
 * cancels it. Both countdowns clear the stored time when they reach zero, and notExpired clears it
 * too, so later checks hide the entry.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.galtenor.kxqp.bean.PayDetails
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.pay.BillingIml
import com.galtenor.kxqp.pay.BillingUtils
import com.galtenor.kxqp.pay.SkuDetailsUtil
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.app.main.ToastUtil
import app.util.text.gone
import extension.hide
import extension.io
import extension.main
import extension.rtlMatchDialog
import extension.safeDismiss
import extension.safeShow
import extension.show
import extension.toPpx
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 推送优惠
 */
object DiscountVipDialogUtil : DialogExpose() {

    /**
     * Job of the entry view's countdown, or null when none is running; startCountdown refuses to
     * start while it is set, and hideEnterAndRecycle cancels and resets it.
     */
    private var mCountdown: Job? = null

    /**
     * Hides the activity's entry view, cancelling its countdown, while the dialog is shown; on
     * dismiss, checkShowEnter decides whether the entry returns with a fresh countdown.
     */
    @JvmStatic
    fun showPayDialogWithEnterManager(activity: Activity) {
        val enterView = activity.findViewById<View>(R.id.cl_discount_vip_enter)
        showPayDialog(activity, {
            hideEnterAndRecycle(enterView)
        }, {
            checkShowEnter(activity, enterView)
        })
    }

    @JvmStatic
    fun showPayDialog(
        activity: Activity,
        onShowCallback: (() -> Unit)? = null,
        onDismissCallback: (() -> Unit)? = null
    ) {
        if (CommonUtil.activityNotLegal(activity)) {
            return
        }
        // Closes the other pay dialog and any earlier discount dialog first, so at most one of
        // them is on screen.
        PayDialogUtil.dismissDialog()
        dismissDialog()
        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)
        val dialogView = ResourceUtilUser.getLayout(activity, R.layout.dialog_discount_pay)
        dialog.setContentView(dialogView)
        dialog.rtlMatchDialog()

        val closeIv = dialogView.findViewById<View>(R.id.iv_close)
        val countdownTv = dialogView.findViewById<TextView>(R.id.tv_countdown)
        // This countdown belongs to the dialog alone and starts from the current remaining time;
        // reaching zero clears the stored push time.
        val countdownJob = countdown {
            countdownTv.text = getCountdownString(it)
            if (it == 0L) {
                DataStore.clickDiscountPushTime.clear()
            }
        }
        val priceYearlyTv = dialogView.findViewById<TextView>(R.id.tv_price_yearly)
        val priceOriginYearlyTv = dialogView.findViewById<TextView>(R.id.tv_price_yearly_origin)
        val payBtn = dialogView.findViewById<View>(R.id.btn_pay)
        val processIv = dialogView.findViewById<ImageView>(R.id.iv_process)
        val hintTv = dialogView.findViewById<TextView>(R.id.tv_hint)

        priceYearlyTv.hide()
        priceOriginYearlyTv.apply {
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            hide()
        }

        // Mutable holder shared by two callbacks: the product query writes the discounted item
        // into it and the pay click reads it; element stays null until a discounted item is found.
        val yearlySkuDetailsRef = Ref.ObjectRef<PayDetails>()
        var payNotClicked = true
        // Dismissing first runs the dismiss listener, so callbacks fire and the countdown stops
        // before billing starts.
        payBtn.setOnClickListener {
            payNotClicked = false
            dialog.safeDismiss()
            PayPathUtil.setPayEnd(5)
            // Same event as the one sent when the dialog opens, except the third key: 1 there, 2
            // here.
            StatisticsBuilder.getInstance().builder()
                .setPriKey1(142000)
                .setPriKey2(PayPathUtil.getPayStart())
                .setPriKey3(2).setIntKey0()
                .build(activity)
            launchBilling(yearlySkuDetailsRef, activity)
        }
        closeIv.setOnClickListener {
            dialog.safeDismiss()
        }
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener {
            onShowCallback?.invoke()
        }
        dialog.setOnDismissListener {
            onDismiss()
            onDismissCallback?.invoke()
            // Cancelling here stops the dialog countdown from updating a view that is no longer
            // shown.
            countdownJob.cancel()
        }
        dialog.container()

        // The dialog is shown before the query, so its loading state is visible while billing
        // answers.
        dialog.safeShow()
        querySkuList(
            payBtn, priceYearlyTv, priceOriginYearlyTv, processIv,
            activity, dialog, yearlySkuDetailsRef, hintTv
        )

        StatisticsBuilder.getInstance().builder()
            .setPriKey1(142000)
            .setPriKey2(PayPathUtil.getPayStart())
            .setPriKey3(1).setIntKey0()
            .build(activity)
    }

    /**
     * Loading state: the pay button is disabled, so it cannot be pressed before the product holder
     * is filled.
     */
    private fun hideBtnAndShowAnim(
        btn: View, priceYearlyTv: TextView,
        priceOriginYearlyTv: TextView, processIv: ImageView, activity: Activity
    ) {
        btn.isEnabled = false
        priceYearlyTv.gone()
        priceOriginYearlyTv.gone()
        processIv.show()
        processIv.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.progress_animator))
    }

    /**
     * The button stays disabled and the spinner is replaced by the hint, so a failed query leaves
     * no way to pay from this dialog.
     */
    private fun showFailHint(btn: View, processIv: ImageView, hintTv: TextView) {
        btn.isEnabled = false
        processIv.clearAnimation()
        processIv.gone()
        hintTv.show()
    }

    /**
     * The only place that enables the pay button, reached after a discounted item has been stored.
     */
    private fun updateUiForSuccess(btn: View, processIv: ImageView) {
        btn.isEnabled = true
        processIv.clearAnimation()
        processIv.gone()
    }

    private fun querySkuList(
        btn: View, priceYearlyTv: TextView,
        priceOriginYearlyTv: TextView, processIv: ImageView,
        activity: Activity, dialog: Dialog,
        yearlySkuDetails: Ref.ObjectRef<PayDetails>,
        hintTv: TextView
    ) {
        hideBtnAndShowAnim(btn, priceYearlyTv, priceOriginYearlyTv, processIv, activity)
        BillingIml.getInstance().querySkuList(
            SkuDetailsUtil.getInstance().needShowSkuList
        ) { billingResult, skuDetailsList ->
            if (!dialog.isShowing) {
                return@querySkuList
            }

            val skuDetailsUtil = SkuDetailsUtil.getInstance()
            // When the query fails, cached details from an earlier query are used; if none exist,
            // the failure hint is shown and nothing else runs.
            val yearlySkuDetailsList: List<PayDetails> = if (BillingUtils.isSuccess(billingResult)) {
                skuDetailsList
            } else {
                skuDetailsUtil.cacheSkuDetailsList.run {
                    if (isEmpty()) {
                        showFailHint(btn, processIv, hintTv)
                        return@querySkuList
                    }
                    this
                }
            }

            val yearlyDiscountPrice = skuDetailsUtil.getYearlyDiscountSkuDetails(yearlySkuDetailsList)
            // Prices are filled and the button enabled only when a discounted item exists in the
            // list.
            if (yearlyDiscountPrice != null) {
                yearlySkuDetails.element = yearlyDiscountPrice

                val format = ResourceUtilUser.getFormatString(
                    activity, R.string.dialog_discount_annual_price_format, yearlyDiscountPrice.formattedPrice
                )
                // Text from the first "/" to the end is drawn at 14 units; for a hypothetical
                // "$29.99/yr", index 6 is "/", so "/yr" is smaller. Without "/" the whole text
                // stays plain.
                val endSymbolIndex = format.indexOf("/")
                if (endSymbolIndex != -1) { // yearly
                    priceYearlyTv.text = SpannableString(format).apply {
                        setSpan(AbsoluteSizeSpan(14.toPpx(activity)), endSymbolIndex, format.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else {
                    priceYearlyTv.text = format
                }
                priceYearlyTv.show()

                // The normal yearly price uses the same format and is shown struck through, but
                // only if that item is in the list.
                val yearlyPrice = skuDetailsUtil.getYearlySkuDetails(yearlySkuDetailsList)
                if (yearlyPrice != null) {
                    priceOriginYearlyTv.text = ResourceUtilUser.getFormatString(
                        activity,
                        R.string.dialog_discount_annual_price_format,
                        yearlyPrice.formattedPrice
                    )
                    priceOriginYearlyTv.show()
                }

                updateUiForSuccess(btn, processIv)
            }
        }
    }

    /**
     * With no stored item the user only sees a toast. A null purchase in the billing callback
     * counts as a failure; a purchase records statistics and refreshes VIP state.
     */
    private fun launchBilling(yearlySkuDetails: Ref.ObjectRef<PayDetails>, activity: Activity) {
        val skuDetails = yearlySkuDetails.element
        if (skuDetails == null) {
            ToastUtil.showToast(activity, R.string.launch_billing_fail_hint)
        } else {
            BillingIml.getInstance().launchBillingFlow(activity, skuDetails) { _, purchase ->
                if (purchase == null) {
                    PayStatisticUtil.payFailedStatistic(activity, skuDetails)
                } else {
                    PayStatisticUtil.paySuccessStatistic(activity, purchase, skuDetails)
                    PayStatisticUtil.firstPayTime(activity, skuDetails)

                    VipManager.updateVip(activity)
                }
            }
        }
    }

    /**
     * Seconds left until one day after the stored click time. E.g. a click five hours ago leaves
     * 19 h = 68400 s.
     */
    private val countdownSeconds: Long
        get() {
            val countdownSeconds = TimeUnit.MILLISECONDS.toSeconds(
                DataStore.clickDiscountPushTime.getOrDefault().toLong() +
                        TimeUnit.DAYS.toMillis(1) - System.currentTimeMillis()
            )
            // Results below 0 (more than a day has passed) or above 86400 (stored time in the
            // future) both become 0.
            return countdownSeconds.takeIf { it in 0..TimeUnit.DAYS.toSeconds(1) } ?: 0
        }

    /**
     * True only while a click time is stored and time remains; a zero result also clears the
     * stored time so later calls fail quickly.
     */
    private fun notExpired(): Boolean {
        if (DataStore.clickDiscountPushTime.hasValue()) {
            val countdownSeconds = countdownSeconds
            if (countdownSeconds == 0L) {
                DataStore.clickDiscountPushTime.clear()
            }
            return countdownSeconds > 0
        }
        return false
    }

    @JvmStatic
    fun checkShowEnter(context: Context, enterView: View) {
        // The entry is shown only while time remains, isShowing() reports false and the user is
        // not a pure VIP; otherwise it is hidden and its countdown cancelled.
        if (notExpired() && !isShowing() && !VipManager.isPureVip(context)) {
            showEnterAndStartCountdown(enterView)
        } else {
            hideEnterAndRecycle(enterView)
        }
    }

    private fun showEnterAndStartCountdown(view: View) {
        view.show()
        startCountdown(view)
    }

    private fun startCountdown(view: View) {
        // Returns when time has run out or an entry countdown already runs, so repeated calls
        // never start a second one.
        if (!notExpired() || mCountdown != null) {
            return
        }
        val countdownTv = view.findViewById<TextView>(R.id.tv_countdown)
        mCountdown = countdown {
            countdownTv.text = getCountdownString(it)
            if (it == 0L) {
                // At zero the entry hides itself, which also cancels and clears mCountdown.
                hideEnterAndRecycle(view)
                DataStore.clickDiscountPushTime.clear()
            }
        }
    }

    @JvmStatic
    fun hideEnterAndRecycle(view: View) {
        view.hide()

        mCountdown?.cancel()
        mCountdown = null
    }

    fun getCountdownString(seconds: Long): String {
        // The hour is taken modulo 24, so it stays within 0–23; e.g. 3725 s gives "01:02:05".
        val hour = seconds / 3600 % 24
        val minute = seconds / 60 % 60
        val second = seconds % 60
        return String.format("%02d:%02d:%02d", hour, minute, second)
    }

    /**
     * Starts from the remaining time read at the moment of the call.
     */
    private fun countdown(callback: (seconds: Long) -> Unit): Job {
        return countdown(countdownSeconds, callback)
    }

    // Ticks once per second on the io scope and reports each value on the main thread
    private fun countdown(startSeconds: Long, callback: (seconds: Long) -> Unit): Job {
        return io {
            var seconds = startSeconds
            // The first value is reported before any delay, so the view shows it immediately; a
            // start of 0 reports 0 once and skips the loop.
            main {
                callback(seconds)
            }
            // Checking isActive, along with the cancellable delay, makes cancel() end the loop
            // within one tick.
            while (isActive && seconds > 0) {
                delay(1000)
                seconds--
                main {
                    callback(seconds)
                }
            }
        }
    }
}
