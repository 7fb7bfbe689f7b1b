/*
 * Wraps an impression-error report as a Runnable so a timer task can post it to the main thread.
 */
package com.galtenor.kxqp.ads.base

import com.galtenor.kxqp.ads.callback.NativeAdListener
import com.galtenor.kxqp.ads.model2.AdError2

internal class ImpressionErrorRunnable(private val callback: NativeAdListener) : Runnable {

    override fun run() {
        callback.onAdFailed(AdError2.FACTORY.impressionError())
    }
}
