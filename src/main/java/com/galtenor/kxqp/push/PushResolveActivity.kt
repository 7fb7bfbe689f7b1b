/*
 * A short-lived activity opened when a push is tapped, without a layout of its own. It reads
 * PushData from the launching intent and records a click statistic chosen by the source extra. It
 * then hands the push to PushManager.handleClick and finishes at once. The companion builds the
 * launching intent, and its source value decides which statistic fires.
 */
package com.galtenor.kxqp.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.SafeLogger

class PushResolveActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pushData = PushData.findFromIntent(intent)

        SafeLogger.logLazy(TAG) { "onCreate: pushData = $pushData" }

        // SOURCE_INVALID, or any other value, records no click statistic, but handleClick still
        // runs below.
        when (getSourceFrom(intent)) {
            SOURCE_FIREBASE -> PushManager.reportClicked(this, pushData)
            SOURCE_BACKGROUND -> PushManager.reportBackgroundClick(this, pushData)
        }

        PushManager.handleClick(this, pushData)

        finish()
    }

    /**
     * A new intent delivered to an existing instance is only logged. It is neither reported nor
     * handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val pushData = PushData.findFromIntent(intent)
        SafeLogger.logLazy(TAG) { "onCreate: onNewIntent = $pushData" }
    }

    companion object {

        private const val TAG = "PushResolveActivity"

        private const val KEY_FROM = "zm_push_from"

        const val SOURCE_INVALID = 0

        const val SOURCE_FIREBASE = 1

        const val SOURCE_BACKGROUND = 2

        /**
         * The intent carries the push's uniqueId rather than the full PushData.
         * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context such as the messaging
         * service.
         */
        fun buildIntent(context: Context, pushData: PushData, from: Int): Intent {
            return Intent(context, PushResolveActivity::class.java).apply {
                putExtra(KEY_FROM, from)
                putExtra("push_unique_id", pushData.uniqueId)
                putExtra("timestamp", System.currentTimeMillis())
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        /**
         * Starts the activity directly instead of through a PendingIntent. The caller picks the
         * source, for example SOURCE_BACKGROUND.
         */
        fun resolve(context: Context, pushData: PushData, from: Int) {
            context.startActivity(
                buildIntent(context, pushData, from)
            )
        }

        /**
         * A missing extra reads as SOURCE_INVALID (0).
         */
        fun getSourceFrom(intent: Intent): Int {
            return intent.getIntExtra(KEY_FROM, SOURCE_INVALID)
        }
    }
}
