/*
 * Runs a web page alongside a reward bar that advances one step per second and calls
 * CoinExchangeDialog.addCoins each time it reaches 60. Listeners registered in readClickUrl on
 * CoinExchangeDialog's coin and reward states control the exchange button, the back handling and
 * when the bar starts or stops. The timer task starts after the first reward-state notification,
 * is re-armed in onResume and is cancelled in onStop, with refreshRunning stopping a second task
 * from being scheduled. Both the back press and the back icon offer the exchange dialog before
 * finishing when an exchange is possible.
 */
package com.galtenor.kxqp.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.manager.ToastHelper
import app.prefs.SpManager
import app.util.text.gone
import app.util.text.visible
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.CoinExchangeDialog
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

open class McRewardWebActivity : WebViewActivity() {

    private lateinit var mLlExchange: View
    private lateinit var mTvIncreaseToast: View
    private lateinit var mProgressReward: ProgressBar
    private lateinit var mTvCoin: TextView

    private var timer = Timer()
    private var refreshStarted = AtomicBoolean(false)
    private var refreshRunning = AtomicBoolean(false)
    private var refreshTask: TimerTask? = null

    /**
     * Starts disabled, so back behaves normally. updateCoinView enables it when it shows the
     * exchange button, so back then goes through exchange.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            exchange(mLlExchange)
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_mc_reward_web)
    }

    override fun readClickUrl() {
        super.readClickUrl()
        onBackPressedDispatcher.addCallback(this, backCallback)
        CoinExchangeDialog.coinCountState.addListener {  coin ->
            runOnUiThread {
                updateCoinView(coin)
            }
        }
        // At a reward value of 200 or more, the bar resets to 0 and the task is cancelled. Below
        // 200, only the first notification starts the timer.
        CoinExchangeDialog.rewardCoinState.addListener {
            if (it >= 200) {
                ToastHelper.showToastResId(context, R.string.mc_reward_coin_reward_limit_hint)
                mProgressReward.progress = 0
                refreshTask?.cancel()
            } else {
                startRefreshOnce()
            }
        }
        CoinExchangeDialog.resetDailyReward(context)

        // The flag is cleared before the dialog shows, so the regulation dialog opens on first
        // launch only.
        val isFirst = SpManager.getSpBoolean(context, "mc_config", "first_show_regulation", true)
        if (isFirst) {
            SpManager.putSpBoolean(context, "mc_config", "first_show_regulation", false)
            CoinExchangeDialog.showRegulationDialog(context, true)
        }
    }

    override fun initViews() {
        super.initViews()
        mLlExchange = findViewById(R.id.ll_exchange)
        mLlExchange.gone()
        mLlExchange.setOnClickListener(::onExchangeClick)
        findViewById<View>(R.id.iv_back).setOnClickListener(::onBackClick)
        mTvIncreaseToast = findViewById(R.id.tv_increase_toast)
        mTvIncreaseToast.gone()

        mProgressReward = findViewById(R.id.progress_reward)
        // Sixty steps at one step per second make one cycle take a minute.
        mProgressReward.max = 60
        mProgressReward.progress = 0

        mTvCoin = findViewById(R.id.tv_coin)
        findViewById<View>(R.id.iv_help).setOnClickListener(::onHelpClick)
    }

    private fun onExchangeClick(view: View) {
        CoinExchangeDialog.showExchangeDialog(context, {
            mLlExchange.gone()
        })
    }

    private fun startRefreshOnce() {
        // getAndSet lets only the first caller schedule. onResume covers later re-arming.
        if (!refreshStarted.getAndSet(true)) {
            scheduleRefresh()
        }
    }

    @Synchronized
    private fun scheduleRefresh() {
        if (CoinExchangeDialog.rewardCoinState.value >= 200) {
            return
        }
        // Skips scheduling while a task is live. onStop clears this flag after cancelling.
        if (refreshRunning.getAndSet(true)) {
            return
        }
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so progress changes are posted to the
                // UI thread.
                runOnUiThread {
                    val current = mProgressReward.progress
                    when (current) {
                        // A full bar wraps to 1 rather than 0, for example 58, 59, 60 (award), 1,
                        // 2.
                        60 -> {
                            mProgressReward.progress = 1
                        }

                        // Completing a full cycle awards coins and briefly shows the toast view
                        59 -> {
                            mProgressReward.progress = current + 1
                            mTvIncreaseToast.visible()
                            CoinExchangeDialog.addCoins(context)
                            mTvIncreaseToast.postDelayed({
                                mTvIncreaseToast.gone()
                            }, 2000L)
                        }

                        else -> {
                            mProgressReward.progress = current + 1
                        }
                    }
                }
            }
        }
        // The first tick comes after one second, then one every second. The Timer is reused and
        // only tasks are cancelled.
        timer.schedule(task, 1000L, 1000L)
        refreshTask = task
    }

    override fun onDestroy() {
        super.onDestroy()
        CoinExchangeDialog.coinCountState.dispose()
        CoinExchangeDialog.rewardCoinState.dispose()
    }

    override fun onResume() {
        super.onResume()
        scheduleRefresh()
    }

    override fun onStop() {
        super.onStop()
        refreshTask?.cancel()
        refreshRunning.set(false)
    }

    private fun updateCoinView(coin: Int) {
        if (coin >= 100) {
            // The button appears only when it goes from gone to shown with canExchange true. For
            // example, coin 120 while gone shows it and enables back handling, and coin 80 while
            // visible hides it and disables back handling.
            val firstShowSpan = mLlExchange.visibility == View. GONE
            val canExchange = CoinExchangeDialog.canExchange(context)
            if (firstShowSpan && canExchange) {
                backCallback.isEnabled = true
                mLlExchange.visible()
            }
        } else {
            if (mLlExchange.visibility == View.VISIBLE) {
                backCallback.isEnabled = false
                mLlExchange.gone()
            }
        }
        // For example, coin 150 displays "$150".
        mTvCoin.text = String.format("\$%d", coin)
    }

    private fun onBackClick(view: View) {
        exchange(mLlExchange)
    }

    private fun exchange(exchangeView: View) {
        // The dialog's first callback hides the exchange view and the second finishes. Without an
        // exchange available, the activity finishes at once.
        if (CoinExchangeDialog.canExchange(context)) {
            CoinExchangeDialog.showExchangeDialog(context, {
                exchangeView.gone()
            }, {
                finish()
            })
        } else {
            finish()
        }
    }

    private fun onHelpClick(view: View) {
        CoinExchangeDialog.showRegulationDialog(context)
    }

    companion object
}
