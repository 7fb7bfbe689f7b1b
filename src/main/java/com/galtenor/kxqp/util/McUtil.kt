/*
 * Keeps a coin balance and a daily reward counter as observable values backed by the "mc_config"
 * preferences, and shows the dialogs for exchanging coins, for congratulations and for the rules.
 * initCoins has to run first: it loads both counters and clears the reward counter when a new day
 * has started. addCoins and consumeCoins change the observables and then persist both counters.
 * showExchange allows at most one exchange per day, and only with at least 100 coins.
 * showExchangeDialog requests VIP through LocalVipUtil; on success it deducts 100 coins, shows the
 * congratulations dialog and records the exchange time.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.common.lib.util.ProgressDialogManager
import app.prefs.SpManager
import com.app.main.ToastUtil
import com.galtenor.common.main_export.R
import com.galtenor.kxqp.observer.ObservableValue
import app.util.text.gone
import extension.rtlMatch
import extension.safeDismiss
import extension.safeShow
import extension.show
import java.util.concurrent.TimeUnit

object McUtil {

    private const val TAG = "McUtil"

    /**
     * 一分钟可以获得的金币个数
     */
    private const val COIN_ONE_LOOP = 10

    /**
     * 获得一次金币的时间（秒）
     */
    const val COIN_ONE_LOOP_TIME_S = 60

    /**
     * 一次兑换一天的金币个数
     */
    const val COIN_EXCHANGE_COUNT_ONCE = 100

    /**
     * 一天奖励的金币上限
     */
    const val COIN_REWARD_LIMIT = 200


    /**
     * Total coin balance. It reads 0 until initCoins loads the stored value.
     */
    val coins = ObservableValue(0)

    /**
     * Coins earned since the last daily reset. Spending coins does not lower it.
     */
    val rewardCoins = ObservableValue(0)

    fun initCoins(context: Context) {
        coins.initialValue(SpManager.getSpInt(context, "mc_config", "coin_count", 0))
        // The daily reset happens only here. A process that stays alive past the day change keeps
        // adding to the old day's count until initCoins runs again.
        if (isRewardNextDay(context)) {
            // 第二天清空当前奖励金币
            SpManager.putSpLong(context, "mc_config", "reward_time_record", System.currentTimeMillis())
            SpManager.removeSpValue(context, "mc_config", "reward_coin_count")
        }
        rewardCoins.initialValue(SpManager.getSpInt(context, "mc_config", "reward_coin_count", 0))
    }

    /**
     * Example: with coins 95 and rewardCoins 40, one default call gives 105 and 50, and both
     * values are saved.
     */
    fun addCoins(context: Context, count: Int = COIN_ONE_LOOP) {
        coins.updateValue(coins.value + count)
        rewardCoins.updateValue(rewardCoins.value + count)
        saveCoinCountToSp(context)
    }

    private fun consumeCoins(context: Context, count: Int = COIN_EXCHANGE_COUNT_ONCE) {
        // Example: a balance of 150 becomes 50. Callers gate this through showExchange.
        coins.updateValue(coins.value - count)
        saveCoinCountToSp(context)
    }

    private fun saveCoinCountToSp(context: Context) {
        SpManager.putSpInt(context, "mc_config", "reward_coin_count", rewardCoins.value)
        SpManager.putSpInt(context, "mc_config", "coin_count", coins.value)
    }

    /**
     * 根据上次兑换时间判断今天是否还未兑换
     */
    private fun isNextDay(context: Context): Boolean {
        val lastTime = SpManager.getSpLong(context, "mc_config", "last_time_exchange", 0)
        // Compares the values getDayZeroWithOffSetDay gives for now and for the stored time; any
        // difference counts as a new day, so a stored 0 (never exchanged) reads as a new day.
        return CommonUtil.getDayZeroWithOffSetDay(System.currentTimeMillis(), 0).time !=
                CommonUtil.getDayZeroWithOffSetDay(lastTime, 0).time
    }

    private fun isRewardNextDay(context: Context): Boolean {
        val lastTime = SpManager.getSpLong(context, "mc_config", "reward_time_record", 0)
        return CommonUtil.getDayZeroWithOffSetDay(System.currentTimeMillis(), 0).time !=
                CommonUtil.getDayZeroWithOffSetDay(lastTime, 0).time
    }

    fun showExchangeDialog(context: Context, onExchanged: () -> Unit, onCancel: () -> Unit = {}) {
        Dialog(context, R.style.pop_custom_dialog_theme).apply {
            val view = ResourceUtilUser.getLayout(context, R.layout.dialog_mc_reward_exchange)
            setContentView(view)
            rtlMatch()
            view.findViewById<View>(R.id.tv_left).setOnClickListener {
                safeDismiss()
            }
            // Set before safeDismiss in the right-button handler, so the dismiss listener skips
            // onCancel. onCancel runs only when the dialog is closed another way, such as the left
            // button.
            var hasError = false
            view.findViewById<View>(R.id.tv_right).setOnClickListener {
                hasError = true
                safeDismiss()
                val dialog = ProgressDialogManager.getInstance().showProgressDialog(context, context.getString(R.string.loading), false)

                LocalVipUtil.requestMcVip(context, object : LocalVipUtil.GetLocalVipCallback {
                    override fun onSuccess() {
                        // The VIP callbacks finish through ThreadPool.main, because the code
                        // inside touches dialogs and UI.
                        ThreadPool.main {
                            dialog.safeDismiss()
                            consumeCoins(context)
                            showCongratsDialog(context)
                            // 记录兑换时间
                            SpManager.putSpLong(context, "mc_config", "last_time_exchange", System.currentTimeMillis())
                            onExchanged()
                        }
                    }

                    override fun onExpire() {}

                    override fun onFailed(errCode: Int) {
                        ThreadPool.main {
                            dialog.safeDismiss()
                            // Code 3 shows a network toast. Code 400 counts as exchanged but
                            // deducts no coins. Any other code only closes the progress dialog.
                            when (errCode) {
                                3 -> ToastUtil.showToast(context, R.string.network_error_later)
                                400 -> {
                                    // 限流后也视为已经兑换
                                    ToastUtil.showToast(context, R.string.mc_reward_coin_exchange_limit)
                                    SpManager.putSpLong(context, "mc_config", "last_time_exchange", System.currentTimeMillis())
                                    onExchanged()
                                }
                            }
                        }
                    }

                })
            }
            setOnDismissListener {
                if (!hasError) {
                    onCancel()
                }
            }
            safeShow()
        }
    }

    private fun showCongratsDialog(context: Context) {
        Dialog(context, R.style.pop_custom_dialog_theme).apply {
            val view = ResourceUtilUser.getLayout(context, R.layout.dialog_mc_reward_congrats)
            setContentView(view)
            rtlMatch()
            // The congratulations dialog closes itself 2000 ms after being posted.
            view.postDelayed({
                safeDismiss()
            }, TimeUnit.SECONDS.toMillis(2))
            safeShow()
        }
    }

    /**
     * Example: with 120 coins and a last exchange yesterday, this returns true. With an exchange
     * earlier today, or with 99 coins, it returns false.
     */
    fun showExchange(context: Context) = isNextDay(context) && coins.value >= COIN_EXCHANGE_COUNT_ONCE


    /**
     * 显示金币奖励规则弹框
     */
    fun showRegulationDialog(context: Context, showTopView: Boolean = false) {
        Dialog(context, R.style.pop_custom_dialog_theme).apply {
            val view = ResourceUtilUser.getLayout(context, R.layout.dialog_mc_reward_regulation)
            setContentView(view)
            rtlMatch()
            val topView = view.findViewById<View>(R.id.rl_top_view)
            // An empty click listener makes the top view consume taps, so they do not reach what
            // lies beneath it.
            topView.setOnClickListener { /*挡遮罩*/ }
            if (showTopView) {
                topView.show()
            } else {
                topView.gone()
            }
            // The dialog spans the full width, is pinned to the top of the screen and uses a fade
            // animation.
            window?.apply {
                val lp = attributes
                setWindowAnimations(R.style.dialogFadeInAnim)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.TOP
                attributes = lp
            }
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            safeShow()
        }
    }
}
