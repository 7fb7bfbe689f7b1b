/*
 * Keeps a coin balance and a reward-coin counter in two ValueHolders, which are loaded lazily from
 * a preferences file and written back after each change. Claiming rewards and exchanging coins are
 * each limited to once per day: the start of today is compared with the start of the day of a
 * stored timestamp. showExchangeDialog starts a VIP request through VipRequester, and
 * ExchangeCallback moves the result onto the UI thread. There it deducts coins, records the
 * exchange time and shows a short-lived congratulations dialog.
 */
package com.galtenor.app.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import app.util.text.gone
import ext.safeDismiss
import ext.safeShow
import ext.setup
import app.util.text.visible
import prefs.PrefsHelper
import store.ValueHolder
import app.illustration.DialogHelper
import ui.LoadingDialogs
import java.util.concurrent.TimeUnit

object CoinRewardManager {

    private const val COIN_EXCHANGE_THRESHOLD = 100

    /**
     * Loaded from preferences on first access, defaulting to 0 when nothing is stored.
     */
    private val coinCountState by lazy { createCoinCountState() }
    private val rewardCoinState by lazy { createRewardCoinState() }

    private fun createCoinCountState(): ValueHolder<Int> {
        val initialValue = PrefsHelper.getInt(DataStore.appContext(), CONFIG_FILE_MC, KEY_COIN_COUNT, 0)
        return ValueHolder(initialValue)
    }

    private fun createRewardCoinState(): ValueHolder<Int> {
        val initialValue = PrefsHelper.getInt(DataStore.appContext(), CONFIG_FILE_MC, KEY_REWARD_COIN_COUNT, 0)
        return ValueHolder(initialValue)
    }

    /**
     * True when now and the stored time fall on different days by dayStart. Example: a last reward
     * yesterday at 23:00 and a current time of 08:00 give different day starts, so the result is
     * true. With nothing stored, the day of timestamp 0 differs from today's.
     */
    private fun isRewardCooldownOver(context: Context): Boolean {
        val lastRewardTime = PrefsHelper.getLong(context, CONFIG_FILE_MC, KEY_REWARD_TIME_RECORD, 0L)
        val lastRewardDate = ActivityUtil.dayStart(System.currentTimeMillis(), 0).time
        val nextRewardDate = ActivityUtil.dayStart(lastRewardTime, 0).time
        return lastRewardDate != nextRewardDate
    }

    /**
     * Same day comparison as isRewardCooldownOver, but using the last exchange time.
     */
    private fun isExchangeCooldownOver(context: Context): Boolean {
        val lastExchangeTime = PrefsHelper.getLong(context, CONFIG_FILE_MC, KEY_LAST_TIME_EXCHANGE, 0L)
        val lastExchangeDate = ActivityUtil.dayStart(System.currentTimeMillis(), 0).time
        val nextExchangeDate = ActivityUtil.dayStart(lastExchangeTime, 0).time
        return lastExchangeDate != nextExchangeDate
    }

    /**
     * Writes both counters together, so each caller persists the full state at once.
     */
    private fun saveCoinCounts(context: Context) {
        PrefsHelper.putInt(context, CONFIG_FILE_MC, KEY_REWARD_COIN_COUNT, rewardCoinState.value)
        PrefsHelper.putInt(context, CONFIG_FILE_MC, KEY_COIN_COUNT, coinCountState.value)
    }

    private fun showCongrats(context: Context) {
        buildCongratsDialog(context)
    }

    private fun buildCongratsDialog(context: Context) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val root = ViewInflater.inflate(context, R.layout.dialog_mc_reward_congrats)
        dialog.setContentView(root)
        dialog.setup()
        // Closes itself two seconds after being posted, with no button needed.
        root.postDelayed({ dismissDialog(dialog) }, TimeUnit.SECONDS.toMillis(2L))
        dialog.safeShow()
    }

    private fun dismissDialog(dialog: Dialog) {
        dialog.safeDismiss()
    }

    fun showRegulationDialog(
        context: Context,
        showTopHint: Boolean = false
    ) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val root = ViewInflater.inflate(context, R.layout.dialog_mc_reward_regulation)
        dialog.setContentView(root)
        dialog.setup()
        val view = root.findViewById<View>(R.id.rl_top_view)
        // Swallows clicks on the top area.
        view.setOnClickListener { v: View? ->
        }
        if (showTopHint) {
            view.visible()
        } else {
            view.gone()
        }
        // Anchors the dialog full-width at the top of the screen, with a fade animation.
        dialog.window?.let { window ->
            val wlp = window.attributes
            window.setWindowAnimations(R.style.dialogFadeInAnim)
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.TOP
            window.attributes = wlp
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.safeShow()
    }

    private val KEY_COIN_COUNT = "coin_count"
    private val KEY_REWARD_COIN_COUNT = "reward_coin_count"
    private val KEY_REWARD_TIME_RECORD = "reward_time_record"
    private val KEY_LAST_TIME_EXCHANGE = "last_time_exchange"
    private val CONFIG_FILE_MC = "mc_config"

    val getCoinCountState: ValueHolder<Int>
        get() = coinCountState

    val getRewardCoinState: ValueHolder<Int>
        get() = rewardCoinState

    fun claimReward(context: Context) {
        coinCountState.current()
        // Runs at most once per day. The stored reward count is removed here, and
        // rewardCoinState is reset to 0 in memory.
        if (isRewardCooldownOver(context)) {
            // The time is stored first, so later calls on the same day see the cooldown active and
            // leave the counter untouched.
            PrefsHelper.putLong(context, CONFIG_FILE_MC, KEY_REWARD_TIME_RECORD, System.currentTimeMillis())
            PrefsHelper.remove(context, CONFIG_FILE_MC, KEY_REWARD_COIN_COUNT)
            rewardCoinState.update(0)
        }
        coinCountState.current()
    }

    private fun deductCoins(context: Context, amount: Int) {
        // Example: a balance of 130 minus 100 leaves 30, which is then persisted together with the
        // reward counter.
        coinCountState.update(coinCountState.current() - amount)
        saveCoinCounts(context)
    }

    /**
     * Each call raises both counters by amount, 10 by default. Example: a balance of 95 becomes
     * 105, which meets the exchange threshold if no exchange happened today.
     */
    fun addCoins(context: Context, amount: Int = 10) {
        coinCountState.update(coinCountState.current() + amount)
        rewardCoinState.update(rewardCoinState.current() + amount)
        saveCoinCounts(context)
    }

    fun canExchange(context: Context): Boolean {
        // Both the daily limit and a balance of at least 100 are required.
        return isExchangeCooldownOver(context) && coinCountState.current() >= COIN_EXCHANGE_THRESHOLD
    }

    fun showExchangeDialog(
        context: Context,
        continueCallback: () -> Unit,
        cancelCallback: () -> Unit = {}
    ) {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val root = ViewInflater.inflate(context, R.layout.dialog_mc_reward_exchange)
        dialog.setContentView(root)
        dialog.setup()
        root.findViewById<View>(R.id.tv_left).setOnClickListener { v: View? -> dialog.safeDismiss() }
        // A one-element array gives the click listeners and the dismiss listener one shared
        // mutable flag.
        val exchanged = booleanArrayOf(false)
        // The flag is set before dismissing, so the dismiss listener sees it and skips
        // cancelCallback; any other dismissal leaves it false.
        root.findViewById<View>(R.id.tv_right).setOnClickListener { v: View? ->
            exchanged[0] = true
            dialog.safeDismiss()
            // The loading dialog is handed to ExchangeCallback, which dismisses it on error or
            // success.
            val loadingDialog = LoadingDialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading), false)
            VipRequester.requestLocalVip(context, ExchangeCallback(loadingDialog, context, continueCallback))
        }
        dialog.setOnDismissListener { d: DialogInterface? ->
            if (!exchanged[0]) {
                cancelCallback()
            }
        }
        dialog.safeShow()
    }

    /**
     * Receives the VIP request outcome and posts error and success handling to the UI thread,
     * where the dialogs and toasts are touched.
     */
    class ExchangeCallback internal constructor(private val dialog: Dialog, private val context: Context, private val callback: () -> Unit) : VipRequester.VipCallback {
        override fun onError(errorCode: Int) {
            ThreadUtil.runOnUiThread { handleExchangeResult(dialog, errorCode, context, callback) }
        }

        override fun onSuccess() {
            ThreadUtil.runOnUiThread { handleExchangeSuccess(dialog, context, callback) }
        }

        override fun onRightsUnavailable() {
        }

        /**
         * Status 3 only shows the network toast and records nothing. Status 400 shows the limit
         * toast, stores the exchange time so canExchange stays false for the rest of the day, and
         * runs the callback. Other statuses only dismiss the loading dialog.
         */
        private fun handleExchangeResult(dialog: Dialog, status: Int, context: Context, callback: () -> Unit) {
            dialog.safeDismiss()
            if (status == 3) {
                DialogHelper.showToast(context, R.string.network_error_later)
                return
            }
            if (status == 400) {
                DialogHelper.showToast(context, R.string.mc_reward_coin_exchange_limit)
                PrefsHelper.putLong(context, CONFIG_FILE_MC, KEY_LAST_TIME_EXCHANGE, System.currentTimeMillis())
                callback()
            }
        }

        /**
         * Deducts exactly the threshold and shows the congratulations dialog. It then stores the
         * exchange time, which blocks another exchange today, and runs the callback.
         */
        private fun handleExchangeSuccess(dialog: Dialog, context: Context, callback: () -> Unit) {
            dialog.safeDismiss()
            deductCoins(context, COIN_EXCHANGE_THRESHOLD)
            showCongrats(context)
            PrefsHelper.putLong(context, CONFIG_FILE_MC, KEY_LAST_TIME_EXCHANGE, System.currentTimeMillis())
            callback()
        }
    }
}
