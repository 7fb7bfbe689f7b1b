package com.tellatia.l6v.dragsort

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/** Shrinks a list row from its measured height to nothing, then leaves it gone at its full height. */
class ItemCollapseAnimation(private val view: View, private val initialHeight: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime >= 1f) {
            view.visibility = View.GONE
            view.layoutParams.height = initialHeight
        } else {
            view.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
            view.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean = true
}
