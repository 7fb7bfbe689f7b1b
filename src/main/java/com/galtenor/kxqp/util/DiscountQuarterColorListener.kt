/*
 * Glide request listener used by PayUiUtil.applyDiscountStyle for the quarterly discount label.
 * After the configured discount picture is ready, it sets the label's text color from PayUiConfig.
 * Both callbacks return false, so Glide still delivers the drawable or its error placeholder to
 * the target.
 */
package com.galtenor.kxqp.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galtenor.kxqp.model.PayUiConfig

class DiscountQuarterColorListener constructor(
    private val config: PayUiConfig,
    private val view: TextView
): RequestListener<Drawable?> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable?>,
            isFirstResource: Boolean
        ): Boolean {
            // A failed load leaves the label's current text color and lets Glide handle the
            // failure.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable?>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // TextUtils.isEmpty covers both null and "", so unset config leaves the color alone.
            if (!TextUtils.isEmpty(config.discountTextColor)) {
                try {
                    view.setTextColor(Color.parseColor(config.discountTextColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }
}
