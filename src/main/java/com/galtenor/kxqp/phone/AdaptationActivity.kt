/*
 * Hands an AdaptationConfig to a newly started activity through a static map keyed by launch time
 * in milliseconds, so the config object itself never goes into the intent. onCreate takes the
 * config out once and shows the permission dialog, or finishes if there is no config.
 */
package com.galtenor.kxqp.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import adaptation.AdaptationConfig

/**
 * Activity 负责展示弹窗
 */
class AdaptationActivity : Activity() {

    companion object {

        private val configs = HashMap<Long, AdaptationConfig>()

        /**
         * 用于传递配置信息
         */
        fun createIntent(context: Context?, config: AdaptationConfig): Intent {
            return Intent(context, AdaptationActivity::class.java).apply {
                val timeStamp = System.currentTimeMillis()
                putExtra("time_stamp", timeStamp)
                // Two intents built in the same millisecond share a key, so the later config
                // replaces the earlier one.
                configs[timeStamp] = config
            }
        }

        private fun removeConfig(intent: Intent): AdaptationConfig? {
            val timeStamp = intent.getLongExtra("time_stamp", 0L)
            return configs.remove(timeStamp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the entry is removed, a second onCreate with the same intent finds nothing and
        // finishes.
        val config = removeConfig(intent)
        if (config != null) {
            // 显示弹窗
            PermissionDialogManager.show(this, config)
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        PermissionDialogManager.invokeDismissListener()
    }
}
