/*
 * Base for banner adapters with two paths: cache returns a ViewAd to hold for later, while show
 * takes a parent container and listener directly and returns nothing.
 */
package com.galtenor.kxqp.ads.base

import android.content.Context
import android.view.ViewGroup
import com.galtenor.kxqp.ads.callback.AdListener2
import com.galtenor.kxqp.ads.model2.BannerAdConfig

abstract class ViewAdFactory {

    abstract fun cache(
        context: Context,
        settings: BannerAdConfig = BannerAdConfig.Builder().build(),
        callback: AdListener2? = null
    ): ViewAd

    abstract fun show(
        context: Context,
        settings: BannerAdConfig,
        parent: ViewGroup?,
        callback: AdListener2
    )
}
