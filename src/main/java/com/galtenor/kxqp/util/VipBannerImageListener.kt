/*
 * Glide listener that turns the config-driven VIP banner into a banner item once its bitmap is
 * ready. On success it sets the click action, which opens NewPayActivity with source 16 and logs
 * the click, wraps the view with the VIP title and description in a NativeAdRenderer, and appends
 * it to the NativeBanner. A failed load appends nothing, so the banner simply has no VIP item.
 */
package com.galtenor.kxqp.util

import app.ads.model.NativeAdRenderer
import app.bi.EventTracker
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galtenor.kxqp.ads.view.NativeBanner
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.NewPayActivity

class VipBannerImageListener constructor(
    private val context: Context, private val view: View, private val banner: NativeBanner
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?,
                              model: Any,
                              target: Target<Bitmap?>,
                              isFirstResource: Boolean): Boolean {
        // The view is never added on failure, and returning false leaves the failure to Glide.
        return false
    }

    override fun onResourceReady(resource: Bitmap?,
                                 model: Any, target: Target<Bitmap?>,
                                 dataSource: DataSource,
                                 isFirstResource: Boolean): Boolean {
        val title = ResourceUtil.getString(context, R.string.get_vip)
        val description = ResourceUtil.getString(context, R.string.pay_banner_description)
        // The click handler is attached only on success, so a view whose image never loaded is
        // never clickable.
        view.setOnClickListener { onVipBannerClick(context, it) }

        val nativeAdView = NativeAdRenderer.create(context, view, title, description)
        // appendItems adds to the banner's existing items instead of replacing them, unlike
        // setRenderers in PayUiUtil.
        banner.appendItems(mutableListOf(nativeAdView))
        // false lets Glide still place the bitmap into the ImageView that addPayInfo targeted.
        return false
    }

    private fun onVipBannerClick(context: Context, view: View) {
        NewPayActivity.start(context, 16)
        EventTracker.trackEvent("da_click_banner_vip")
    }
}
