/*
 * Glide request listener that colors a discount label after its image has loaded. Once the image
 * is ready, it applies the discount text color from PayUiConfig to the TextView. Both callbacks
 * return false, so Glide still puts the image on the target itself.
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

class DiscountAnnualColorListener constructor(
    private val config: PayUiConfig,
    private val view: TextView
): RequestListener<Drawable?> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable?>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling, such as the error placeholder, to Glide, and
        // the text color stays unchanged.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any,
        target: Target<Drawable?>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Null or empty color config skips coloring; the image still shows.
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
