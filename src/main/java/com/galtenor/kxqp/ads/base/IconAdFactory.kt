/*
 * Base for adapters that load an icon ad and report the result through IconAdListener.
 */
package com.galtenor.kxqp.ads.base

import android.content.Context
import com.galtenor.kxqp.ads.callback.IconAdListener
import com.galtenor.kxqp.ads.model2.NativeAdConfig

abstract class IconAdFactory {

    abstract fun load(context: Context, settings: NativeAdConfig, callback: IconAdListener)
}
