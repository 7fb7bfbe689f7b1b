/*
 * Base for adapters that load a native ad and report through BannerAdListener.
 */
package com.galtenor.kxqp.ads.base

import android.content.Context
import com.galtenor.kxqp.ads.callback.BannerAdListener
import com.galtenor.kxqp.ads.model2.NativeAdConfig

abstract class NativeAdFactory {

    abstract fun load(context: Context, settings: NativeAdConfig, callback: BannerAdListener)
}
