/*
 * Hands the Smaato native ad renderer views from a layout that is already inflated. Only the icon
 * and media are looked up by id in the wrapped view; every other slot returns null, so the
 * renderer gets no view for it.
 */
package com.galtenor.kxqp.ads.smaato.view

import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.ads.smaato.R
import com.smaato.sdk.nativead.NativeAdView

/**
 * Exposes the icon and media views of an inflated layout to the Smaato native ad renderer.
 */
class NativeAdViewHolder(private val binding: View) : NativeAdView {
    /**
     * findViewById returns null when the layout has no view with this id, and the renderer then
     * gets null here too.
     */
    override fun iconView(): View? {
        return binding.findViewById(R.id.icon)
    }

    override fun ratingView(): View? {
        return null
    }

    override fun privacyView(): View? {
        return null
    }

    override fun ctaView(): TextView? {
        return null
    }

    override fun textView(): TextView? {
        return null
    }

    override fun sponsoredView(): TextView? {
        return null
    }

    override fun mediaView(): View? {
        return binding.findViewById(R.id.media)
    }

    override fun titleView(): TextView? {
        return null
    }
}
