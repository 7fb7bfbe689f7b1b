/*
 * Stand-in for the TopOn SDK's banner view (not served): a plain placeholder view loaded from the
 * stand-in's own state; it reports its show once it is on screen.
 */
package com.brilano.sdk.banner.api

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.ATAdStatusInfo
import com.brilano.sdk.core.api.ATSDK
import com.brilano.sdk.core.api.AdError

interface ATBannerListener {
    fun onBannerLoaded()
    fun onBannerFailed(adError: AdError?)
    fun onBannerClicked(atAdInfo: ATAdInfo?)
    fun onBannerShow(atAdInfo: ATAdInfo?)
    fun onBannerClose(atAdInfo: ATAdInfo?)
    fun onBannerAutoRefreshed(atAdInfo: ATAdInfo?)
    fun onBannerAutoRefreshFail(adError: AdError?)
}

class ATBannerView(context: Context) : FrameLayout(context) {
    private var placementId: String? = null
    private var listener: ATBannerListener? = null
    private var loaded: ATAdInfo? = null

    fun setPlacementId(placementId: String?) {
        this.placementId = placementId
    }

    fun setBannerAdListener(listener: ATBannerListener?) {
        this.listener = listener
    }

    fun checkAdStatus(): ATAdStatusInfo = ATAdStatusInfo(loaded != null, loaded)

    fun loadAd() {
        val error = ATSDK.loadError(placementId)
        ATSDK.deliver {
            if (error != null) {
                listener?.onBannerFailed(error)
                return@deliver
            }
            val info = ATAdInfo(placementId!!, "Banner")
            loaded = info
            removeAllViews()
            setBackgroundColor(Color.rgb(0xEC, 0xEF, 0xF1))
            addView(TextView(context).apply { text = "Ad"; setTextColor(Color.rgb(0x21, 0x21, 0x21)) },
                LayoutParams(-2, -2, Gravity.CENTER))
            setOnClickListener { listener?.onBannerClicked(info) }
            listener?.onBannerLoaded()
            if (isAttachedToWindow) listener?.onBannerShow(info)
            else addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    removeOnAttachStateChangeListener(this)
                    listener?.onBannerShow(info)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }
    }
}
