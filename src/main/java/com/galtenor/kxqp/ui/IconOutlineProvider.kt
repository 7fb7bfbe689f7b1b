package com.galtenor.kxqp.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Clips an app icon to a rounded square with corners of [radius] px. */
class IconOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
