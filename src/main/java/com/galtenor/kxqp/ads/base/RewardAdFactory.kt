/*
 * Base for reward adapters whose cache call returns a ValueAd, with default settings and an
 * optional listener.
 */
package com.galtenor.kxqp.ads.base

import android.content.Context
import com.galtenor.kxqp.ads.callback.AppOpenAdListener
import com.galtenor.kxqp.ads.model2.NativeAdSettings

abstract class RewardAdFactory {

    abstract fun cache(
        context: Context,
        settings: NativeAdSettings = NativeAdSettings.Builder().build(),
        callback: AppOpenAdListener? = null
    ): ValueAd<*>
}
