/*
 * Callback pair reporting that an ad was loaded and shown.
 */
package com.galtenor.kxqp.ads.splash

interface AdStateListener {
    fun onAdLoaded()
    fun onAdShown()
}
