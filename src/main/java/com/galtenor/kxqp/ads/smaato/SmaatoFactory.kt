/*
 * Single factory for the Smaato SDK, reached through a lazily created instance. init starts the
 * SDK with error-level logging, HTTPS-only traffic and the app id from SmaatoAdUnits, then marks
 * itself initialized and reports finish. Each getSplashAd or getNativeAd call returns a new
 * object.
 */
package com.galtenor.kxqp.ads.smaato

import android.app.Application
import android.content.Context
import com.galtenor.kxqp.ads.base.BaseFactory
import com.galtenor.kxqp.ads.base.InterstitialAd2
import com.galtenor.kxqp.ads.base.NativeAdFactory
import com.galtenor.kxqp.ads.callback.FinishCallback
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.log.LogLevel

class SmaatoFactory private constructor() : BaseFactory {

    override var hasInit: Boolean = false

    companion object {
        private const val TAG = "SmaatoFactory"

        val instance : SmaatoFactory by lazy { SmaatoFactory() }
    }

    override fun init(context: Context, callback: FinishCallback?) {
        val ctx = context.applicationContext
        SmaatoSdk.init(
            ctx as Application,
            Config.builder().setLogLevel(LogLevel.ERROR).setHttpsOnly(true).build(),
            SmaatoAdUnits.instance.appId)
        // hasInit is set and the callback runs right after SmaatoSdk.init returns, on the calling
        // thread.
        hasInit = true
        callback?.onFinish()
    }

    override fun getSplashAd(): InterstitialAd2? {
        return SmaatoInterstitial()
    }

    override fun getNativeAd(): NativeAdFactory? {
        return SmaatoNativeAd()
    }

}
