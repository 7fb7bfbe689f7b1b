/*
 * Shows a splash screen that displays ads described by an AdConfig passed as an intent extra, then
 * closes itself. Callers launch it through the companion, which stores the config under the
 * "config" key, and onCreate reads it back. If the config is present and AppStateChecker reports
 * ready, its pages go to AdShower. Ad load, dismissal, a delayed timeout and onStop all lead to
 * the same guarded finish, so several of them may fire.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galtenor.kxqp.ads.model.AdConfig
import com.galtenor.kxqp.ads.callback.AdListener
import com.galtenor.kxqp.ads.util.AdShower
import com.galtenor.kxqp.util.ActivityChecker
import com.galtenor.kxqp.util.DelayUtil
import com.platform.core.check.AppStateChecker
import java.util.concurrent.TimeUnit

class SplashActivity : Activity() {

    companion object {
        fun createIntent(context: Context, config: AdConfig): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                putExtra("config", config)
            }
        }


        fun start(context: Context, config: AdConfig) {
            val intent = createIntent(context, config)
            context.startActivity(intent)
        }

        fun getConfig(intent: Intent): AdConfig? {
            // A missing extra, or one of another type, yields null instead of throwing.
            return intent.getSerializableExtra("config") as? AdConfig
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = getConfig(intent)
        // With no config or an app that isn't ready, the activity closes at once without an ad.
        if (config != null && AppStateChecker.isReady(this)) {
            AdShower.show(this, config.pages, object : AdListener {
                override fun onAdLoaded() {
                    checkAndFinish()
                }

                override fun onAdDismissed() {
                    checkAndFinish()
                }
            })

            // Leave the splash after three seconds even if the ad never reports back
            DelayUtil.postDelayed({ checkAndFinish() }, TimeUnit.SECONDS.toMillis(3))
        } else {
            checkAndFinish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen also ends the splash.
        checkAndFinish()
    }

    /**
     * Calls finish() only when ActivityChecker.isAlive reports true for this activity; every ad
     * callback, the timeout and onStop route through here.
     */
    private fun checkAndFinish() {
        if (ActivityChecker.isAlive(this)) {
            finish()
        }
    }
}
