/*
 * Shows a splash screen whose content is supplied from outside. A holder is stored in a shared map
 * under a timestamp, and the activity started with that timestamp in its intent takes the holder
 * out and lets it fill the inflated layout.
 */
package com.galtenor.kxqp.ads.topon

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.galtenor.kxqp.util.ResourceUtil

class TopOnAdSplashActivity : ComponentActivity() {
    companion object {
        private val pendingSplashes = HashMap<Long, SplashViewHolder>()

        fun removeFromIntent(intent: Intent) : SplashViewHolder? {
            // A missing extra reads as 0, and removal means each holder runs at most once.
            return pendingSplashes.remove(intent.getLongExtra("time_stamp", 0))
        }
    }

    class SplashViewHolder(val viewSupplier : (ComponentActivity, ViewGroup) -> Unit = { _, _ ->

    }) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = ResourceUtil.inflate(this, R.layout.layout_topon_splash) as ViewGroup
        setContentView(contentView)
        // If no holder matches, the inflated layout stays empty.
        removeFromIntent(intent)?.viewSupplier?.invoke(this, contentView)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
