/*
 * Keeps a coin balance and a daily reward coin count in the "mc_config" preferences, and drives
 * the dialogs that trade coins for local VIP. Both counts live in lazily created states seeded
 * from preferences, and saveCoinCounts writes them back together after each change. The exchange
 * path runs showExchangeDialog, then onExchangeClick, which asks LocalVipManager for VIP behind a
 * loading dialog. Its success and failure callbacks post to the main thread before touching
 * dialogs. A stored timestamp limits exchanges to one per calendar day, and resetDailyReward
 * clears the reward count once a day.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import datastore.DefaultValueState
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.prefs.SpManager
import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
import app.util.text.gone
import app.util.text.centerDialogFullWidth
import app.util.text.visible
import java.util.concurrent.TimeUnit

object CoinExchangeDialog {

    /**
     * The states are created on first access, so DataStore.getContext() must be usable by then.
     */
    private val coinCountLazy = lazy { createCoinCountState() }
    private val rewardCoinLazy = lazy { createRewardCoinState() }

    val coinCountState: DefaultValueState<Int> by coinCountLazy
    val rewardCoinState: DefaultValueState<Int> by rewardCoinLazy

    private fun createCoinCountState(): DefaultValueState<Int> =
        DefaultValueState(SpManager.getSpInt(DataStore.getContext(), "mc_config", "coin_count", 0))

    private fun createRewardCoinState(): DefaultValueState<Int> =
        DefaultValueState(SpManager.getSpInt(DataStore.getContext(), "mc_config", "reward_coin_count", 0))

    /**
     * The default of 100 matches the minimum balance canExchange requires, and the new value is
     * persisted straight away.
     */
    private fun deductCoins(context: Context, delta: Int = 100) {
        coinCountState.setValue(coinCountState.currentValue - delta)
        saveCoinCounts(context)
    }

    /**
     * Adds the same delta to both the balance and the day's reward count. For example, 10 coins on
     * a balance of 95 gives 105, which lets canExchange pass its 100 check.
     */
    fun addCoins(context: Context, delta: Int = 10) {
        coinCountState.setValue(coinCountState.currentValue + delta)
        rewardCoinState.setValue(rewardCoinState.currentValue + delta)
        saveCoinCounts(context)
    }

    /**
     * Returns true when the last exchange fell on a different day than now, including when none
     * was ever stored (0 maps to the epoch's day). Both times go through getDayStartTime with the
     * same second argument, so only the day is compared.
     */
    private fun isExchangedToday(context: Context): Boolean {
        val lastExchangeTime = SpManager.getSpLong(context, "mc_config", "last_time_exchange", 0)
        return CommonUtil.getDayStartTime(System.currentTimeMillis(), 0).time !=
                CommonUtil.getDayStartTime(lastExchangeTime, 0).time
    }

    /**
     * Uses the same day comparison as isExchangedToday, but on the reward reset time. True means
     * this is the first call of a new day.
     */
    private fun isRewardedToday(context: Context): Boolean {
        val lastRewardTime = SpManager.getSpLong(context, "mc_config", "reward_time_record", 0)
        return CommonUtil.getDayStartTime(System.currentTimeMillis(), 0).time !=
                CommonUtil.getDayStartTime(lastRewardTime, 0).time
    }

    private fun saveCoinCounts(context: Context) {
        SpManager.putSpInt(context, "mc_config", "reward_coin_count", rewardCoinState.value)
        SpManager.putSpInt(context, "mc_config", "coin_count", coinCountState.value)
    }

    private fun showCongratsDialog(context: Context) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val layout = ResourceUtil.inflate(context, R.layout.dialog_mc_reward_congrats)
        dialog.setContentView(layout)
        dialog.centerDialogFullWidth()
        // The congrats dialog closes itself two seconds later through the layout's handler, so it
        // needs no button.
        layout.postDelayed({ dismissDelayed(dialog) }, TimeUnit.SECONDS.toMillis(2))
        dialog.showDialogSafely()
    }

    private fun dismissDelayed(dialog: Dialog) = dialog.dismissDialogSafely()

    private fun dismissDialog(dialog: Dialog, v: View) = dialog.dismissDialogSafely()

    /**
     * Dismissing the exchange dialog here fires its dismiss listener, but clicked is already true,
     * so cancelCallback is not invoked.
     */
    private fun onExchangeClick(dialog: Dialog, context: Context, continueCallback: () -> Unit) {
        dialog.dismissDialogSafely()
        val loadingDialog = ProgressDialogManager.getInstance().showProgressTracked(context, context.getString(R.string.loading), false)
        LocalVipManager.requestLocalVip2(context, {
            onExchangeSuccess(loadingDialog, context, continueCallback)
        }, { result ->
            onExchangeFailed(loadingDialog, context, continueCallback, result)
        })
    }

    /**
     * Both result paths post to the main thread, because the dialog dismissals and toasts they
     * make need it.
     */
    private fun onExchangeSuccess(dialog: Dialog, context: Context, continueCallback: () -> Unit) =
        AsyncExecutor.runOnMain { onExchangeSucceeded(dialog, context, continueCallback) }

    /**
     * Deducts 100 coins and stamps last_time_exchange, so canExchange stays false for the rest of
     * the day. For example, a balance of 150 drops to 50.
     */
    private fun onExchangeSucceeded(dialog: Dialog, context: Context, continueCallback: () -> Unit) {
        dialog.dismissDialogSafely()
        deductCoins(context)
        showCongratsDialog(context)
        SpManager.putSpLong(context, "mc_config", "last_time_exchange", System.currentTimeMillis())
        continueCallback.invoke()
    }

    private fun onExchangeFailed(dialog: Dialog, context: Context, continueCallback: () -> Unit, code: Int) =
        AsyncExecutor.runOnMain { handleExchangeError(dialog, code, context, continueCallback) }

    private fun handleExchangeError(dialog: Dialog, code: Int, context: Context, continueCallback: () -> Unit) {
        dialog.dismissDialogSafely()
        // Code 400 is treated as the daily limit: the time is stamped as for a success and the
        // flow continues. Code 3 only shows a network toast and does not continue. Any other code
        // just closes the loading dialog.
        when (code) {
            400 -> {
                ToastHelper.showToastResId(context, R.string.mc_reward_coin_exchange_limit)
                SpManager.putSpLong(context, "mc_config", "last_time_exchange", System.currentTimeMillis())
                continueCallback.invoke()
            }
            3 -> ToastHelper.showToastResId(context, R.string.network_error_later)
        }
    }

    /**
     * True only if no exchange is stamped for today and the balance is at least 100. For example,
     * 120 coins with the last exchange yesterday passes, but 120 coins after an exchange today
     * does not.
     */
    fun canExchange(context: Context): Boolean =
        isExchangedToday(context) && coinCountState.currentValue >= 100

    fun showExchangeDialog(context: Context, continueCallback: () -> Unit, cancelCallback: () -> Unit = {}) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val layout = ResourceUtil.inflate(context, R.layout.dialog_mc_reward_exchange)
        dialog.setContentView(layout)
        dialog.centerDialogFullWidth()
        layout.findViewById<View>(R.id.tv_left).setOnClickListener { dismissDialog(dialog, it) }
        // Set before onExchangeClick dismisses the dialog, so the dismiss listener can tell a
        // confirmed exchange apart from the left button, back press or any other dismissal. All of
        // those run cancelCallback.
        var clicked = false
        layout.findViewById<View>(R.id.tv_right).setOnClickListener { clicked = true; onExchangeClick(dialog, context, continueCallback) }
        dialog.setOnDismissListener { if (!clicked) cancelCallback.invoke() }
        dialog.showDialogSafely()
    }

    private fun onTopViewClick(v: View) {}

    /**
     * Shows the rules pinned to the top of the screen, full width and with a fade animation, and
     * back or a touch outside closes it. The top hint view is visible only when showTopHint is
     * true.
     */
    fun showRegulationDialog(context: Context, showTopHint: Boolean = false) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val layout = ResourceUtil.inflate(context, R.layout.dialog_mc_reward_regulation)
        dialog.setContentView(layout)
        dialog.centerDialogFullWidth()
        val topView = layout.findViewById<View>(R.id.rl_top_view)
        topView.setOnClickListener { onTopViewClick(it) }
        if (showTopHint) topView.visible() else topView.gone()
        dialog.window?.apply {
            val params = attributes
            setWindowAnimations(R.style.dialogFadeInAnim)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.TOP
            attributes = params
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.showDialogSafely()
    }

    /**
     * Touches only the reward count; the coin balance in coinCountState is left as it is.
     */
    fun resetDailyReward(context: Context) {
        val before = coinCountState.currentValue
        // On the first call of a new day, records the reset time, removes the stored
        // reward_coin_count and resets rewardCoinState to 0.
        if (isRewardedToday(context)) {
            SpManager.putSpLong(context, "mc_config", "reward_time_record", System.currentTimeMillis())
            SpManager.removeSpValue(context, "mc_config", "reward_coin_count")
            rewardCoinState.setValue(0)
        }
        val after = coinCountState.currentValue
    }
}
