/*
 * Hosts a full-screen ad whose content and lifecycle hooks come from the caller. start wraps the
 * callbacks in a SplashConfig, stores it in a static map under a millisecond timestamp, and puts
 * that stamp in the intent; onCreate removes the config by that stamp, or finishes at once if none
 * is found. A Timer ticks once a second and posts to the UI thread, counting down until the
 * countdown text is replaced by a close icon. Tapping that icon, or pressing back once it is
 * visible, calls onNext and finishes. Pausing cancels the tick and clears the started flag so that
 * resuming can schedule a new one while the icon is still hidden.
 */
package com.galtenor.kxqp.ads.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.galtenor.kxqp.ui.base.BasePaddingActivity
import com.galtenor.kxqp.util.CountdownSettings
import app.util.text.gone
import app.util.text.visible
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class ApiAdSplashActivity : BasePaddingActivity() {
    private lateinit var config: SplashConfig
    private lateinit var tvCountDown: TextView
    private lateinit var ivClose: ImageView
    private var context: Context? = null
    private var timer = Timer()
    private var countdownTask: TimerTask? = null
    /**
     * Set while a periodic task is scheduled and cleared by onPause; startCountdown schedules only
     * when the flag was false.
     */
    private var timerStarted = AtomicBoolean(false)
    /**
     * Remaining seconds, read once when the activity is constructed and decremented on the UI
     * thread by CountdownTask.
     */
    private var countdown = CountdownSettings.countdownSeconds()

    private fun bindViews() {
        val adParent = findViewById<ViewGroup>(R.id.cl_content)
        // The caller's content is added to the container before the countdown text and close icon
        // are looked up.
        config.viewSupplier(this, adParent!!)
        tvCountDown = findViewById(R.id.tv_count_down)
        ivClose = findViewById(R.id.iv_close)
    }

    /**
     * Enabled from the start, so back presses never fall through to default handling; they leave
     * only once the close icon is visible.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (::ivClose.isInitialized) {
                if (ivClose.visibility == View.VISIBLE && ::config.isInitialized) {
                    config.onNext(this@ApiAdSplashActivity)
                    finish()
                }
            }
        }
    }

    private fun initCloseButton() {
        onBackPressedDispatcher.addCallback(this, backCallback)
        // Example: a countdown of 0 shows the close icon at once, while a countdown of 5 hides it
        // and shows "5".
        if (countdown <= 0) {
            ivClose.visible()
            tvCountDown.gone()
        } else {
            ivClose.gone()
            tvCountDown.visible()
            tvCountDown.text = countdown.toString()
        }
        // The task is scheduled even when the countdown is already at or below zero; in that case
        // each tick lowers it further and keeps the icon visible.
        startCountdown()
        // taps within 300 ms of the last handled one are ignored
        var lastClickTime = 0L
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime < 300L) {
                    return
                }
                lastClickTime = now
                config.onNext(this@ApiAdSplashActivity)
                finish()
            }
        })
    }

    @Synchronized
    private fun startCountdown() {
        // With getAndSet, onCreate followed by onResume schedules only one task.
        if (!timerStarted.getAndSet(true)) {
            val task = object : TimerTask() {
                override fun run() {
                    this@ApiAdSplashActivity.runOnUiThread(CountdownTask(this@ApiAdSplashActivity))
                }
            }
            // The first tick comes after one second and later ticks every second. TimerTask runs
            // on the Timer's own thread, so the view changes are sent to the UI thread.
            timer.schedule(task, 1000L, 1000L)
            countdownTask = task
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing the entry means each config is taken once. A later creation from the same
        // intent finds nothing and finishes.
        val pendingConfig = takeConfig(intent)
        if (pendingConfig == null) {
            // An empty config is still assigned because onDestroy reads config, which would
            // otherwise be uninitialised.
            config = SplashConfig()
            finish()
            return
        } else {
            config = pendingConfig
        }
        setContentView(R.layout.activty_api_splash)
        context = this
        bindViews()
        initCloseButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer thread and every task on it; this Timer cannot schedule again.
        timer.cancel()
        config.onDestroy(this)
    }

    override fun onPause() {
        super.onPause()
        // The countdown value is kept, so the ticks resume from where they stopped.
        countdownTask?.cancel()
        timerStarted.set(false)
        config.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        // A visible close icon means the countdown has ended, so nothing is rescheduled.
        if (ivClose.visibility != View.VISIBLE) {
            startCountdown()
        }
        config.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        config.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        config.onStop(this)
    }

    private class CountdownTask(private val activity: ApiAdSplashActivity) : Runnable {
        override fun run() {
            // Example: starting at 3, the ticks show 2 and then 1, and the third tick hides the
            // text and shows the icon.
            activity.countdown--
            if (activity.countdown <= 0) {
                activity.tvCountDown.gone()
                activity.ivClose.visible()
            } else {
                activity.tvCountDown.text = activity.countdown.toString()
            }
        }
    }

    /**
     * Every hook defaults to a no-op, and each one receives the splash activity itself.
     */
    class SplashConfig(
        val viewSupplier: (ComponentActivity, ViewGroup) -> Unit = { _, _ -> },
        val onStart: (ComponentActivity) -> Unit = {},
        val onResume: (ComponentActivity) -> Unit = {},
        val onPause: (ComponentActivity) -> Unit = {},
        val onStop: (ComponentActivity) -> Unit = {},
        val onDestroy: (ComponentActivity) -> Unit = {},
        val onNext: (ComponentActivity) -> Unit = {},
    )

    companion object {
        // configs handed over to the activity, keyed by the timestamp put into its intent
        private val pendingConfigs: MutableMap<Long, SplashConfig> = HashMap()

        // Returns null for any stamp that is not stored, including an intent without the extra.
        fun takeConfig(intent: Intent): SplashConfig? {
            val stamp = intent.getLongExtra("time_stamp", 0L)
            return pendingConfigs.remove(stamp)
        }

        private fun createIntent(context: Context, config: SplashConfig): Intent {
            val intent = Intent(context, ApiAdSplashActivity::class.java)
            // Used as the map key; a second start within the same millisecond replaces the config
            // stored under it.
            val stamp = System.currentTimeMillis()
            intent.putExtra("time_stamp", stamp)
            pendingConfigs[stamp] = config
            return intent
        }

        fun start(
            context: Context,
            viewSupplier: (ComponentActivity, ViewGroup) -> Unit,
            onStart: (ComponentActivity) -> Unit = {},
            onResume: (ComponentActivity) -> Unit = {},
            onPause: (ComponentActivity) -> Unit = {},
            onStop: (ComponentActivity) -> Unit = {},
            onDestroy: (ComponentActivity) -> Unit = {},
            onNext: (ComponentActivity) -> Unit = {},
        ) {
            context.startActivity(
                createIntent(
                    context,
                    config = SplashConfig(
                        viewSupplier,
                        onStart,
                        onResume,
                        onPause,
                        onStop,
                        onDestroy,
                        onNext
                    )
                )
            )
        }
    }
}
