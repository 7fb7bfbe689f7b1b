/*
 * Runs a caller-supplied block against a new activity instance, with an optional action on each
 * pause. A lambda cannot travel in an Intent, so createIntent parks the Config2 in an in-memory
 * map keyed by the launch time in milliseconds and puts only that key in the extra. onCreate then
 * takes the config back out.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galtenor.kxqp.util.LogUtil

class BlockActivity : ComponentActivity() {
    private lateinit var config: Config2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // extractConfig removes the entry, so each config is used by one onCreate. A missing extra
        // reads as 0, and when no entry matches, the activity finishes without running anything.
        val config = extractConfig(intent)
        if (null != config) {
            this.config = config
            config.block.invoke(this)
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtil.info("BlockActivity", "onPause: ")
        config.onPause.invoke()
    }

    companion object Launcher {
        private const val KEY_TIME_STAMP = "time_stamp"

        private val pendingConfigs: MutableMap<Long, Config2> = HashMap()

        fun createIntent(context: Context, config: Config2): Intent {
            val intent = Intent(context, BlockActivity::class.java)
            val timeStamp = System.currentTimeMillis()
            intent.putExtra(KEY_TIME_STAMP, timeStamp)
            pendingConfigs[timeStamp] = config
            return intent
        }

        fun launch(context: Context, block: (Activity) -> Unit) {
            val config = Config2(block)
            context.startActivity(createIntent(context, config))
        }

        fun launch(context: Context, block: (Activity) -> Unit, onPause: () -> Unit) {
            val config = Config2(block, onPause)
            context.startActivity(createIntent(context, config))
        }

        fun extractConfig(intent: Intent): Config2? {
            return pendingConfigs.remove(intent.getLongExtra(KEY_TIME_STAMP, 0))
        }
    }

    /**
     * onPause defaults to a no-op, which the one-argument launch relies on.
     */
    class Config2(val block: (Activity) -> Unit, val onPause: () -> Unit = {})
}
